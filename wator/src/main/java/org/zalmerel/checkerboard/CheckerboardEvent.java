package org.zalmerel.checkerboard;

/**
 * A change of a {@link Checkerboard}.
 */
public class CheckerboardEvent<P extends Player<P, S>, S> {

	/** The kinds of changes; UPDATED tells that a batch of changes is done. */
	public enum Action {
		PLAYER_ADDED, PLAYER_REMOVED, UPDATED
	}

	private final Action _action;
	/**
	 * Null for UPDATED; only PLAYER_ADDED and PLAYER_REMOVED carry a player.
	 */
	private final P _player;
	/**
	 * The board that fired the event, so one observer of several boards can tell them apart.
	 */
	private final Checkerboard<P, S> _source;

	/** Creates the event of a board, the player null for UPDATED. */
	public CheckerboardEvent( Action aAction, P aPlayer, Checkerboard<P, S> aSource ) {
		_action = aAction;
		_player = aPlayer;
		_source = aSource;
	}

	/** Returns the kind of change. */
	public Action getAction() {
		return _action;
	}

	/** Returns the added or removed player, null for UPDATED. */
	public P getPlayer() {
		return _player;
	}

	/** Returns the changed board. */
	public Checkerboard<P, S> getSource() {
		return _source;
	}
}
