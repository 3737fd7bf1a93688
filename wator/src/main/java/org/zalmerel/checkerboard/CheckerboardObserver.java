package org.zalmerel.checkerboard;

/**
 * Is told about the changes of a {@link Checkerboard}.
 */
public interface CheckerboardObserver<P extends Player<P, S>, S> {

	/** Called when a player was added or removed and when a batch is done. */
	void onCheckerboardEvent( CheckerboardEvent<P, S> aEvent );

	/** Called when a player on the board aSource changed. */
	void onPlayerEvent( PlayerEvent<P> aEvent, Checkerboard<P, S> aSource );

	/** Called when the grid dimension changed. */
	default void onGridDimensionChangedEvent( GridDimensionChangedEvent<P, S> aEvent ) {}
}
