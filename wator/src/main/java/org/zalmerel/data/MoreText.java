package org.zalmerel.data;

/** Marks that more text or choices follow. */
public enum MoreText {

	/** Placed after a text, for example on a button that opens a dialog. */
	MORE_TEXT_AFTER( '\u2026' );

	/**
	 * A single char, so it can be appended to any label.
	 */
	private final char _char;

	MoreText( char aChar ) {
		_char = aChar;
	}

	/** Returns the mark's character. */
	public char getChar() {
		return _char;
	}
}
