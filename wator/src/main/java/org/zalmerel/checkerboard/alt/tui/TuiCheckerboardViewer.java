/*
 * Shows a checkerboard in a Lanterna text UI as a scrollable grid, with one terminal column and
 * row for each cell. The viewer subscribes to the board in initialize, stores a board snapshot
 * after board and player events, and asks the inner component to redraw. That component fits the
 * viewport into the space it is given, draws one glyph from the sprite factory for each visible
 * cell, and adds scroll bars when the grid overflows. Keys, the mouse wheel and scroll bar drags
 * all change the viewport offset, which stays between the negated overflow and zero. Until
 * initialize runs, no snapshot exists and the component draws only blanks.
 */
package org.zalmerel.checkerboard.alt.tui;

import com.googlecode.lanterna.TerminalPosition;
import com.googlecode.lanterna.TerminalSize;
import com.googlecode.lanterna.TextCharacter;
import com.googlecode.lanterna.gui2.AbstractInteractableComponent;
import com.googlecode.lanterna.gui2.Component;
import com.googlecode.lanterna.gui2.Direction;
import com.googlecode.lanterna.gui2.Interactable;
import com.googlecode.lanterna.gui2.InteractableRenderer;
import com.googlecode.lanterna.gui2.ScrollBar;
import com.googlecode.lanterna.gui2.TextGUIGraphics;
import com.googlecode.lanterna.input.KeyStroke;
import com.googlecode.lanterna.input.MouseAction;
import com.googlecode.lanterna.input.MouseActionType;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zalmerel.checkerboard.AbstractCheckerboardViewer;
import org.zalmerel.checkerboard.Checkerboard;
import org.zalmerel.checkerboard.CheckerboardEvent;
import org.zalmerel.checkerboard.CheckerboardSnapshot;
import org.zalmerel.checkerboard.Player;
import org.zalmerel.checkerboard.PlayerEvent;
import org.zalmerel.checkerboard.ViewportDimensionChangedEvent;
import org.zalmerel.checkerboard.ViewportOffsetChangedEvent;
import org.zalmerel.graphical.ScrollRange;

/**
 * Renders a {@link Checkerboard} as a Lanterna text component.
 *
 * @param <P> the player type.
 * @param <S> the sprite type.
 */
public class TuiCheckerboardViewer<P extends Player<P, S>, S> extends AbstractCheckerboardViewer<P, S, TextCharacter, TuiSpriteFactory<S>, TuiCheckerboardViewer<P, S>> {

	private static final char EMPTY_CELL = ' ';
	static final int DEFAULT_VIEWPORT_WIDTH = 20;
	static final int DEFAULT_VIEWPORT_HEIGHT = 10;
	/**
	 * Number of cells that a single mouse wheel notch scrolls.
	 */
	static final int MOUSE_WHEEL_STEP = 3;

	private final TuiSpriteFactory<S> _spriteFactory;
	private final BoardComponent _component = new BoardComponent();
	/**
	 * Replaced as a whole by reconcile and read by the renderer, so each draw reads it once into a
	 * local to work on one consistent snapshot.
	 */
	private volatile CheckerboardSnapshot<S> _snapshot;
	/**
	 * Keeps repeated initialize calls from subscribing this viewer to the board more than once.
	 */
	private boolean _isInitialized;

	/**
	 * Creates a TUI checkerboard viewer.
	 *
	 * @param aCheckerboard the checkerboard to render.
	 * @param aSpriteFactory the sprite factory.
	 */
	public TuiCheckerboardViewer( Checkerboard<P, S> aCheckerboard, TuiSpriteFactory<S> aSpriteFactory ) {
		super( aCheckerboard );
		_spriteFactory = Objects.requireNonNull( aSpriteFactory, "The sprite factory must not be null." );
	}

	/**
	 * Returns the Lanterna component rendering the checkerboard.
	 *
	 * @return the component.
	 */
	public Component getComponent() {
		return _component;
	}

	/**
	 * Returns the most recent checkerboard snapshot.
	 *
	 * @return the checkerboard snapshot.
	 */
	public CheckerboardSnapshot<S> getSnapshot() {
		return _snapshot;
	}

