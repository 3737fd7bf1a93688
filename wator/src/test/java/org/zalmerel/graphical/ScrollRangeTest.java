/*
 * Checks that ScrollRange keeps offsets between 0 and the first argument minus the second, 30 for
 * 50 and 20, and maps track positions onto offsets in that range.
 */
package org.zalmerel.graphical;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScrollRangeTest {

	@Test
	void clampsToTheScrollableRange() {
		final ScrollRange theRange = new ScrollRange( 50, 20 );
		// Below zero clamps to 0 and Long.MAX_VALUE to 30.
		assertEquals( List.of( 0, 7, 30 ), List.of( theRange.clamp( -5 ), theRange.clamp( 7 ), theRange.clamp( Long.MAX_VALUE ) ) );
		// When the first argument is smaller than the second, 0 is the only offset.
		assertEquals( 0, new ScrollRange( 10, 20 ).clamp( 5 ) );
	}

	@Test
	void mapsTheTrackOntoTheRange() {
		final ScrollRange theRange = new ScrollRange( 50, 20 );
		// Positions 0, 10 and 19 give 0, 16 and 30, and 25 past the end stays at 30.
		assertEquals( List.of( 0L, 16L, 30L, 30L ), List.of( theRange.toOffset( 0, 9 ), theRange.toOffset( 10, 9 ), theRange.toOffset( 19, 9 ), theRange.toOffset( 25, 9 ) ) );
		// Nothing to scroll or a track of one cell keep the current position within the range.
		assertEquals( List.of( 0L, 12L ), List.of( new ScrollRange( 10, 20 ).toOffset( 5, 3 ), new ScrollRange( 50, 1 ).toOffset( 0, 12 ) ) );
	}
}
