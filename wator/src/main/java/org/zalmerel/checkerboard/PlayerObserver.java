package org.zalmerel.checkerboard;

/**
 * Is told about the changes of a {@link Player}.
 */
@FunctionalInterface
public interface PlayerObserver<P> {

	/** Called after a player changed. */
	void onPlayerEvent( PlayerEvent<P> aEvent );
}
