package org.zalmerel.checkerboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.zalmerel.checkerboard.PlayerEvent.Action;

/**
 * Base of a {@link Player}, visible and not draggable at first, telling each
 * real change to its observers.
 */
public abstract class AbstractPlayer<P extends Player<P, S>, S> implements Player<P, S> {

	/** Usually just the player's checkerboard. */
	private final List<PlayerObserver<P>> _observers = new ArrayList<>( 1 );
	/**
	 * Not checked against any board; a board ignores a position outside its grid.
	 */
	private int _x;
	private int _y;
	private S _status;
	private boolean _isVisible = true;
	private boolean _isDraggable;

	/** Creates a player on the field of column aPositionX and row aPositionY. */
	public AbstractPlayer( int aPositionX, int aPositionY ) {
		_x = aPositionX;
		_y = aPositionY;
	}

	/** {@inheritDoc} */
	@Override
	public int getPositionX() {
		return _x;
	}

	/** {@inheritDoc} */
	@Override
	public int getPositionY() {
		return _y;
	}

	/** {@inheritDoc} */
	@Override
	public void setPosition( int aX, int aY ) {
		if ( aX != _x || aY != _y ) {
			// The board clears the old field, a viewer animates from there.
			int thePrecedingX = _x;
			int thePrecedingY = _y;
			_x = aX;
			_y = aY;
			fireEvent( Action.POSITION_CHANGED, thePrecedingX, thePrecedingY );
		}
	}

	/** {@inheritDoc} */
	@Override
	public S getStatus() {
		return _status;
	}

	/** {@inheritDoc} */
	@Override
	public void setStatus( S aStatus ) {
		// Objects.equals allows a null status; setting an equal status fires nothing.
		if ( !Objects.equals( aStatus, _status ) ) {
			_status = aStatus;
			// A player that did not move reports its current field as the preceding one.
			fireEvent( Action.STATUS_CHANGED, _x, _y );
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isVisible() {
		return _isVisible;
	}

	/** {@inheritDoc} */
	@Override
	public void setVisible( boolean isVisible ) {
		if ( isVisible != _isVisible ) {
			_isVisible = isVisible;
			fireEvent( Action.VISIBILITY_CHANGED, _x, _y );
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDraggable() {
		return _isDraggable;
	}

	/** {@inheritDoc} */
	@Override
	public void setDraggable( boolean isDraggable ) {
		// Changing this fires no event.
		_isDraggable = isDraggable;
	}

	/** {@inheritDoc} */
	@Override
	public void subscribeObserver( PlayerObserver<P> aObserver ) {
		_observers.add( aObserver );
	}

	/** {@inheritDoc} */
	@Override
	public void unsubscribeObserver( PlayerObserver<P> aObserver ) {
		_observers.remove( aObserver );
	}

	@SuppressWarnings("unchecked")
	private void fireEvent( Action aAction, int aPrecedingX, int aPrecedingY ) {
		// The cast holds as each subclass names itself as P.
		PlayerEvent<P> theEvent = new PlayerEvent<>( aAction, (P) this, aPrecedingX, aPrecedingY );
		// Observers must not subscribe or unsubscribe while being told, since this plain list is
		// iterated directly.
		for ( PlayerObserver<P> eObserver : _observers ) {
			eObserver.onPlayerEvent( theEvent );
		}
	}
}
