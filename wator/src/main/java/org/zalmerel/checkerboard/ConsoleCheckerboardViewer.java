package org.zalmerel.checkerboard;

import org.zalmerel.checkerboard.CheckerboardEvent.Action;

/**
 * Prints the whole board to standard output, a line per row, when initialized
 * and each time a batch of changes is done.
 */
public class ConsoleCheckerboardViewer<P extends Player<P, S>, S> extends AbstractCheckerboardViewer<P, S, String, SpriteFactory<String, S, ConsoleCheckerboardViewer<P, S>>, ConsoleCheckerboardViewer<P, S>> {

	private final SpriteFactory<String, S, ConsoleCheckerboardViewer<P, S>> _spriteFactory;
	private final int _fieldWidth;
	private final int _fieldGap;

	/** Creates a viewer of fields aFieldWidth characters wide, aFieldGap apart. */
	public ConsoleCheckerboardViewer( Checkerboard<P, S> aCheckerboard, SpriteFactory<String, S, ConsoleCheckerboardViewer<P, S>> aSpriteFactory, int aFieldWidth, int aFieldGap ) {
		super( aCheckerboard );
		_spriteFactory = aSpriteFactory;
		_fieldWidth = aFieldWidth;
		_fieldGap = aFieldGap;
	}

	/** {@inheritDoc} */
	@Override
	public void initialize() {
		assertNotDestroyed();
		// Subscribed before the first print, so a batch ending right after it still prints.
		_checkerboard.subscribeObserver( this );
		// During a batch this prints nothing; the UPDATED event at its end prints the board.
		reconcile();
	}

	/** {@inheritDoc} */
	@Override
	public void reconcile() {
		assertNotDestroyed();
		// A half changed board waits for the end of the batch.
		if ( !_checkerboard.isUpdating() ) {
			StringBuilder theBoard = new StringBuilder();
			for ( int y = 0; y < _checkerboard.getGridHeight(); y++ ) {
				for ( int x = 0; x < _checkerboard.getGridWidth(); x++ ) {
					P thePlayer = _checkerboard.atPosition( x, y );
					// An empty or hidden field is the empty string, padded like any other. With
					// width 3 and gap 1, sprite "F" at x > 0 becomes " F  ". A longer sprite is
					// not cut.
					String theField = thePlayer != null && thePlayer.isVisible() ? _spriteFactory.create( thePlayer.getStatus(), this ) : "";
					// Padding keeps the columns aligned.
					theBoard.append( " ".repeat( x > 0 ? _fieldGap : 0 ) ).append( theField ).append( " ".repeat( Math.max( 0, _fieldWidth - theField.length() ) ) );
				}
				theBoard.append( System.lineSeparator() );
			}
			// The board is built whole and printed in one call.
			System.out.print( theBoard );
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCheckerboardEvent( CheckerboardEvent<P, S> aEvent ) {
		// A generation prints one board, not one per move.
		if ( aEvent.getAction() == Action.UPDATED ) {
			reconcile();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPlayerEvent( PlayerEvent<P> aEvent, Checkerboard<P, S> aSource ) {}
}
