/*
 * Runs GuiCheckerboardViewer on the JavaFX thread against a 4 by 3 board of Piece players and
 * checks sprite placement, preferred size, background rebuilds, smooth animations and mouse
 * dragging. createViewer counts calls of the grid handler and of the background factory in fields,
 * and collects every sprite the factory makes, so _sprites index 0 belongs to the first piece put
 * on the board. JUnit creates a new test instance for each method by default, so each test starts
 * with an empty board and zero counts. The toolkit is started once for the class before any test.
 */
package org.zalmerel.checkerboard.alt.gui;

import static javafx.scene.input.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.zalmerel.FxTesting.runOnFx;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zalmerel.FxTesting;
import org.zalmerel.checkerboard.AbstractCheckerboard;
import org.zalmerel.checkerboard.AbstractPlayer;
import org.zalmerel.checkerboard.GridDimensionChangedEvent;
import org.zalmerel.graphical.MoveMode;

class GuiCheckerboardViewerTest {

	private final AbstractCheckerboard<Piece, String> _board = new AbstractCheckerboard<>( 4, 3 ) {};
	private final List<Node> _sprites = new ArrayList<>();
	private int _backgrounds;
	private int _gridChanges;

	@BeforeAll
	static void startToolkit() {
		FxTesting.startToolkit();
	}

	@Test
	void placesSpritesAndSizesToTheViewport() throws Exception {
		runOnFx( () -> {
			final Piece thePiece = new Piece( 1, 0 );
			_board.putPlayer( thePiece );
			final GuiCheckerboardViewer<Piece, String> theViewer = createViewer().withInitialize();
			// 4 * ( 10 + 2 ) - 2 by 3 * ( 8 + 2 ) - 2; only a real change calls the grid handler.
			assertEquals( List.of( 46d, 28d, 0, 1 ), List.of( theViewer.getPrefWidth(), theViewer.getPrefHeight(), _gridChanges, _backgrounds ) );
			// Outside a smooth move mode, the sprite jumps to the new field at once.
			thePiece.setPosition( 3, 2 );
			_board.putPlayer( new Piece( 2, 1 ) );
			// A field step is its size plus the 2 gap: x 3 * 12 = 36, y 2 * 10 = 20, and the new
			// piece at 2,1 gives 24 and 10.
			assertEquals( List.of( 36d, 20d, 24d, 10d ), List.of( _sprites.get( 0 ).getTranslateX(), _sprites.get( 0 ).getTranslateY(), _sprites.get( 1 ).getTranslateX(), _sprites.get( 1 ).getTranslateY() ) );
			_board.setGridDimension( 6, 3 );
			theViewer.setViewportDimension( 6, 3 );
			// Widening to 6 fields gives 6 * 12 - 2 = 70, one grid change and a second background.
			assertEquals( List.of( 70d, 1, 2 ), List.of( theViewer.getPrefWidth(), _gridChanges, _backgrounds ) );
		} );
	}

	@Test
	void animatesOnlyWhatItIsToldTo() throws Exception {
		final Piece thePiece = new Piece( 0, 0 );
		runOnFx( () -> {
			_board.putPlayer( thePiece );
			createViewer().withMoveMode( MoveMode.SMOOTH ).withMovePlayerDurationMillis( 200 ).withRemovePlayerDurationMillis( 200 ).withInitialize();
			thePiece.setPosition( 1, 0 );
			// In SMOOTH mode the move is animated over 200 ms, so the sprite has not left x 0 yet.
			assertEquals( 0, _sprites.get( 0 ).getTranslateX() );
			_board.putPlayer( new Piece( 3, 2 ) );
			_board.removePlayer( thePiece );
			// Added at once, removed only when faded out.
			assertEquals( List.of( 1d, true ), List.of( _sprites.get( 1 ).getOpacity(), _sprites.get( 0 ).getParent() != null ) );
		} );
		// Waits off the JavaFX thread so the 200 ms move and fade can run to their end.
		Thread.sleep( 600 );
		// The moved sprite ends at 1 * 12 = 12 and, faded out, is detached from its parent.
		runOnFx( () -> assertEquals( List.of( 12d, false ), List.of( _sprites.get( 0 ).getTranslateX(), _sprites.get( 0 ).getParent() != null ) ) );
	}

	@Test
	void dragsAPlayerOnlyToAFreeField() throws Exception {
		runOnFx( () -> {
			final Piece thePiece = new Piece( 0, 0 );
			thePiece.setDraggable( true );
			_board.putPlayer( thePiece );
			_board.putPlayer( new Piece( 1, 0 ) );
			final var theViewer = createViewer().withDragOpacity( 0.5 ).withMovePlayerDurationMillis( 200 ).withInitialize();
			// x 5 and y 4 lie in field 0,0, which spans 0 to 10 by 0 to 8.
			mouse( theViewer, 5, MOUSE_PRESSED );
			// x 15 falls in field 1, which spans 12 to 22 and holds the second piece, so the drop
			// is refused.
			mouse( theViewer, 15, MOUSE_DRAGGED, MOUSE_RELEASED );
			assertEquals( 0, thePiece.getPositionX() );
			mouse( theViewer, 5, MOUSE_PRESSED );
			mouse( theViewer, 31, MOUSE_DRAGGED );
			// While dragged, the sprite has the drag opacity and follows the mouse: 31 - 5 = 26.
			assertEquals( List.of( 0.5, 26d ), List.of( _sprites.get( 0 ).getOpacity(), _sprites.get( 0 ).getTranslateX() ) );
			// A jumpy move ignores the move duration.
			mouse( theViewer, 31, MOUSE_RELEASED );
			// x 31 falls in field 2 (24 to 34): the piece moves there, opacity returns to 1, and
			// the sprite sits at 2 * 12 = 24.
			assertEquals( List.of( 2, 1d, 24d ), List.of( thePiece.getPositionX(), _sprites.get( 0 ).getOpacity(), _sprites.get( 0 ).getTranslateX() ) );
		} );
	}

	private GuiCheckerboardViewer<Piece, String> createViewer() {
		return new GuiCheckerboardViewer<Piece, String>( _board ) {
			@Override
			public void onGridDimensionChangedEvent( GridDimensionChangedEvent<Piece, String> aEvent ) {
				// The super call keeps the viewer's own handling; the counter only records that
				// the handler ran.
				super.onGridDimensionChangedEvent( aEvent );
				_gridChanges++;
			}
		}.withFieldDimension( 10, 8, 2 ).withBackgroundFactory( aRaster -> new Rectangle( ++_backgrounds, 1 ) ).withSpriteFactory( ( aStatus, aViewer ) -> {
			_sprites.add( new Rectangle( 10, 8 ) );
			return _sprites.getLast();
		} );
	}

	@SafeVarargs
	private static void mouse( Node aNode, double aX, EventType<MouseEvent>... aTypes ) {
		for ( EventType<MouseEvent> eType : aTypes ) {
			Event.fireEvent( aNode, new MouseEvent( eType, aX, 4, aX, 4, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null ) );
		}
	}

	/**
	 * A minimal player whose status is always "piece"; the test's sprite factory ignores the
	 * status.
	 */
	static final class Piece extends AbstractPlayer<Piece, String> {

		Piece( int aPositionX, int aPositionY ) {
			super( aPositionX, aPositionY );
			setStatus( "piece" );
		}
	}
}
