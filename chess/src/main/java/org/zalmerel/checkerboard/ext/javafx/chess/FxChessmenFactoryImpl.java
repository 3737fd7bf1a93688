/*
 * Turns a chessman status into the JavaFX node that draws it on one board field. Each known status
 * selects an FXML resource, which is loaded and then laid over a transparent rectangle inside a
 * stack pane fixed at the viewer's field width and height. Statuses without a resource get only
 * the transparent rectangle. Field size comes from the viewer passed in on every call, so the same
 * factory serves boards of different field sizes.
 */
package org.zalmerel.checkerboard.ext.javafx.chess;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.zalmerel.checkerboard.alt.gui.AbstractGuiSpriteFactory;
import org.zalmerel.checkerboard.alt.gui.GuiCheckerboardViewer;
import org.zalmerel.data.ext.chess.ChessmanStatus;
import org.zalmerel.exception.ExceptionUtility;
import org.zalmerel.exception.IORuntimeException;

/**
 * Creates the JavaFX sprites for the chessmen, loading each from its FXML
 * resource and centering it on a transparent field sized rectangle.
 */
public class FxChessmenFactoryImpl extends AbstractGuiSpriteFactory<ChessmanStatus, FxChessmenFactoryImpl> implements FxChessmenFactory {

	@Override
	public Node create( ChessmanStatus aIdentifier, GuiCheckerboardViewer<?, ChessmanStatus> aContext ) {
		// Every case either assigns a resource location or returns early, so the loading below
		// always sees a location picked by the switch.
		URL theLocation = null;
		switch ( aIdentifier ) {
		// Black pieces use the dark resources and white pieces (from the next block) the light
		// ones; each KO status loads a separate king resource.
		case BLACK_KING -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/kdt_king_dark_transparent.fxml" );
		case BLACK_KING_KO -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/fdt_king_rotated_dark_transparent.fxml" );
		case BLACK_ROOK -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/rdt_rook_dark_transparent.fxml" );
		case BLACK_BISHOP -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/bdt_bishop_dark_transparent.fxml" );
		case BLACK_QUEEN -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/qdt_queen_dark_transparent.fxml" );
		case BLACK_KNIGHT -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/ndt_knight_dark_transparent.fxml" );
		case BLACK_PAWN -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/pdt_pawn_dark_transparent.fxml" );

		case WHITE_KING -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/klt_king_light_transparent.fxml" );
		case WHITE_KING_KO -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/flt_king_rotated_light_transparent.fxml" );
		case WHITE_ROOK -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/rlt_rook_light_transparent.fxml" );
		case WHITE_BISHOP -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/blt_bishop_light_transparent.fxml" );
		case WHITE_QUEEN -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/qlt_queen_light_transparent.fxml" );
		case WHITE_KNIGHT -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/nlt_knight_light_transparent.fxml" );
		case WHITE_PAWN -> theLocation = this.getClass().getResource( "/org/zalmerel/data/ext/chess/plt_pawn_light_transparent.fxml" );
		default -> {
			// Any status not listed still yields a node of exactly one field's size, so the field
			// keeps its place in the layout.
			return new Rectangle( aContext.getFieldWidth(), aContext.getFieldHeight(), Color.TRANSPARENT );
		}
		}
		try {
			// The static load builds a new node tree on each call, so no sprite instance is shared
			// between fields.
			final Node theSprite = FXMLLoader.load( theLocation );
			toInitNode( theSprite, aContext );
			// The rectangle comes first in the pane, so the sprite is drawn above it, and it gives
			// the pane its field size whatever the sprite's own bounds.
			final Rectangle theRect = new Rectangle( aContext.getFieldWidth(), aContext.getFieldHeight(), Color.TRANSPARENT );
			final StackPane thePane = new StackPane( theRect, theSprite );
			StackPane.setAlignment( theSprite, Pos.CENTER );
			// Setting the minimum, preferred and maximum sizes to the same value keeps a parent
			// layout from stretching or shrinking the pane.
			thePane.setMaxWidth( aContext.getFieldWidth() );
			thePane.setPrefWidth( aContext.getFieldWidth() );
			thePane.setMinWidth( aContext.getFieldWidth() );
			thePane.setMaxHeight( aContext.getFieldHeight() );
			thePane.setPrefHeight( aContext.getFieldHeight() );
			thePane.setMinHeight( aContext.getFieldHeight() );
			return thePane;

		}
		catch ( IOException e ) {
			// The IOException is rethrown unchecked because create declares no checked exceptions.
			throw new IORuntimeException( ExceptionUtility.toMessage( e ), e );
		}
	}
}
