package org.zalmerel.checkerboard;

/**
 * A player on a {@link Checkerboard}: a position, a status telling how it is
 * drawn, whether it is visible and draggable.
 */
public interface Player<P extends Player<P, S>, S> {

	/** Returns the column of the player. */
	int getPositionX();

	/** Returns the row of the player. */
	int getPositionY();

	/** Moves the player to column aX and row aY. */
	void setPosition( int aX, int aY );

	/** Returns the status of the player. */
	S getStatus();

	/** Sets the status of the player. */
	void setStatus( S aStatus );

	/** Tells whether the player is shown. */
	boolean isVisible();

	/** Shows or hides the player. */
	void setVisible( boolean isVisible );

	/** Tells whether a user may drag the player. */
	boolean isDraggable();

	/** Allows or forbids dragging the player. */
	void setDraggable( boolean isDraggable );

	/** Adds an observer of the player's changes. */
	void subscribeObserver( PlayerObserver<P> aObserver );

	/** Removes an observer. */
	void unsubscribeObserver( PlayerObserver<P> aObserver );
}
