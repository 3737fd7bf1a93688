package org.zalmerel.checkerboard.alt.gui;

import java.util.HashMap;
import java.util.Map;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import org.zalmerel.checkerboard.Checkerboard;
import org.zalmerel.checkerboard.CheckerboardEvent;
import org.zalmerel.checkerboard.CheckerboardObserver;
import org.zalmerel.checkerboard.GridDimensionChangedEvent;
import org.zalmerel.checkerboard.Player;
import org.zalmerel.checkerboard.PlayerEvent;
import org.zalmerel.graphical.MoveMode;
import org.zalmerel.graphical.RasterAccessor;

/**
 * Shows a {@link Checkerboard} as a JavaFX region: the background of the
 * {@link GuiBackgroundFactory} with a sprite of the {@link GuiSpriteFactory}
 * on the field of each player. Checkerboard events are expected on the JavaFX
 * Application Thread.
 *
 * @param <P> the player type.
 * @param <S> the status type the sprites are made for.
 */
public class GuiCheckerboardViewer<P extends Player<P, S>, S> extends Region implements RasterAccessor, CheckerboardObserver<P, S> {

	private final Checkerboard<P, S> _checkerboard;
	private final Map<P, Sprite> _sprites = new HashMap<>();
	/**
	 * The background and the sprites; its layout position keeps a background drawn at negative
	 * coordinates inside the region, its translation is the viewport offset.
	 */
	private final Group _board = new Group();
	/**
	 * Reused for every viewport move, so a new move stops the running one instead of racing it.
	 */
	private final TranslateTransition _pan = new TranslateTransition( Duration.ZERO, _board );
	private final ScrollBar _horizontalBar = new ScrollBar();
	private final ScrollBar _verticalBar = new ScrollBar();
	private GuiBackgroundFactory _backgroundFactory;
	private GuiSpriteFactory<S> _spriteFactory;
	/**
	 * Null when no background factory is set; layout then falls back to the span of the grid.
	 */
	private Node _background;
	private int _fieldWidth = 32;
	private int _fieldHeight = 32;
	private int _fieldGap;
	private MoveMode _moveMode = MoveMode.JUMPY;
	private double _dragOpacity = 1;
	private long _dragViewportDurationMillis;
	private long _moveViewportDurationMillis;
	private long _movePlayerDurationMillis;
	private long _addPlayerDurationMillis;
	private long _removePlayerDurationMillis;
	private long _changePlayerStateDurationMillis;
	private long _changePlayerVisibilityDurationMillis;
	private boolean _isScrollBarsEnabled;
	/**
	 * Offsets are counted in fields and stay between minus the max offset and 0.
	 */
	private int _viewportOffsetX;
	private int _viewportOffsetY;
	/**
	 * Positive field counts, computed in layoutChildren; until the first layout they are 0 and
	 * dragging cannot pan.
	 */
	private int _maxOffsetX;
	private int _maxOffsetY;
	/**
	 * True from a press outside the scroll bars until the release.
	 */
	private boolean _isPanning;
	private P _dragPlayer;
	private double _pressX;
	private double _pressY;
	/**
	 * Offset at the press; a drag adds its distance to it, so the board follows the pointer from
	 * where it was grabbed.
	 */
	private int _pressOffsetX;
	private int _pressOffsetY;

