package org.zalmerel.cli;

/** An option with an integer value, e.g. "--width 30". */
public class IntOption extends AbstractOperand<Integer> {

	/** Creates an option from its long option without prefix, its alias and its description. */
	public IntOption( String aLongOption, String aAlias, String aDescription ) {
		super( aLongOption, null, aAlias, Integer.class, aDescription );
	}

	/** Sets the arguments filling the description's placeholders. */
	public IntOption withDescriptionArgument( Object... aArguments ) {
		// The arguments fill the placeholders {0}, {1} and so on of the description and are
		// rendered as text.
		_descriptionArguments = aArguments;
		return this;
	}

	@Override
	Integer toValue( String aText ) {
		// Text outside the int range, e.g. "3000000000", throws NumberFormatException and is
		// reported as not a number.
		return Integer.valueOf( aText );
	}
}
