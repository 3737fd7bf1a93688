package org.zalmerel.checkerboard;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zalmerel.checkerboard.CheckerboardEvent.Action;

/**
 * Base of a {@link Checkerboard}; the changes between beginUpdate and
 * endUpdate form a batch, a change outside is a batch of its own.
 */
public abstract class AbstractCheckerboard<P extends Player<P, S>, S> implements Checkerboard<P, S> {

	/** Observers may unsubscribe while being told. */
	protected final List<CheckerboardObserver<P, S>> _observers = new CopyOnWriteArrayList<>();
	/** Removes in constant time, keeps the order. */
	private final Set<P> _players = new LinkedHashSet<>();
	/**
	 * One instance for both subscribe and unsubscribe. A fresh method reference each time might
	 * not be equal, and the player would keep this observer.
	 */
	private final PlayerObserver<P> _playerObserver = this::onPlayerEvent;
	/** The player of each field row by row, for atPosition in constant time. */
	private Object[] _fields;
	private int _width;
	private int _height;
	private int _updateDepth;

	/** Creates an empty board of aGridWidth columns and aGridHeight rows. */
	public AbstractCheckerboard( int aGridWidth, int aGridHeight ) {
		_width = aGridWidth;
		_height = aGridHeight;
		// Fields are stored row by row at y * width + x, e.g. width 10 puts (3, 2) at 23.
		_fields = new Object[aGridWidth * aGridHeight];
	}

	/** {@inheritDoc} */
	@Override
	public int getGridWidth() {
		return _width;
	}

	/** {@inheritDoc} */
	@Override
	public int getGridHeight() {
		return _height;
	}

	/** {@inheritDoc} */
	@Override
	public List<P> getPlayers() {
		return List.copyOf( _players );
	}

	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unchecked")
	public P atPosition( int aX, int aY ) {
		// Outside the board reads as an empty field.
		return isInside( aX, aY ) ? (P) _fields[aY * _width + aX] : null;
	}

	/** {@inheritDoc} */
	@Override
	public void putPlayer( P aPlayer ) {
		// Putting the same player twice does nothing.
		if ( _players.add( aPlayer ) ) {
			aPlayer.subscribeObserver( _playerObserver );
			setField( aPlayer.getPositionX(), aPlayer.getPositionY(), aPlayer, true );
			fireEvent( Action.PLAYER_ADDED, aPlayer );
		}
	}

	/** {@inheritDoc} */
	@Override
	public void removePlayer( P aPlayer ) {
		if ( _players.remove( aPlayer ) ) {
			aPlayer.unsubscribeObserver( _playerObserver );
			setField( aPlayer.getPositionX(), aPlayer.getPositionY(), aPlayer, false );
			fireEvent( Action.PLAYER_REMOVED, aPlayer );
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setGridDimension( int aWidth, int aHeight ) {
		if ( aWidth != _width || aHeight != _height ) {
			GridDimensionChangedEvent<P, S> theEvent = new GridDimensionChangedEvent<>( aWidth, aHeight, this );
			_width = aWidth;
			_height = aHeight;
			_fields = new Object[aWidth * aHeight];
			// Players outside the new dimension stay on the board but hold no field. When two
			// share a field, the later one in insertion order holds it.
			for ( P ePlayer : _players ) {
				setField( ePlayer.getPositionX(), ePlayer.getPositionY(), ePlayer, true );
			}
			for ( CheckerboardObserver<P, S> eObserver : _observers ) {
				eObserver.onGridDimensionChangedEvent( theEvent );
			}
			// Inside a batch, endUpdate sends UPDATED instead.
			if ( !isUpdating() ) {
				fireEvent( Action.UPDATED, null );
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isUpdating() {
		return _updateDepth > 0;
	}

	/** {@inheritDoc} */
	@Override
	public CheckerboardSnapshot<S> toSnapshot() {
		return new CheckerboardSnapshot<>( this );
	}

	/** {@inheritDoc} */
	@Override
	public void subscribeObserver( CheckerboardObserver<P, S> aObserver ) {
		_observers.add( aObserver );
	}

	/** {@inheritDoc} */
	@Override
	public void unsubscribeObserver( CheckerboardObserver<P, S> aObserver ) {
		_observers.remove( aObserver );
	}

	/** Starts a batch of changes; batches may nest. */
	protected void beginUpdate() {
		_updateDepth++;
	}

	/** Ends a batch; the outermost end tells the observers. */
	protected void endUpdate() {
		// Each endUpdate must pair a beginUpdate, or the depth never returns to 0 and UPDATED is
		// never sent.
		if ( --_updateDepth == 0 ) {
			fireEvent( Action.UPDATED, null );
		}
	}

	private void onPlayerEvent( PlayerEvent<P> aEvent ) {
		if ( aEvent.getAction() == PlayerEvent.Action.POSITION_CHANGED ) {
			setField( aEvent.getPrecedingPositionX(), aEvent.getPrecedingPositionY(), aEvent.getSource(), false );
			setField( aEvent.getSource().getPositionX(), aEvent.getSource().getPositionY(), aEvent.getSource(), true );
		}
		for ( CheckerboardObserver<P, S> eObserver : _observers ) {
			eObserver.onPlayerEvent( aEvent, this );
		}
	}

	private void fireEvent( Action aAction, P aPlayer ) {
		CheckerboardEvent<P, S> theEvent = new CheckerboardEvent<>( aAction, aPlayer, this );
		for ( CheckerboardObserver<P, S> eObserver : _observers ) {
			eObserver.onCheckerboardEvent( theEvent );
		}
		// Each change outside a batch is followed by one UPDATED. UPDATED itself does not recurse.
		if ( aAction != Action.UPDATED && !isUpdating() ) {
			fireEvent( Action.UPDATED, null );
		}
	}

	/**
	 * Leaving clears a field only while it still holds this player.
	 */
	private void setField( int aX, int aY, P aPlayer, boolean isEntering ) {
		// Another player may have entered the field first.
		if ( isInside( aX, aY ) && ( isEntering || _fields[aY * _width + aX] == aPlayer ) ) {
			_fields[aY * _width + aX] = isEntering ? aPlayer : null;
		}
	}

	private boolean isInside( int aX, int aY ) {
		return aX >= 0 && aY >= 0 && aX < _width && aY < _height;
	}
}
