package org.zalmerel.checkerboard.ext.javafx.chess;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.zalmerel.checkerboard.AbstractCheckerboard;
import org.zalmerel.checkerboard.AbstractPlayer;
import org.zalmerel.checkerboard.alt.gui.GuiCheckerboardViewer;
import org.zalmerel.checkerboard.alt.gui.GuiChessboardFactory;
import org.zalmerel.data.ext.chess.ChessmanStatus;
import org.zalmerel.graphical.MoveMode;

/**
 * Shows the 32 chessmen on their starting squares; drag a chessman to a free
 * square to move it.
 */
public final class FxChessmenExample {

	/**
	 * Opens the window.
	 *
	 * @param aArgs The JavaFX arguments.
	 */
	public static void main( String[] aArgs ) {
		// JavaFX on the class path refuses a main class extending Application, hence the nested one.
		Application.launch( Window.class, aArgs );
	}

	/**
	 * The JavaFX application showing the board.
	 */
	public static final class Window extends Application {

		/** {@inheritDoc} */
		@Override
		public void start( Stage aStage ) {
			// The empty body makes an anonymous subclass, since the board type is abstract; its 8
			// by 8 fields hold the 32 chessmen.
			final AbstractCheckerboard<Chessman, ChessmanStatus> theBoard = new AbstractCheckerboard<>( 8, 8 ) {};
			// Each name is joined to a colour prefix to form an enum constant name, e.g. "BLACK_"
			// + "QUEEN"; valueOf throws IllegalArgumentException for a name without a matching
			// constant.
			final String[] theBackRank = { "ROOK", "KNIGHT", "BISHOP", "QUEEN", "KING", "BISHOP", "KNIGHT", "ROOK" };
			for ( int eX = 0; eX < 8; eX++ ) {
				// Black fills rows 0 and 1 and white fills rows 6 and 7, with the same back-rank
				// order for both colours.
				theBoard.putPlayer( new Chessman( ChessmanStatus.valueOf( "BLACK_" + theBackRank[eX] ), eX, 0 ) );
				theBoard.putPlayer( new Chessman( ChessmanStatus.BLACK_PAWN, eX, 1 ) );
				theBoard.putPlayer( new Chessman( ChessmanStatus.WHITE_PAWN, eX, 6 ) );
				theBoard.putPlayer( new Chessman( ChessmanStatus.valueOf( "WHITE_" + theBackRank[eX] ), eX, 7 ) );
			}
			final GuiChessboardFactory theBackground = new GuiChessboardFactory().withEvenFieldColor( Color.web( "#f0d9b5" ) ).withOddFieldColor( Color.web( "#b58863" ) ).withFieldGapColor( Color.web( "#5c4033" ) );
			final GuiCheckerboardViewer<Chessman, ChessmanStatus> theViewer = new GuiCheckerboardViewer<>( theBoard ).withFieldDimension( 64, 64, 2 ).withBackgroundFactory( theBackground ).withSpriteFactory( new FxChessmenFactoryImpl().withScaleFactor( 0.7 ) ).withMoveMode( MoveMode.SMOOTH ).withMovePlayerDurationMillis( 200 ).withDragOpacity( 0.6 ).withScrollBarsEnabled( true ).withInitialize();
			aStage.setTitle( "Chessmen" );
			aStage.setScene( new Scene( theViewer ) );
			aStage.show();
		}
	}

	/**
	 * A chessman that may be dragged.
	 */
	static final class Chessman extends AbstractPlayer<Chessman, ChessmanStatus> {

		Chessman( ChessmanStatus aStatus, int aPositionX, int aPositionY ) {
			super( aPositionX, aPositionY );
			setStatus( aStatus );
			// Every chessman is made draggable, which is how the example lets them be moved.
			setDraggable( true );
		}
	}
}
