package org.zalmerel.checkerboard;

import org.zalmerel.graphical.RasterAccessor;

/**
 * Creates the background of a checkerboard viewer.
 */
@FunctionalInterface
public interface BackgroundFactory<T> {

	/** Creates the background of a raster. */
	T create( RasterAccessor aRaster );
}