	/**
	 * Creates a viewer of the checkerboard; configure it with the with-methods
	 * and finish with {@link #withInitialize()}.
	 *
	 * @param aCheckerboard The checkerboard to show.
	 */
	public GuiCheckerboardViewer( Checkerboard<P, S> aCheckerboard ) {
		_checkerboard = aCheckerboard;
		// The board's bounds change with every sprite move; unmanaged, it does not relayout the
		// region each time.
		_board.setManaged( false );
		_verticalBar.setOrientation( Orientation.VERTICAL );
		// Only the layout knows whether the board fits, so the bars are hidden until then.
		_horizontalBar.setVisible( false );
		_verticalBar.setVisible( false );
		// The bar value is the negated offset. moveViewport sets it back, which fires this
		// listener again with an equal offset that moveViewport then ignores.
		_horizontalBar.valueProperty().addListener( ( aObservable, aOld, aNew ) -> moveViewport( -(int) Math.round( aNew.doubleValue() ), _viewportOffsetY, _moveViewportDurationMillis ) );
		_verticalBar.valueProperty().addListener( ( aObservable, aOld, aNew ) -> moveViewport( _viewportOffsetX, -(int) Math.round( aNew.doubleValue() ), _moveViewportDurationMillis ) );
		getChildren().addAll( _board, _horizontalBar, _verticalBar );
		// Bound to the region's size, so a board translated beyond the region is not drawn outside
		// it.
		final Rectangle theClip = new Rectangle();
		theClip.widthProperty().bind( widthProperty() );
		theClip.heightProperty().bind( heightProperty() );
		setClip( theClip );
		addEventHandler( MouseEvent.MOUSE_PRESSED, this::onMousePressed );
		addEventHandler( MouseEvent.MOUSE_DRAGGED, this::onMouseDragged );
		addEventHandler( MouseEvent.MOUSE_RELEASED, this::onMouseReleased );
	}

	/**
	 * Sets how long the board takes to follow a drag to a new viewport offset.
	 *
	 * @param aMillis The duration in milliseconds, 0 for at once.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withDragViewportDurationMillis( long aMillis ) {
		_dragViewportDurationMillis = aMillis;
		return this;
	}

	/**
	 * Sets how long the board takes to move to a viewport offset set otherwise
	 * than by dragging.
	 *
	 * @param aMillis The duration in milliseconds, 0 for at once.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withMoveViewportDurationMillis( long aMillis ) {
		_moveViewportDurationMillis = aMillis;
		return this;
	}

	/**
	 * Sets the factory of the node drawn behind the sprites.
	 *
	 * @param aBackgroundFactory The background factory.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withBackgroundFactory( GuiBackgroundFactory aBackgroundFactory ) {
		_backgroundFactory = aBackgroundFactory;
		return this;
	}

	/**
	 * Sets the field size and the gap between fields in pixels.
	 *
	 * @param aFieldWidth The field width.
	 * @param aFieldHeight The field height.
	 * @param aFieldGap The gap between two fields.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withFieldDimension( int aFieldWidth, int aFieldHeight, int aFieldGap ) {
		_fieldWidth = aFieldWidth;
		_fieldHeight = aFieldHeight;
		_fieldGap = aFieldGap;
		return this;
	}

	/**
	 * Sets whether moved sprites slide or jump to their new field.
	 *
	 * @param aMoveMode The move mode.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withMoveMode( MoveMode aMoveMode ) {
		_moveMode = aMoveMode;
		return this;
	}

	/**
	 * Sets the opacity of a player's sprite while it is dragged.
	 *
	 * @param aOpacity The opacity from zero to one.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withDragOpacity( double aOpacity ) {
		_dragOpacity = aOpacity;
		return this;
	}

	/**
	 * Sets how long a sprite slides to its new field.
	 *
	 * @param aMillis The duration in milliseconds, 0 for at once.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withMovePlayerDurationMillis( long aMillis ) {
		_movePlayerDurationMillis = aMillis;
		return this;
	}

	/**
	 * Sets how long the sprite of an added player fades in.
	 *
	 * @param aMillis The duration in milliseconds, 0 for at once.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withAddPlayerDurationMillis( long aMillis ) {
		_addPlayerDurationMillis = aMillis;
		return this;
	}

	/**
	 * Sets how long the sprite of a removed player fades out.
	 *
	 * @param aMillis The duration in milliseconds, 0 for at once.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withRemovePlayerDurationMillis( long aMillis ) {
		_removePlayerDurationMillis = aMillis;
		return this;
	}

	/**
	 * Sets how long the old sprite of a player whose status changed fades into
	 * the new one.
	 *
	 * @param aMillis The duration in milliseconds, 0 for at once.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withChangePlayerStateDurationMillis( long aMillis ) {
		_changePlayerStateDurationMillis = aMillis;
		return this;
	}

	/**
	 * Sets how long the sprite of a player fades in or out when its visibility
	 * changes.
	 *
	 * @param aMillis The duration in milliseconds, 0 for at once.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withChangePlayerVisibilityDurationMillis( long aMillis ) {
		_changePlayerVisibilityDurationMillis = aMillis;
		return this;
	}

	/**
	 * Sets the factory creating a player's sprite from its status.
	 *
	 * @param aSpriteFactory The sprite factory.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withSpriteFactory( GuiSpriteFactory<S> aSpriteFactory ) {
		_spriteFactory = aSpriteFactory;
		return this;
	}

	/**
	 * Sets whether scroll bars appear when the region is smaller than the
	 * board.
	 *
	 * @param isScrollBarsEnabled True to show scroll bars when needed.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withScrollBarsEnabled( boolean isScrollBarsEnabled ) {
		_isScrollBarsEnabled = isScrollBarsEnabled;
		return this;
	}

	/**
	 * Observes the checkerboard, fits the viewport to the grid and builds the
	 * background and the sprites of the present players.
	 *
	 * @return This instance as of the builder pattern.
	 */
	public GuiCheckerboardViewer<P, S> withInitialize() {
		_checkerboard.subscribeObserver( this );
		// The preferred size starts as the whole grid; the actual size and so the bars come from
		// the layout.
		setViewportDimension( getGridWidth(), getGridHeight() );
		createBackground();
		for ( P ePlayer : _checkerboard.getPlayers() ) {
			// Players present at start appear at once, without fading in.
			_sprites.put( ePlayer, new Sprite( ePlayer, 0 ) );
		}
		return this;
	}