	/** {@inheritDoc}. */
	@Override
	public void initialize() {
		assertNotDestroyed();
		if ( !_isInitialized ) {
			_isInitialized = true;
			_checkerboard.subscribeObserver( this );
			reconcile();
		}
	}

	/** {@inheritDoc}. */
	@Override
	public void reconcile() {
		assertNotDestroyed();
		// While the board reports an update in progress, no snapshot is taken, so the last
		// complete snapshot stays on screen.
		if ( !_checkerboard.isUpdating() ) {
			_snapshot = _checkerboard.toSnapshot();
			_component.refresh();
		}
	}

	/** {@inheritDoc}. */
	@Override
	public void onCheckerboardEvent( CheckerboardEvent<P, S> aEvent ) {
		reconcile();
	}

	/** {@inheritDoc}. */
	@Override
	public void onPlayerEvent( PlayerEvent<P> aEvent, Checkerboard<P, S> aSource ) {
		reconcile();
	}

	/** {@inheritDoc}. */
	@Override
	public void onViewportDimensionChangedEvent( ViewportDimensionChangedEvent<P, S> aEvent ) {
		// A viewport change leaves the grid content unchanged, so only a redraw from the existing
		// snapshot is needed.
		_component.refresh();
	}

	/** {@inheritDoc}. */
	@Override
	public void onViewportOffsetChangedEvent( ViewportOffsetChangedEvent<P, S> aEvent ) {
		_component.refresh();
	}

	/** {@inheritDoc}. */
	@Override
	public void destroy() {
		super.destroy();
		// A disabled component returns UNHANDLED for every key stroke, so a destroyed viewer no
		// longer scrolls.
		_component.setEnabled( false );
	}

	private class BoardComponent extends AbstractInteractableComponent<BoardComponent> {

		/**
		 * Set while an invalidate is queued, so a burst of refresh calls queues only one.
		 */
		private final AtomicBoolean _isRefreshPending = new AtomicBoolean();
		private final ScrollBar _horizontal = new ScrollBar( Direction.HORIZONTAL );
		private final ScrollBar _vertical = new ScrollBar( Direction.VERTICAL );
		private int _viewWidth;
		private int _viewHeight;
		private boolean _isHorizontalOverflow;
		private boolean _isVerticalOverflow;
		/**
		 * Axis of the scroll bar being dragged, or null when no drag is active.
		 */
		private Direction _dragDirection;
		/**
		 * Offset most recently set by scrollTo, used to tell user navigation apart from offsets
		 * set through the viewer's own offset setter.
		 */
		private TerminalPosition _navigationOffset;

