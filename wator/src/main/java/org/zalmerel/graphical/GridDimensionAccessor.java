package org.zalmerel.graphical;

/**
 * Provides the dimension of a grid in fields.
 */
public interface GridDimensionAccessor {

	/** Returns the number of columns. */
	int getGridWidth();

	/** Returns the number of rows. */
	int getGridHeight();
}
