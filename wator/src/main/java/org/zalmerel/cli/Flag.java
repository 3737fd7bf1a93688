package org.zalmerel.cli;

/** A boolean option without a value, e.g. "--verbose" or "-v". */
public class Flag extends AbstractOperand<Boolean> {

	/** Creates a flag from its long option, its short option or null, its alias and its description. */
	public Flag( String aLongOption, Character aShortOption, String aAlias, String aDescription ) {
		super( aLongOption, aShortOption, aAlias, Boolean.class, aDescription );
	}

	@Override
	boolean hasValue() {
		// Without a value, the argument after the flag is never taken as its value.
		return false;
	}

	@Override
	Boolean toValue( String aText ) {
		// The text is null for a flag, and the value is always TRUE.
		return Boolean.TRUE;
	}
}
