package org.zalmerel.checkerboard.ext.javafx.chess;

import org.zalmerel.checkerboard.alt.gui.GuiSpriteFactory;
import org.zalmerel.data.ext.chess.ChessmanStatus;

/**
 * Creates the JavaFX sprites of the chessmen.
 */
public interface FxChessmenFactory extends GuiSpriteFactory<ChessmanStatus> {}
