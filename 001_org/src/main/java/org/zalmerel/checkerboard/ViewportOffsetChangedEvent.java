package org.zalmerel.checkerboard;

/**
 * A new viewport offset of a checkerboard viewer, in fields (0 or negative).
 */
public class ViewportOffsetChangedEvent<P, S> {

	private final int _x;
	private final int _y;
	private final int _precedingX;
	private final int _precedingY;

	/** Creates the event with the new and the preceding offset. */
	public ViewportOffsetChangedEvent( int aX, int aY, int aPrecedingX, int aPrecedingY ) {
		_x = aX;
		_y = aY;
		_precedingX = aPrecedingX;
		_precedingY = aPrecedingY;
	}

	/** Returns the new horizontal offset. */
	public int getViewportOffsetX() {
		return _x;
	}

	/** Returns the new vertical offset. */
	public int getViewportOffsetY() {
		return _y;
	}

	/** Returns the horizontal offset before. */
	public int getPrecedingViewportOffsetX() {
		return _precedingX;
	}

	/** Returns the vertical offset before. */
	public int getPrecedingViewportOffsetY() {
		return _precedingY;
	}
}
