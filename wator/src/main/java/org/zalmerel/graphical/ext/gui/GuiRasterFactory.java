package org.zalmerel.graphical.ext.gui;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.zalmerel.graphical.RasterAccessor;

/**
 * Creates a JavaFX node showing the fields of a raster in alternating colours
 * with the gap colour between them, its origin at 0, 0.
 */
public class GuiRasterFactory {

	/**
	 * The colours are read when create runs; changing them later leaves built rasters unchanged.
	 */
	private Color _evenFieldColor = Color.WHITE;
	private Color _oddFieldColor = Color.BLACK;
	private Color _fieldGapColor = Color.GRAY;

	/**
	 * Returns the colour of the fields whose x + y is even.
	 *
	 * @return The even field colour.
	 */
	public Color getEvenFieldColor() {
		return _evenFieldColor;
	}

	/**
	 * Sets the colour of the fields whose x + y is even.
	 *
	 * @param aEvenFieldColor The even field colour.
	 */
	public void setEvenFieldColor( Color aEvenFieldColor ) {
		_evenFieldColor = aEvenFieldColor;
	}

	/**
	 * Returns the colour of the fields whose x + y is odd.
	 *
	 * @return The odd field colour.
	 */
	public Color getOddFieldColor() {
		return _oddFieldColor;
	}

	/**
	 * Sets the colour of the fields whose x + y is odd.
	 *
	 * @param aOddFieldColor The odd field colour.
	 */
	public void setOddFieldColor( Color aOddFieldColor ) {
		_oddFieldColor = aOddFieldColor;
	}

	/**
	 * Returns the colour of the gap between the fields.
	 *
	 * @return The field gap colour.
	 */
	public Color getFieldGapColor() {
		return _fieldGapColor;
	}

	/**
	 * Sets the colour of the gap between the fields.
	 *
	 * @param aFieldGapColor The field gap colour.
	 */
	public void setFieldGapColor( Color aFieldGapColor ) {
		_fieldGapColor = aFieldGapColor;
	}

	/**
	 * Creates the raster: width * (field width + gap) - gap wide and likewise
	 * high.
	 *
	 * @param aRaster The grid and field dimensions.
	 *
	 * @return The raster node.
	 */
	public Node create( RasterAccessor aRaster ) {
		// A field plus one gap gives the step, e.g. 10 + 2 = 12 pixels.
		final int theStepX = aRaster.getFieldWidth() + aRaster.getFieldGap();
		final int theStepY = aRaster.getFieldHeight() + aRaster.getFieldGap();
		// One rectangle behind all fields paints every gap at once.
		final Group theRaster = new Group( new Rectangle( Math.max( 0, aRaster.getGridWidth() * theStepX - aRaster.getFieldGap() ), Math.max( 0, aRaster.getGridHeight() * theStepY - aRaster.getFieldGap() ), _fieldGapColor ) );
		for ( int eY = 0; eY < aRaster.getGridHeight(); eY++ ) {
			for ( int eX = 0; eX < aRaster.getGridWidth(); eX++ ) {
				// Fields sit at multiples of the step, so the gap rectangle shows between them.
				final Rectangle theField = new Rectangle( eX * theStepX, eY * theStepY, aRaster.getFieldWidth(), aRaster.getFieldHeight() );
				// The parity of x + y gives the checker pattern; field 0, 0 takes the even colour.
				theField.setFill( ( eX + eY ) % 2 == 0 ? _evenFieldColor : _oddFieldColor );
				theRaster.getChildren().add( theField );
			}
		}
		// The raster never changes once built, so it is drawn from a bitmap instead of some
		// thousand shapes while the sprites above it move.
		theRaster.setCache( true );
		return theRaster;
	}
}
