package org.zalmerel.cli;

import java.util.Arrays;

/**
 * An option that may be repeated; its value holds every given value in order, e.g. "--name a --name
 * b". Interactive sessions edit one value a line.
 */
public class ArrayOperand extends AbstractOperand<String[]> {

	/** Creates an option from its long option without prefix, its alias and its description. */
	public ArrayOperand( String aLongOption, String aAlias, String aDescription ) {
		super( aLongOption, null, aAlias, String[].class, aDescription );
	}

	@Override
	boolean isRepeatable() {
		return true;
	}

	@Override
	String[] toValue( String aText ) {
		// Each occurrence appends, e.g. "--name a --name b" gives {"a"} and then {"a", "b"}; reset
		// clears the value, so a new parse starts from one element.
		final String[] theValues = getValue() != null ? Arrays.copyOf( getValue(), getValue().length + 1 ) : new String[1];
		theValues[theValues.length - 1] = aText;
		return theValues;
	}
}
