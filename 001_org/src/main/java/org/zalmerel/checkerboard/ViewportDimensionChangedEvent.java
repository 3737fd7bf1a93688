package org.zalmerel.checkerboard;

/**
 * A new viewport dimension of a checkerboard viewer, in fields.
 */
public class ViewportDimensionChangedEvent<P, S> {

	private final int _width;
	private final int _height;
	private final int _precedingWidth;
	private final int _precedingHeight;

	/** Creates the event with the new and the preceding dimension. */
	public ViewportDimensionChangedEvent( int aWidth, int aHeight, int aPrecedingWidth, int aPrecedingHeight ) {
		_width = aWidth;
		_height = aHeight;
		_precedingWidth = aPrecedingWidth;
		_precedingHeight = aPrecedingHeight;
	}

	/** Returns the new width. */
	public int getViewportWidth() {
		return _width;
	}

	/** Returns the new height. */
	public int getViewportHeight() {
		return _height;
	}

	/** Returns the width before. */
	public int getPrecedingViewportWidth() {
		return _precedingWidth;
	}

	/** Returns the height before. */
	public int getPrecedingViewportHeight() {
		return _precedingHeight;
	}
}
