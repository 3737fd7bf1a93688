package org.zalmerel.checkerboard;

/**
 * An unchanging copy of the fields of a {@link Checkerboard}, safe to draw
 * from another thread while the board goes on changing.
 */
public class CheckerboardSnapshot<S> {

	/** The status of the player on a field and whether it is visible. */
	public record Cell<S>( S status, boolean isVisible ) {}

	private final int _width;
	private final int _height;
	private final Cell<S>[] _cells;

	/** Copies the fields of a board. */
	@SuppressWarnings("unchecked")
	public CheckerboardSnapshot( Checkerboard<?, S> aCheckerboard ) {
		_width = aCheckerboard.getGridWidth();
		_height = aCheckerboard.getGridHeight();
		// One cell per field, row by row: column 3 of row 2 on a board 10 wide is index 2 * 10 + 3
		// = 23.
		_cells = new Cell[_width * _height];
		for ( int y = 0; y < _height; y++ ) {
			for ( int x = 0; x < _width; x++ ) {
				Player<?, S> thePlayer = aCheckerboard.atPosition( x, y );
				if ( thePlayer != null ) {
					// Empty fields stay null; hidden players still get a cell with isVisible
					// false, leaving the choice to the drawer.
					_cells[y * _width + x] = new Cell<>( thePlayer.getStatus(), thePlayer.isVisible() );
				}
			}
		}
	}

	/** Returns the number of columns. */
	public int getGridWidth() {
		return _width;
	}

	/** Returns the number of rows. */
	public int getGridHeight() {
		return _height;
	}

	/** Returns the cell of column aX and row aY, null if empty. */
	public Cell<S> atPosition( int aX, int aY ) {
		return _cells[aY * _width + aX];
	}
}
