package org.zalmerel.graphical;

/**
 * Provides a grid with the size of its fields and the gap between them, all a
 * background needs to draw the raster.
 */
public interface RasterAccessor extends GridDimensionAccessor {

	/** Returns the width of a field. */
	int getFieldWidth();

	/** Returns the height of a field. */
	int getFieldHeight();

	/** Returns the gap between two neighbouring fields. */
	int getFieldGap();
}