		/** {@inheritDoc}. */
		@Override
		protected InteractableRenderer<BoardComponent> createDefaultRenderer() {
			return new InteractableRenderer<>() {
				@Override
				public TerminalPosition getCursorLocation( BoardComponent aComponent ) {
					return null;
				}

				@Override
				public TerminalSize getPreferredSize( BoardComponent aComponent ) {
					final CheckerboardSnapshot<S> theSnapshot = _snapshot;
					final TerminalSize theViewport = toViewportSize( theSnapshot );
					final int theWidth = theViewport.getColumns();
					final int theHeight = theViewport.getRows();
					// One extra column is reserved for the vertical bar when the grid has more
					// rows than the viewport.
					final boolean isVerticalBarRequired = theSnapshot != null && theSnapshot.getGridHeight() > theHeight;
					final int theAllocatedWidth = aComponent.getSize().getColumns();
					// The horizontal overflow test uses the width that is really allocated, less
					// the bar column, because a narrow allocation can cause a horizontal bar even
					// when the viewport width fits the grid.
					final int theVisibleWidth = theAllocatedWidth > 0 ? Math.min( theWidth, Math.max( 0, theAllocatedWidth - ( isVerticalBarRequired ? 1 : 0 ) ) ) : theWidth;
					// The MAX_VALUE guards stop the extra bar column or row from overflowing an
					// unbounded size.
					return new TerminalSize( theWidth + ( isVerticalBarRequired && theWidth < Integer.MAX_VALUE ? 1 : 0 ), theHeight + ( theSnapshot != null && theSnapshot.getGridWidth() > theVisibleWidth && theHeight < Integer.MAX_VALUE ? 1 : 0 ) );
				}

				@Override
				public void drawComponent( TextGUIGraphics aGraphics, BoardComponent aComponent ) {
					// The whole area is cleared first, so cells skipped below and a missing
					// snapshot show as blanks.
					aGraphics.applyThemeStyle( aComponent.getThemeDefinition().getNormal() ).fill( EMPTY_CELL );
					final CheckerboardSnapshot<S> theSnapshot = _snapshot;
					if ( theSnapshot == null ) {
						return;
					}
					updateViewport( theSnapshot, aGraphics.getSize() );
					for ( int y = 0; y < _viewHeight; y++ ) {
						for ( int x = 0; x < _viewWidth; x++ ) {
							// The offset is zero or negative, so view column x shows grid column x
							// minus the offset; with offset -3, column 0 shows grid column 3. Long
							// arithmetic avoids int overflow.
							final long theSourceX = (long) x - getViewportOffsetX();
							final long theSourceY = (long) y - getViewportOffsetY();
							if ( theSourceX < 0 || theSourceY < 0 || theSourceX >= theSnapshot.getGridWidth() || theSourceY >= theSnapshot.getGridHeight() ) {
								continue;
							}
							final CheckerboardSnapshot.Cell<S> theCell = theSnapshot.atPosition( (int) theSourceX, (int) theSourceY );
							if ( theCell == null || !theCell.isVisible() ) {
								continue;
							}
							final TextCharacter theCharacter = Objects.requireNonNull( _spriteFactory.create( theCell.status(), TuiCheckerboardViewer.this ), "The sprite factory must not return null." );
							// Each cell owns exactly one terminal column, so a double-width glyph
							// would spill into its neighbour.
							if ( theCharacter.isDoubleWidth() ) {
								throw new IllegalArgumentException( "The sprite factory must return a single-column glyph." );
							}
							aGraphics.setCharacter( x, y, theCharacter );
						}
					}

					// Scroll bars are drawn beside the visible area when the
					// grid overflows it and there is room left for them.
					if ( _isHorizontalOverflow && _viewWidth > 0 && _viewHeight < aGraphics.getSize().getRows() ) {
						drawScrollBar( _horizontal, aGraphics, new TerminalPosition( 0, _viewHeight ), new TerminalSize( _viewWidth, 1 ), theSnapshot.getGridWidth(), _viewWidth, getViewportOffsetX() );
					}
					if ( _isVerticalOverflow && _viewHeight > 0 && _viewWidth < aGraphics.getSize().getColumns() ) {
						drawScrollBar( _vertical, aGraphics, new TerminalPosition( _viewWidth, 0 ), new TerminalSize( 1, _viewHeight ), theSnapshot.getGridHeight(), _viewHeight, getViewportOffsetY() );
					}
				}
			};
		}

		@Override
		protected Result handleKeyStroke( KeyStroke aKeyStroke ) {
			if ( !isEnabled() ) {
				return Result.UNHANDLED;
			}
			if ( aKeyStroke instanceof MouseAction theMouse ) {
				return handleMouse( theMouse ) ? Result.HANDLED : super.handleKeyStroke( aKeyStroke );
			}
			if ( aKeyStroke.isAltDown() || aKeyStroke.isCtrlDown() || aKeyStroke.isShiftDown() ) {
				return super.handleKeyStroke( aKeyStroke );
			}
			switch ( aKeyStroke.getKeyType() ) {
			// The left arrow moves the offset toward zero, which shows earlier columns; scrollTo
			// clamps the result.
			case ArrowLeft -> scrollTo( getViewportOffsetX() + 1L, getViewportOffsetY() );
			case ArrowRight -> scrollTo( getViewportOffsetX() - 1L, getViewportOffsetY() );
			case ArrowUp -> scrollTo( getViewportOffsetX(), getViewportOffsetY() + 1L );
			case ArrowDown -> scrollTo( getViewportOffsetX(), getViewportOffsetY() - 1L );
			// The page step is at least one row, so paging still moves when the view height is
			// zero.
			case PageUp -> scrollTo( getViewportOffsetX(), (long) getViewportOffsetY() + Math.max( 1, _viewHeight ) );
			case PageDown -> scrollTo( getViewportOffsetX(), (long) getViewportOffsetY() - Math.max( 1, _viewHeight ) );
			case Home -> scrollTo( 0, 0 );
			// Long.MIN_VALUE is clamped by scrollTo to the most negative offset allowed, which
			// shows the last rows and columns.
			case End -> scrollTo( Long.MIN_VALUE, Long.MIN_VALUE );
			default -> {
				return super.handleKeyStroke( aKeyStroke );
			}
			}
			return Result.HANDLED;
		}

