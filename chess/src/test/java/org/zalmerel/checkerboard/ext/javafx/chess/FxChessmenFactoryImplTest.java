/*
 * Checks on the JavaFX thread that each chessman sprite fills one field and holds a scaled
 * placeholder centred in it. The platform is started at most once, and the checks run in a task
 * posted to the FX thread that the test thread waits for, so any failure reaches the test.
 */
package org.zalmerel.checkerboard.ext.javafx.chess;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;
import org.zalmerel.checkerboard.AbstractCheckerboard;
import org.zalmerel.checkerboard.alt.gui.GuiCheckerboardViewer;
import org.zalmerel.data.ext.chess.ChessmanStatus;

class FxChessmenFactoryImplTest {

	@Test
	void fitsEachChessmanCentredIntoAField() throws Exception {
		try {
			Platform.startup( () -> {} );
		}
		catch ( IllegalStateException e ) {
			// Started by another test class.
		}
		final FutureTask<Void> theTask = new FutureTask<>( () -> {
			// Unequal sides of 40 by 30 show that the smaller side bounds the scale; the expected
			// centre 20, 15 is half of each.
			final var theViewer = new GuiCheckerboardViewer<>( new AbstractCheckerboard<FxChessmenExample.Chessman, ChessmanStatus>( 8, 8 ) {} ).withFieldDimension( 40, 30, 1 );
			for ( ChessmanStatus eStatus : List.of( ChessmanStatus.BLACK_QUEEN, ChessmanStatus.WHITE_PAWN ) ) {
				final Node theSprite = new FxChessmenFactoryImpl().withScaleFactor( 0.5 ).create( eStatus, theViewer );
				// A parent's layout pass sizes the sprite outside any scene, so its bounds can be
				// read.
				new Group( theSprite ).layout();
				final Bounds thePlaceholder = ( (StackPane) theSprite ).getChildren().get( 1 ).getBoundsInParent();
				// The 100 x 100 placeholder scaled by toScale: min( 40 / 100, 30 / 100 ) * 0.5.
				assertEquals( List.of( 40d, 30d, 15d, 15d, 20d, 15d ), List.of( theSprite.getLayoutBounds().getWidth(), theSprite.getLayoutBounds().getHeight(), thePlaceholder.getWidth(), thePlaceholder.getHeight(), thePlaceholder.getCenterX(), thePlaceholder.getCenterY() ) );
			}
		}, null );
		Platform.runLater( theTask );
		// An assertion failing in the task is rethrown here; after 5 seconds a timeout fails the
		// test instead.
		theTask.get( 5, TimeUnit.SECONDS );
	}
}
