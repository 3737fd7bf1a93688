package org.zalmerel.checkerboard;

/**
 * A new viewport dimension of a checkerboard viewer, in fields.
 */
public class ViewportDimensionChangedEvent<P, S> {

	/**
	 * In fields: 10 fields 32 pixels wide with a gap of 2 span 10 * 34 - 2 = 338 pixels.
	 */
	private final int _width;
	private final int _height;

	/** Creates the event with the new dimension. */
	public ViewportDimensionChangedEvent( int aWidth, int aHeight ) {
		_width = aWidth;
		_height = aHeight;
	}

	/** Returns the new width. */
	public int getViewportWidth() {
		return _width;
	}

	/** Returns the new height. */
	public int getViewportHeight() {
		return _height;
	}
}
