package org.zalmerel.checkerboard;

/**
 * A change of a {@link Player}.
 */
public class PlayerEvent<P> {

	/** The kinds of changes. */
	public enum Action {
		POSITION_CHANGED, STATUS_CHANGED, VISIBILITY_CHANGED
	}

	private final Action _action;
	private final P _source;
	/**
	 * For POSITION_CHANGED this is the field the player left, while the player's own getters
	 * already give the new one. Both are needed to update both fields.
	 */
	private final int _precedingX;
	private final int _precedingY;

	/** Creates the event of a player and its position before the change. */
	public PlayerEvent( Action aAction, P aSource, int aPrecedingX, int aPrecedingY ) {
		_action = aAction;
		_source = aSource;
		_precedingX = aPrecedingX;
		_precedingY = aPrecedingY;
	}

	/** Returns the kind of change. */
	public Action getAction() {
		return _action;
	}

	/** Returns the changed player. */
	public P getSource() {
		return _source;
	}

	/** Returns the column before a move, the current one for other changes. */
	public int getPrecedingPositionX() {
		return _precedingX;
	}

	/** Returns the row before a move, the current one for other changes. */
	public int getPrecedingPositionY() {
		return _precedingY;
	}
}
