package org.zalmerel.checkerboard.alt.gui;

import java.util.Objects;

import javafx.scene.Node;

/**
 * Base class for JavaFX sprite factories.
 *
 * @param <S> the checkerboard sprite type.
 * @param <B> the concrete factory type used for fluent configuration methods.
 */
public abstract class AbstractGuiSpriteFactory<S, B extends AbstractGuiSpriteFactory<S, B>> implements GuiSpriteFactory<S> {

	/**
	 * Both default to one, meaning full field size and fully opaque until configured.
	 */
	private double _scaleFactor = 1.0;
	private double _opacity = 1.0;

	/**
	 * Returns the optional additional scale factor.
	 *
	 * @return the scale factor. Is a value between zero and one. A value of
	 *         0.7, means the sprites are 70% of the field size, as the sprites
	 *         have to be scaled uniformly in all directions.
	 */
	public double getScaleFactor() {
		return _scaleFactor;
	}

	/**
	 * Sets the optional additional scale factor.
	 *
	 * @param aScaleFactor The scale factor. Is a value between zero and one. A
	 *        value of 0.7, means the sprites are 70% of the field size, as the
	 *        sprites have to be scaled uniformly in all directions
	 */
	public void setScaleFactor( double aScaleFactor ) {
		validateFactor( aScaleFactor, "scale factor" );
		_scaleFactor = aScaleFactor;
	}

	/**
	 * Sets the optional additional scale factor.
	 *
	 * @param aScaleFactor The scale factor. Is a value between zero and one. A
	 *        value of 0.7, means the sprites are 70% of the field size, as the
	 *        sprites have to be scaled uniformly in all directions
	 *
	 * @return This instance as of the builder pattern.
	 */
	public B withScaleFactor( double aScaleFactor ) {
		setScaleFactor( aScaleFactor );
		// The unchecked cast holds only if each subclass names itself as B.
		return (B) this;
	}

	/**
	 * Returns the opacity to apply to created sprites.
	 *
	 * @return The opacity from zero to one.
	 */
	public double getOpacity() {
		return _opacity;
	}

	/**
	 * Sets the opacity to apply to created sprites.
	 *
	 * @param aOpacity The opacity from zero to one.
	 */
	public void setOpacity( double aOpacity ) {
		validateFactor( aOpacity, "opacity" );
		_opacity = aOpacity;
	}

	/**
	 * Sets the opacity to apply to created sprites.
	 *
	 * @param aOpacity The opacity from zero to one.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public B withOpacity( double aOpacity ) {
		setOpacity( aOpacity );
		return (B) this;
	}

	/**
	 * Initializes the provided sprite with the viewer cell size, the configured
	 * scale factor and the configured opacity.
	 *
	 * @param <N> The node type.
	 * @param aSprite The sprite to initialize.
	 * @param aCheckerboard The checkerboard viewer which provides the cell
	 *        width/height.
	 *
	 * @return The initialized sprite.
	 */
	protected <N extends Node> N toInitNode( N aSprite, GuiCheckerboardViewer<?, ?> aCheckerboard ) {
		// An additional scale of one leaves the configured scale factor unchanged.
		return toInitNode( 1, aSprite, aCheckerboard );
	}

	/**
	 * Initializes the provided sprite with the viewer cell size, the configured
	 * scale factor and the configured opacity, optionally multiplied with the
	 * given additional scale factor. The additional scale factor is expected to
	 * be a value between zero and one. The additional scale factor is
	 * multiplied with the configured scale factor.
	 *
	 * @param <N> The node type.
	 * @param aAdditionalScale the additional scale factor which is multiplied
	 *        with the configured scale factor.
	 * @param aSprite The sprite to initialize.
	 * @param aCheckerboard The checkerboard viewer which provides the cell
	 *        width/height.
	 *
	 * @return The initialized sprite.
	 */
	protected <N extends Node> N toInitNode( double aAdditionalScale, N aSprite, GuiCheckerboardViewer<?, ?> aCheckerboard ) {
		validateFactor( aAdditionalScale, "additional scale factor" );
		Objects.requireNonNull( aSprite, "The sprite must not be null!" );
		Objects.requireNonNull( aCheckerboard, "The checkerboard viewer must not be null!" );

		// The uniform scale is the smaller of the two field-to-sprite ratios times the combined
		// factor. Example: a 40x40 field, an 80x20 sprite and a factor of 0.5 give min(0.5, 2.0) *
		// 0.5 = 0.25, so the sprite fits the field in both directions.
		final double theScale = toScale( aCheckerboard.getFieldWidth(), aCheckerboard.getFieldHeight(), aSprite.getBoundsInLocal().getWidth(), aSprite.getBoundsInLocal().getHeight(), _scaleFactor * aAdditionalScale );
		aSprite.setScaleX( theScale );
		aSprite.setScaleY( theScale );
		// Opacity is applied to the node as a whole and is independent of the scale.
		aSprite.setOpacity( getOpacity() );
		return aSprite;
	}

	/**
	 * Calculate the uniform scale factor to apply to a sprite.
	 *
	 * @param aFieldWidth Field width
	 * @param aFieldHeight Field height
	 * @param aSpriteWidth Sprite width
	 * @param aSpriteHeight Sprite height
	 * @param aScaleFactor The scale factor to apply
	 *
	 * @return The scale factor
	 */
	static double toScale( double aFieldWidth, double aFieldHeight, double aSpriteWidth, double aSpriteHeight, double aScaleFactor ) {
		// Zero, negative, NaN or infinite sizes are rejected here, so the division below never
		// yields infinity or NaN.
		if ( !Double.isFinite( aFieldWidth ) || !Double.isFinite( aFieldHeight ) || aFieldWidth <= 0 || aFieldHeight <= 0 ) {
			throw new IllegalArgumentException( "The field dimensions must be finite and greater than zero!" );
		}
		// A sprite whose local bounds are empty has zero width or height and is rejected rather
		// than scaled to infinity.
		if ( !Double.isFinite( aSpriteWidth ) || !Double.isFinite( aSpriteHeight ) || aSpriteWidth <= 0 || aSpriteHeight <= 0 ) {
			throw new IllegalArgumentException( "The sprite dimensions must be finite and greater than zero!" );
		}
		// Both factors lie in zero to one, so their product does too, but the check also covers
		// callers passing a raw value.
		validateFactor( aScaleFactor, "combined scale factor" );
		return Math.min( aFieldWidth / aSpriteWidth, aFieldHeight / aSpriteHeight ) * aScaleFactor;
	}

	private static void validateFactor( double aFactor, String aName ) {
		// Zero is accepted and makes the sprite invisible or shrunk to nothing; NaN and infinity
		// are rejected by the finite check.
		if ( !Double.isFinite( aFactor ) || aFactor < 0 || aFactor > 1 ) {
			throw new IllegalArgumentException( "The " + aName + " must be between zero and one!" );
		}
	}
}
