package org.zalmerel.checkerboard.alt.gui;

import javafx.scene.Node;
import javafx.scene.paint.Color;

import org.zalmerel.graphical.RasterAccessor;
import org.zalmerel.graphical.ext.gui.GuiRasterFactory;

/**
 * JavaFX backdrop factory based on {@link GuiRasterFactory}.
 */
public class GuiChessboardFactory implements GuiBackgroundFactory {

	/**
	 * All colors and node creation are delegated to this raster factory; this class keeps no state
	 * of its own.
	 */
	private final GuiRasterFactory _factory;

	public GuiChessboardFactory() {
		_factory = new GuiRasterFactory();
	}

	/**
	 * Sets the even field color.
	 *
	 * @param aEvenFieldColor The even field color to configure.
	 *
	 * @return This instance as of the builder pattern.
	 */

	public GuiChessboardFactory withEvenFieldColor( Color aEvenFieldColor ) {
		// Each with-method and its matching setter write the same delegate, so the two styles are
		// interchangeable.
		_factory.setEvenFieldColor( aEvenFieldColor );
		return this;
	}

	/**
	 * Sets the odd field color.
	 *
	 * @param aOddFieldColor The odd field color to configure.
	 *
	 * @return This instance as of the builder pattern.
	 */

	public GuiChessboardFactory withOddFieldColor( Color aOddFieldColor ) {
		_factory.setOddFieldColor( aOddFieldColor );
		return this;
	}

	/**
	 * Sets the field gap color.
	 *
	 * @param aFieldGapColor The field gap color to configure.
	 *
	 * @return This instance as of the builder pattern.
	 */

	public GuiChessboardFactory withFieldGapColor( Color aFieldGapColor ) {
		_factory.setFieldGapColor( aFieldGapColor );
		return this;
	}

	/**
	 * Returns the color used for even fields.
	 *
	 * @return the even field color.
	 */
	public Color getEvenFieldColor() {
		return _factory.getEvenFieldColor();
	}

	/**
	 * Sets the color used for even fields.
	 *
	 * @param aEvenFieldColor the even field color.
	 */
	public void setEvenFieldColor( Color aEvenFieldColor ) {
		_factory.setEvenFieldColor( aEvenFieldColor );
	}

	/**
	 * Returns the color used for odd fields.
	 *
	 * @return the odd field color.
	 */
	public Color getOddFieldColor() {
		return _factory.getOddFieldColor();
	}

	/**
	 * Sets the color used for odd fields.
	 *
	 * @param aOddFieldColor the odd field color.
	 */
	public void setOddFieldColor( Color aOddFieldColor ) {
		_factory.setOddFieldColor( aOddFieldColor );
	}

	/**
	 * Sets the color used to draw the gap around fields.
	 *
	 * @param aFieldGapColor the field gap color to set.
	 */
	public void setFieldGapColor( Color aFieldGapColor ) {
		_factory.setFieldGapColor( aFieldGapColor );
	}

	/**
	 * Returns the color used to draw the gap around fields.
	 *
	 * @return the field gap color.
	 */
	public Color getFieldGapColor() {
		return _factory.getFieldGapColor();
	}

	/** {@inheritDoc}. */
	@Override
	public Node create( RasterAccessor aContext ) {
		// The node is built entirely by the delegate from the given raster context; the configured
		// colors take effect at creation time.
		return _factory.create( aContext );
	}
}
