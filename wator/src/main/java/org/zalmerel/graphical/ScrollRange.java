package org.zalmerel.graphical;

/**
 * The scroll positions of a view over a larger content: 0 shows the start,
 * the content size less the view size the end.
 */
public final class ScrollRange {

	private final int _viewSize;
	private final int _maximum;

	/** Creates the range of a view of aViewSize over a content of aContentSize. */
	public ScrollRange( int aContentSize, int aViewSize ) {
		_viewSize = aViewSize;
		// A content that fits the view cannot be scrolled.
		_maximum = Math.max( 0, aContentSize - aViewSize );
	}

	/** Returns the position within the range nearest to aPosition. */
	public int clamp( long aPosition ) {
		// Clamping happens on the long, so a far-off position cannot overflow before the cast.
		return (int) Math.max( 0, Math.min( _maximum, aPosition ) );
	}

	/**
	 * Maps a cell of a track as long as the view (a scroll bar) to a scroll
	 * position; aCurrent stays when there is nothing to scroll or one cell.
	 */
	public long toOffset( int aTrackPosition, long aCurrent ) {
		// A view of one cell would divide by zero below, so the current position is kept.
		if ( _maximum == 0 || _viewSize <= 1 ) {
			return clamp( aCurrent );
		}
		// Content 50 and view 20 map the cells 0..19 to 0..30.
		return clamp( Math.round( (double) aTrackPosition * _maximum / ( _viewSize - 1 ) ) );
	}
}
