package org.zalmerel.cli;

/** An option with a long value, e.g. "--seed 42". */
public class LongOption extends AbstractOperand<Long> {

	/** Creates an option from its long option without prefix, its alias and its description. */
	public LongOption( String aLongOption, String aAlias, String aDescription ) {
		super( aLongOption, null, aAlias, Long.class, aDescription );
	}

	/** Sets the arguments filling the description's placeholders. */
	public LongOption withDescriptionArgument( Object... aArguments ) {
		// The arguments fill the placeholders {0}, {1} and so on of the description and are
		// rendered as text.
		_descriptionArguments = aArguments;
		return this;
	}

	@Override
	Long toValue( String aText ) {
		// A sign is accepted, e.g. "-7", but a suffix such as "42L" throws NumberFormatException.
		return Long.valueOf( aText );
	}
}
