package org.zalmerel.checkerboard;

import java.util.List;

import org.zalmerel.graphical.GridDimensionAccessor;

/**
 * Players on a grid of fields, telling its observers about added and removed
 * players, finished batches of changes, a new dimension and player changes.
 */
public interface Checkerboard<P extends Player<P, S>, S> extends GridDimensionAccessor {

	/** Returns an unmodifiable copy of the players. */
	List<P> getPlayers();

	/** Returns the player on column aX and row aY, null if none. */
	P atPosition( int aX, int aY );

	/** Adds a player. */
	void putPlayer( P aPlayer );

	/** Removes a player. */
	void removePlayer( P aPlayer );

	/** Sets the number of columns and rows. */
	void setGridDimension( int aWidth, int aHeight );

	/** Tells whether a batch of changes is under way. */
	boolean isUpdating();

	/** Returns a copy of the fields. */
	CheckerboardSnapshot<S> toSnapshot();

	/** Adds an observer. */
	void subscribeObserver( CheckerboardObserver<P, S> aObserver );

	/** Removes an observer. */
	void unsubscribeObserver( CheckerboardObserver<P, S> aObserver );
}
