package org.zalmerel.checkerboard;

/**
 * A new grid dimension of a {@link Checkerboard}.
 */
public class GridDimensionChangedEvent<P extends Player<P, S>, S> {

	/**
	 * Kept in the event, so an observer gets the dimension as it was when the event was made, not
	 * as read later from the source.
	 */
	private final int _width;
	private final int _height;
	private final Checkerboard<P, S> _source;

	/** Creates the event of a board with its new dimension. */
	public GridDimensionChangedEvent( int aWidth, int aHeight, Checkerboard<P, S> aSource ) {
		_width = aWidth;
		_height = aHeight;
		_source = aSource;
	}

	/** Returns the new number of columns. */
	public int getGridWidth() {
		return _width;
	}

	/** Returns the new number of rows. */
	public int getGridHeight() {
		return _height;
	}

	/** Returns the changed board. */
	public Checkerboard<P, S> getSource() {
		return _source;
	}
}
