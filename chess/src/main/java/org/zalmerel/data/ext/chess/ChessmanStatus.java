package org.zalmerel.data.ext.chess;

/**
 * The chessmen of both colours, each shown by its own sprite.
 */
public enum ChessmanStatus {
	/** The black king. */
	BLACK_KING,
	/** The black king knocked out, shown lying down. */
	BLACK_KING_KO,
	/** A black rook. */
	BLACK_ROOK,
	/** A black bishop. */
	BLACK_BISHOP,
	/** The black queen. */
	BLACK_QUEEN,
	/** A black knight. */
	BLACK_KNIGHT,
	/** A black pawn. */
	BLACK_PAWN,
	/** The white king. */
	WHITE_KING,
	/** The white king knocked out, shown lying down. */
	WHITE_KING_KO,
	/** A white rook. */
	WHITE_ROOK,
	/** A white bishop. */
	WHITE_BISHOP,
	/** The white queen. */
	WHITE_QUEEN,
	/** A white knight. */
	WHITE_KNIGHT,
	/** A white pawn. */
	WHITE_PAWN
}
