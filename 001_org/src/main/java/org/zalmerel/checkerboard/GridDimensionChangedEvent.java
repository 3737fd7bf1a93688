package org.zalmerel.checkerboard;

/**
 * A new grid dimension of a {@link Checkerboard}.
 */
public class GridDimensionChangedEvent<P extends Player<P, S>, S> {

	private final int _width;
	private final int _height;
	private final int _precedingWidth;
	private final int _precedingHeight;
	private final Checkerboard<P, S> _source;

	/** Creates the event of a board with the new and the preceding dimension. */
	public GridDimensionChangedEvent( int aWidth, int aHeight, int aPrecedingWidth, int aPrecedingHeight, Checkerboard<P, S> aSource ) {
		_width = aWidth;
		_height = aHeight;
		_precedingWidth = aPrecedingWidth;
		_precedingHeight = aPrecedingHeight;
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

	/** Returns the number of columns before. */
	public int getPrecedingGridWidth() {
		return _precedingWidth;
	}

	/** Returns the number of rows before. */
	public int getPrecedingGridHeight() {
		return _precedingHeight;
	}

	/** Returns the changed board. */
	public Checkerboard<P, S> getSource() {
		return _source;
	}
}