	/**
	 * Stops observing the checkerboard; calling it again does nothing.
	 */
	public void destroy() {
		_checkerboard.unsubscribeObserver( this );
	}

	/**
	 * Rebuilds the background for the new grid dimension. Called only when the
	 * dimension really changes.
	 *
	 * @param aEvent The event telling the new dimension.
	 */
	@Override
	public void onGridDimensionChangedEvent( GridDimensionChangedEvent<P, S> aEvent ) {
		// The old node goes first, or each dimension change would stack another background.
		_board.getChildren().remove( _background );
		createBackground();
		requestLayout();
	}

	/** {@inheritDoc} */
	@Override
	public void onCheckerboardEvent( CheckerboardEvent<P, S> aEvent ) {
		switch ( aEvent.getAction() ) {
		case PLAYER_ADDED -> _sprites.put( aEvent.getPlayer(), new Sprite( aEvent.getPlayer(), _addPlayerDurationMillis ) );
		case PLAYER_REMOVED -> removeSprite( aEvent.getPlayer(), _removePlayerDurationMillis );
		// Each change is shown as it comes, so the end of a batch asks for nothing more.
		default -> {}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPlayerEvent( PlayerEvent<P> aEvent, Checkerboard<P, S> aSource ) {
		final P thePlayer = aEvent.getSource();
		final Sprite theSprite = _sprites.get( thePlayer );
		// Events of a player without a sprite, such as before its PLAYER_ADDED, are ignored.
		if ( theSprite != null ) {
			switch ( aEvent.getAction() ) {
			case POSITION_CHANGED -> theSprite.moveTo( thePlayer.getPositionX(), thePlayer.getPositionY(), toMoveMillis() );
			case STATUS_CHANGED -> {
				// The old sprite leaves the map at once and fades out while the new one fades in
				// over the same time, a cross fade.
				removeSprite( thePlayer, _changePlayerStateDurationMillis );
				_sprites.put( thePlayer, new Sprite( thePlayer, _changePlayerStateDurationMillis ) );
			}
			case VISIBILITY_CHANGED -> theSprite.show( thePlayer.isVisible(), _changePlayerVisibilityDurationMillis );
			default -> {}
			}
		}
	}

	/**
	 * Moves the board by the given fields, animated by the move viewport
	 * duration.
	 *
	 * @param aOffsetX The horizontal offset, 0 or negative.
	 * @param aOffsetY The vertical offset, 0 or negative.
	 */
	public void setViewportOffset( int aOffsetX, int aOffsetY ) {
		moveViewport( aOffsetX, aOffsetY, _moveViewportDurationMillis );
	}

	/**
	 * Sets the preferred size to the span of the viewport's fields with their
	 * gaps.
	 *
	 * @param aWidth The viewport width.
	 * @param aHeight The viewport height.
	 */
	public void setViewportDimension( int aWidth, int aHeight ) {
		// The gap after the last field is not counted: 10 fields of 32 with gap 2 give 10 * 34 - 2
		// = 338 pixels.
		setPrefSize( aWidth * stepX() - _fieldGap, aHeight * stepY() - _fieldGap );
	}

	/** {@inheritDoc} */
	@Override
	public int getGridWidth() {
		return _checkerboard.getGridWidth();
	}

	/** {@inheritDoc} */
	@Override
	public int getGridHeight() {
		return _checkerboard.getGridHeight();
	}

	/** {@inheritDoc} */
	@Override
	public int getFieldWidth() {
		return _fieldWidth;
	}

	/** {@inheritDoc} */
	@Override
	public int getFieldHeight() {
		return _fieldHeight;
	}

	/** {@inheritDoc} */
	@Override
	public int getFieldGap() {
		return _fieldGap;
	}

	/** {@inheritDoc} */
	@Override
	protected void layoutChildren() {
		final Bounds theContent = _background != null ? _background.getBoundsInParent() : new BoundingBox( 0, 0, getGridWidth() * stepX() - _fieldGap, getGridHeight() * stepY() - _fieldGap );
		// A border drawn left of or above the fields would be cut off at the region's edge.
		_board.setLayoutX( Math.max( 0, -theContent.getMinX() ) );
		_board.setLayoutY( Math.max( 0, -theContent.getMinY() ) );
		// The shift widens the content as well, so the bars can reach the shifted right edge.
		final double theContentWidth = theContent.getMaxX() + _board.getLayoutX();
		final double theContentHeight = theContent.getMaxY() + _board.getLayoutY();
		final double theBarWidth = _verticalBar.prefWidth( -1 );
		final double theBarHeight = _horizontalBar.prefHeight( -1 );
		// Either bar takes room from the other direction and may make the other bar needed too.
		boolean hasHorizontalBar = _isScrollBarsEnabled && theContentWidth > getWidth();
		final boolean hasVerticalBar = _isScrollBarsEnabled && theContentHeight > getHeight() - ( hasHorizontalBar ? theBarHeight : 0 );
		// Checked again now that the vertical bar is known to take its width.
		hasHorizontalBar = _isScrollBarsEnabled && theContentWidth > getWidth() - ( hasVerticalBar ? theBarWidth : 0 );
		final double theViewWidth = getWidth() - ( hasVerticalBar ? theBarWidth : 0 );
		final double theViewHeight = getHeight() - ( hasHorizontalBar ? theBarHeight : 0 );
		// Rounded up so the last, partial field can be scrolled in: content 500, view 300, step 34
		// gives ceil(200 / 34) = 6 fields.
		_maxOffsetX = (int) Math.ceil( Math.max( 0, theContentWidth - theViewWidth ) / stepX() );
		_maxOffsetY = (int) Math.ceil( Math.max( 0, theContentHeight - theViewHeight ) / stepY() );
		_horizontalBar.setVisible( hasHorizontalBar );
		_horizontalBar.resizeRelocate( 0, theViewHeight, theViewWidth, theBarHeight );
		_horizontalBar.setMax( _maxOffsetX );
		// In fields like the max, so the thumb size matches what is shown.
		_horizontalBar.setVisibleAmount( theViewWidth / stepX() );
		_verticalBar.setVisible( hasVerticalBar );
		_verticalBar.resizeRelocate( theViewWidth, 0, theBarWidth, theViewHeight );
		_verticalBar.setMax( _maxOffsetY );
		_verticalBar.setVisibleAmount( theViewHeight / stepY() );
		// A grown region would otherwise show empty space beyond the board's end.
		moveViewport( Math.max( _viewportOffsetX, -_maxOffsetX ), Math.max( _viewportOffsetY, -_maxOffsetY ), 0 );
	}

	private void createBackground() {
		_background = _backgroundFactory != null ? _backgroundFactory.create( this ) : null;
		if ( _background != null ) {
			// Index 0 keeps the background behind sprites created before it.
			_board.getChildren().addFirst( _background );
		}
	}

	private void removeSprite( P aPlayer, long aMillis ) {
		final Sprite theSprite = _sprites.remove( aPlayer );
		if ( theSprite != null ) {
			// The node stays until the fade ends, but with the map entry gone, no later event
			// reaches it.
			theSprite.fade( 0, aMillis, () -> _board.getChildren().remove( theSprite._node ) );
		}
	}

	private void moveViewport( int aOffsetX, int aOffsetY, long aMillis ) {
		// An unchanged offset neither restarts the pan nor sets the bars again.
		if ( aOffsetX != _viewportOffsetX || aOffsetY != _viewportOffsetY ) {
			// Set before the bar values, so the listener fired by setValue sees the new offset and
			// stops.
			_viewportOffsetX = aOffsetX;
			_viewportOffsetY = aOffsetY;
			_horizontalBar.setValue( -aOffsetX );
			_verticalBar.setValue( -aOffsetY );
			translate( _pan, aOffsetX * stepX(), aOffsetY * stepY(), aMillis );
		}
	}

	private long toMoveMillis() {
		// Only SMOOTH slides; any other mode jumps.
		return _moveMode == MoveMode.SMOOTH ? _movePlayerDurationMillis : 0;
	}

	private int stepX() {
		return _fieldWidth + _fieldGap;
	}

	private int stepY() {
		return _fieldHeight + _fieldGap;
	}

	private static void translate( TranslateTransition aTransition, double aX, double aY, long aMillis ) {
		// Stopped first, so a running pan or move cannot overwrite the new target.
		aTransition.stop();
		aTransition.setDuration( Duration.millis( aMillis ) );
		aTransition.setToX( aX );
		aTransition.setToY( aY );
		if ( aMillis > 0 ) {
			aTransition.playFromStart();
		}
		else {
			// A duration of 0 sets the translation at once without playing the transition.
			aTransition.getNode().setTranslateX( aX );
			aTransition.getNode().setTranslateY( aY );
		}
	}

	private int toFieldX( double aX ) {
		// The current translation is used, even mid pan. floor, not a cast, so a point left of the
		// board gives -1 and not column 0. Example: x 70, layout 4, translate -68, step 34 gives
		// 134 / 34 = 3.94, column 3.
		return (int) Math.floor( ( aX - _board.getLayoutX() - _board.getTranslateX() ) / stepX() );
	}

	private int toFieldY( double aY ) {
		return (int) Math.floor( ( aY - _board.getLayoutY() - _board.getTranslateY() ) / stepY() );
	}

	private void onMousePressed( MouseEvent aEvent ) {
		// A press on a scroll bar belongs to the bar and neither pans nor drags.
		_isPanning = !( _horizontalBar.isVisible() && _horizontalBar.getBoundsInParent().contains( aEvent.getX(), aEvent.getY() ) || _verticalBar.isVisible() && _verticalBar.getBoundsInParent().contains( aEvent.getX(), aEvent.getY() ) );
		_pressX = aEvent.getX();
		_pressY = aEvent.getY();
		_pressOffsetX = _viewportOffsetX;
		_pressOffsetY = _viewportOffsetY;
		final P thePlayer = _isPanning ? _checkerboard.atPosition( toFieldX( _pressX ), toFieldY( _pressY ) ) : null;
		// Only a draggable, visible player with a sprite is dragged; any other press on the board
		// pans.
		_dragPlayer = thePlayer != null && thePlayer.isDraggable() && thePlayer.isVisible() && _sprites.containsKey( thePlayer ) ? thePlayer : null;
		if ( _dragPlayer != null ) {
			final Sprite theSprite = _sprites.get( _dragPlayer );
			// Running transitions would fight the pointer, so they stop; a stopped fade also drops
			// its pending action.
			theSprite._move.stop();
			theSprite._fade.stop();
			theSprite._node.setOpacity( _dragOpacity );
			// Drawn above the other sprites while dragged.
			theSprite._node.toFront();
		}
	}

	private void onMouseDragged( MouseEvent aEvent ) {
		final Sprite theSprite = _dragPlayer != null ? _sprites.get( _dragPlayer ) : null;
		if ( theSprite != null ) {
			// The sprite follows the pointer pixel by pixel from its field's position; it snaps
			// only on release.
			theSprite._node.setTranslateX( _dragPlayer.getPositionX() * stepX() + aEvent.getX() - _pressX );
			theSprite._node.setTranslateY( _dragPlayer.getPositionY() * stepY() + aEvent.getY() - _pressY );
		}
		else if ( _isPanning ) {
			// Rounded to whole fields: a drag of 50 pixels with step 34 gives 1.47, one field.
			final int theOffsetX = _pressOffsetX + (int) Math.round( ( aEvent.getX() - _pressX ) / stepX() );
			final int theOffsetY = _pressOffsetY + (int) Math.round( ( aEvent.getY() - _pressY ) / stepY() );
			// Clamped so the board neither leaves its start nor scrolls past its end.
			moveViewport( Math.min( 0, Math.max( theOffsetX, -_maxOffsetX ) ), Math.min( 0, Math.max( theOffsetY, -_maxOffsetY ) ), _dragViewportDurationMillis );
		}
	}

	private void onMouseReleased( MouseEvent aEvent ) {
		final P thePlayer = _dragPlayer;
		final Sprite theSprite = thePlayer != null ? _sprites.get( thePlayer ) : null;
		_dragPlayer = null;
		_isPanning = false;
		if ( theSprite != null ) {
			// Back to the factory's opacity, not the one before the press, which a fade may have
			// changed.
			theSprite._node.setOpacity( theSprite._opacity );
			final int theX = toFieldX( aEvent.getX() );
			final int theY = toFieldY( aEvent.getY() );
			// Only a free field on the board takes the player; its position event then moves the
			// sprite there, else the sprite returns to its field.
			if ( theX >= 0 && theY >= 0 && theX < getGridWidth() && theY < getGridHeight() && _checkerboard.atPosition( theX, theY ) == null ) {
				thePlayer.setPosition( theX, theY );
			}
			else {
				// No move event comes in this case, so the sprite is sent back here.
				theSprite.moveTo( thePlayer.getPositionX(), thePlayer.getPositionY(), toMoveMillis() );
			}
		}
	}

	/**
	 * A player's node with its transitions, reused so a new move or fade stops
	 * the running one.
	 */
	private final class Sprite {

		private final Node _node;
		/**
		 * The opacity the factory gave the node; fades in always end there.
		 */
		private final double _opacity;
		private final TranslateTransition _move;
		private final FadeTransition _fade;

		Sprite( P aPlayer, long aFadeInMillis ) {
			_node = _spriteFactory.create( aPlayer.getStatus(), GuiCheckerboardViewer.this );
			_opacity = _node.getOpacity();
			_move = new TranslateTransition( Duration.ZERO, _node );
			_fade = new FadeTransition( Duration.ZERO, _node );
			// Placed and set to opacity 0 before it joins the board, so it never shows at a wrong
			// field or at full opacity first.
			moveTo( aPlayer.getPositionX(), aPlayer.getPositionY(), 0 );
			// A hidden player's sprite still fades in while invisible; show resets it to 0 before
			// it appears.
			_node.setVisible( aPlayer.isVisible() );
			_node.setOpacity( 0 );
			_board.getChildren().add( _node );
			fade( _opacity, aFadeInMillis, () -> {} );
		}

		void moveTo( int aX, int aY, long aMillis ) {
			translate( _move, aX * stepX(), aY * stepY(), aMillis );
		}

		void show( boolean isVisible, long aMillis ) {
			if ( isVisible ) {
				// A hidden sprite fades in from nothing, not from the opacity it was hidden at.
				_node.setOpacity( _node.isVisible() ? _node.getOpacity() : 0 );
				_node.setVisible( true );
				fade( _opacity, aMillis, () -> {} );
			}
			else {
				fade( 0, aMillis, () -> _node.setVisible( false ) );
			}
		}

		void fade( double aOpacity, long aMillis, Runnable aThen ) {
			_fade.stop();
			if ( aMillis > 0 ) {
				_fade.setDuration( Duration.millis( aMillis ) );
				_fade.setToValue( aOpacity );
				// A stopped fade never runs its action, so a fade in cancels the pending hide of a
				// fade out.
				_fade.setOnFinished( aEvent -> aThen.run() );
				_fade.playFromStart();
			}
			else {
				// With 0 the action runs at once, before this method returns.
				_node.setOpacity( aOpacity );
				aThen.run();
			}
		}
	}
}
