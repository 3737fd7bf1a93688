package org.zalmerel.checkerboard;

/**
 * Creates the sprite showing a player's status.
 */
@FunctionalInterface
public interface SpriteFactory<T, S, C> {

	/** Creates the sprite of a status in a context such as the viewer. */
	T create( S aStatus, C aContext );
}