		private void refresh() {
			if ( _isRefreshPending.compareAndSet( false, true ) ) {
				runOnGUIThreadIfExistsOtherwiseRunDirect( () -> {
					// The flag is cleared before invalidate, so a refresh that arrives during the
					// redraw queues another one.
					_isRefreshPending.set( false );
					invalidate();
				} );
			}
		}

		private TerminalSize toViewportSize( CheckerboardSnapshot<S> aSnapshot ) {
			// An explicit viewport size wins; otherwise the full grid is used, at least one cell
			// per axis, or a fixed default when no snapshot exists.
			return new TerminalSize( getViewportWidth() > 0 ? getViewportWidth() : ( aSnapshot != null ? Math.max( 1, aSnapshot.getGridWidth() ) : DEFAULT_VIEWPORT_WIDTH ), getViewportHeight() > 0 ? getViewportHeight() : ( aSnapshot != null ? Math.max( 1, aSnapshot.getGridHeight() ) : DEFAULT_VIEWPORT_HEIGHT ) );
		}

		private void updateViewport( CheckerboardSnapshot<S> aSnapshot, TerminalSize aAvailable ) {
			final TerminalSize theViewport = toViewportSize( aSnapshot );
			_isHorizontalOverflow = false;
			_isVerticalOverflow = false;
			boolean isChanged;
			// A bar on one axis takes a row or column from the other, which can cause overflow
			// there too. Example: 10x5 available, grid 10x6. Pass one gives view 10x5 and vertical
			// overflow. Pass two gives width 9 and horizontal overflow. Pass three gives 9x4 with
			// nothing changed. Flags only switch from false to true, so at most three passes run.
			do {
				_viewWidth = Math.min( theViewport.getColumns(), Math.max( 0, aAvailable.getColumns() - ( _isVerticalOverflow ? 1 : 0 ) ) );
				_viewHeight = Math.min( theViewport.getRows(), Math.max( 0, aAvailable.getRows() - ( _isHorizontalOverflow ? 1 : 0 ) ) );
				final boolean isHorizontal = aSnapshot.getGridWidth() > _viewWidth;
				final boolean isVertical = aSnapshot.getGridHeight() > _viewHeight;
				isChanged = isHorizontal != _isHorizontalOverflow || isVertical != _isVerticalOverflow;
				_isHorizontalOverflow = isHorizontal;
				_isVerticalOverflow = isVertical;
			} while ( isChanged );
			// If the offset is still the one the user navigated to, it is clamped again against
			// the new view size. Otherwise it was set from outside, so it is left as is and no
			// longer tracked.
			if ( _navigationOffset != null && _navigationOffset.getColumn() == getViewportOffsetX() && _navigationOffset.getRow() == getViewportOffsetY() ) {
				scrollTo( getViewportOffsetX(), getViewportOffsetY() );
			}
			else {
				_navigationOffset = null;
			}
		}

		private void drawScrollBar( ScrollBar aScrollBar, TextGUIGraphics aGraphics, TerminalPosition aPosition, TerminalSize aSize, int aContentSize, int aViewSize, int aOffset ) {
			// Attaching the bar to this component's parent before drawing lets it be rendered
			// although it is never added to a container.
			aScrollBar.onAdded( getParent() );
			aScrollBar.setSize( aSize );
			// The non-positive offset is negated into a scroll position and passed through
			// ScrollRange.clamp for the content and view sizes.
			aScrollBar.setViewSize( aViewSize ).setScrollMaximum( aContentSize ).setScrollPosition( new ScrollRange( aContentSize, aViewSize ).clamp( -(long) aOffset ) ).draw( aGraphics.newTextGraphics( aPosition, aSize ) );
		}

