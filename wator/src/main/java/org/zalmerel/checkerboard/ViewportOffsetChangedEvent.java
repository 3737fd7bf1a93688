package org.zalmerel.checkerboard;

/**
 * A new viewport offset of a checkerboard viewer, in fields (0 or negative).
 */
public class ViewportOffsetChangedEvent<P, S> {

	/**
	 * Zero or negative: -3 shifts the board three fields left, so column 3 comes to the edge.
	 */
	private final int _x;
	private final int _y;

	/** Creates the event with the new offset. */
	public ViewportOffsetChangedEvent( int aX, int aY ) {
		_x = aX;
		_y = aY;
	}

	/** Returns the new horizontal offset. */
	public int getViewportOffsetX() {
		return _x;
	}

	/** Returns the new vertical offset. */
	public int getViewportOffsetY() {
		return _y;
	}
}
