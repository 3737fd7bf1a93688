package org.zalmerel.checkerboard;

/**
 * Base of a viewer of a {@link Checkerboard} with sprites T of a factory F.
 * The viewport is the part of the board shown, its offset 0 or negative (0
 * shows the first column and row), its dimension in fields (0 = not set).
 */
public abstract class AbstractCheckerboardViewer<P extends Player<P, S>, S, T, F extends SpriteFactory<T, S, ?>, B extends AbstractCheckerboardViewer<P, S, T, F, B>> implements CheckerboardObserver<P, S> {

	/** The observed board. */
	protected final Checkerboard<P, S> _checkerboard;
	private int _offsetX;
	private int _offsetY;
	private int _width;
	private int _height;
	/**
	 * Makes destroy safe to call twice.
	 */
	private boolean _isDestroyed;

	/** Creates a viewer of a board. */
	public AbstractCheckerboardViewer( Checkerboard<P, S> aCheckerboard ) {
		_checkerboard = aCheckerboard;
	}

	/** Starts observing the board and shows it. */
	public abstract void initialize();

	/** Brings the view in line with the board. */
	public abstract void reconcile();

	/** Stops observing the board for good. */
	public void destroy() {
		if ( !_isDestroyed ) {
			_isDestroyed = true;
			// The board no longer tells this viewer; assertNotDestroyed guards later use.
			_checkerboard.unsubscribeObserver( this );
		}
	}

	/** Throws an IllegalStateException once the viewer is destroyed. */
	protected void assertNotDestroyed() {
		if ( _isDestroyed ) {
			throw new IllegalStateException( "The viewer has been destroyed." );
		}
	}

	/** Returns the horizontal viewport offset, 0 or negative. */
	public int getViewportOffsetX() {
		return _offsetX;
	}

	/** Returns the vertical viewport offset, 0 or negative. */
	public int getViewportOffsetY() {
		return _offsetY;
	}

	/** Scrolls the viewport to the offsets, 0 or negative. */
	public void setViewportOffset( int aX, int aY ) {
		// Only a real change reaches the hook.
		if ( aX != _offsetX || aY != _offsetY ) {
			ViewportOffsetChangedEvent<P, S> theEvent = new ViewportOffsetChangedEvent<>( aX, aY );
			_offsetX = aX;
			_offsetY = aY;
			// The fields are set first, so the getters already return the new offset inside the
			// hook.
			onViewportOffsetChangedEvent( theEvent );
		}
	}

	/** Returns the viewport width in fields, 0 when not set. */
	public int getViewportWidth() {
		return _width;
	}

	/** Returns the viewport height in fields, 0 when not set. */
	public int getViewportHeight() {
		return _height;
	}

	/** Sets the viewport dimension in fields, 0 for not set. */
	public void setViewportDimension( int aWidth, int aHeight ) {
		// Values are not checked; 0 leaves the dimension unset.
		if ( aWidth != _width || aHeight != _height ) {
			ViewportDimensionChangedEvent<P, S> theEvent = new ViewportDimensionChangedEvent<>( aWidth, aHeight );
			_width = aWidth;
			_height = aHeight;
			// The hook runs after the fields change, so the getters already return the new
			// dimension.
			onViewportDimensionChangedEvent( theEvent );
		}
	}

	/** Called after the viewport dimension changed. */
	public void onViewportDimensionChangedEvent( ViewportDimensionChangedEvent<P, S> aEvent ) {}

	/** Called after the viewport offset changed. */
	public void onViewportOffsetChangedEvent( ViewportOffsetChangedEvent<P, S> aEvent ) {}
}