		private void scrollTo( long aX, long aY ) {
			final CheckerboardSnapshot<S> theSnapshot = _snapshot;
			if ( theSnapshot != null ) {
				// Each axis is clamped to the range from minus the overflow (grid size less view
				// size, never below zero) up to zero. Example: grid width 30, view width 20,
				// requested -50 gives -10.
				setViewportOffset( (int) Math.min( 0, Math.max( -(long) Math.max( 0, theSnapshot.getGridWidth() - _viewWidth ), aX ) ), (int) Math.min( 0, Math.max( -(long) Math.max( 0, theSnapshot.getGridHeight() - _viewHeight ), aY ) ) );
				_navigationOffset = new TerminalPosition( getViewportOffsetX(), getViewportOffsetY() );
			}
		}

		private boolean handleMouse( MouseAction aMouse ) {
			// Mouse positions arrive in global terminal coordinates and are made relative to this
			// component.
			final TerminalPosition thePosition = aMouse.getPosition().withRelative( -getGlobalPosition().getColumn(), -getGlobalPosition().getRow() );
			// A release ends any drag before the bounds check, so a release outside the component
			// still stops it. It counts as handled only if a drag was active.
			if ( aMouse.getActionType() == MouseActionType.CLICK_RELEASE ) {
				final boolean isDragging = _dragDirection != null;
				_dragDirection = null;
				return isDragging;
			}
			if ( thePosition.getColumn() < 0 || thePosition.getRow() < 0 || thePosition.getColumn() >= getSize().getColumns() || thePosition.getRow() >= getSize().getRows() ) {
				return false;
			}
			if ( aMouse.getActionType() == MouseActionType.SCROLL_UP || aMouse.getActionType() == MouseActionType.SCROLL_DOWN ) {
				// Scrolling down makes the offset more negative, which reveals later rows. The
				// vertical axis wins whenever the grid overflows vertically.
				final int theDelta = aMouse.getActionType() == MouseActionType.SCROLL_DOWN ? -MOUSE_WHEEL_STEP : MOUSE_WHEEL_STEP;
				if ( _isVerticalOverflow ) {
					scrollTo( getViewportOffsetX(), (long) getViewportOffsetY() + theDelta );
				}
				else {
					scrollTo( (long) getViewportOffsetX() + theDelta, getViewportOffsetY() );
				}
				return true;
			}
			if ( aMouse.getActionType() == MouseActionType.CLICK_DOWN ) {
				// A press counts as a drag start only on the bar column next to the visible rows,
				// or on the bar row under the visible columns.
				_dragDirection = _isVerticalOverflow && thePosition.getColumn() == _viewWidth && thePosition.getRow() < _viewHeight ? Direction.VERTICAL : _isHorizontalOverflow && thePosition.getRow() == _viewHeight && thePosition.getColumn() < _viewWidth ? Direction.HORIZONTAL : null;
				if ( _dragDirection != null && getBasePane() != null ) {
					takeFocus();
				}
			}
			if ( _dragDirection != null && ( aMouse.getActionType() == MouseActionType.CLICK_DOWN || aMouse.getActionType() == MouseActionType.DRAG ) && _snapshot != null ) {
				if ( _dragDirection == Direction.VERTICAL ) {
					// The pointer's row along the bar is mapped to a scroll position through
					// ScrollRange, then negated back into the non-positive offset that scrollTo
					// expects.
					scrollTo( getViewportOffsetX(), -new ScrollRange( _snapshot.getGridHeight(), _viewHeight ).toOffset( thePosition.getRow(), -(long) getViewportOffsetY() ) );
				}
				else {
					scrollTo( -new ScrollRange( _snapshot.getGridWidth(), _viewWidth ).toOffset( thePosition.getColumn(), -(long) getViewportOffsetX() ), getViewportOffsetY() );
				}
				return true;
			}
			return false;
		}
	}
}
