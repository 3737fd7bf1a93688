package org.zalmerel.cli;

/** An operation given as a bare word, e.g. "run". */
public class Operation extends AbstractOperand<Boolean> {

	/** Creates an operation from its word, also its alias, and its description. */
	public Operation( String aName, String aDescription ) {
		// The word doubles as the alias; the null leaves that slot of the operand unset.
		super( aName, null, aName, Boolean.class, aDescription );
	}

	@Override
	String[] toTokens( SyntaxMetrics aMetrics ) {
		// An operation is written bare, without any option prefix.
		return new String[] { _name };
	}

	@Override
	boolean hasValue() {
		return false;
	}

	@Override
	Boolean toValue( String aText ) {
		// Being present is the whole value, so the text is ignored.
		return Boolean.TRUE;
	}
}
