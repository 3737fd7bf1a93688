package org.zalmerel.graphical;

/**
 * Tells how a sprite gets from one field to another.
 */
public enum MoveMode {

	/** The sprite jumps to its new field. */
	JUMPY,

	/** The move is animated. */
	SMOOTH
}
