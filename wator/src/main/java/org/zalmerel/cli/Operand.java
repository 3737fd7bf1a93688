package org.zalmerel.cli;

/**
 * A leaf of an argument syntax that takes arguments, such as an operation, a flag or an option with
 * its value.
 */
public interface Operand<T> extends Term {

	/** Returns the name of the operand in a configuration file. */
	String getAlias();

	/** Returns the type of the value. */
	Class<T> getType();

	/** Returns whether interactive frontends offer the operand. */
	boolean isVisible();

	/** Returns the description. */
	String getDescription( CliContext aContext );

	/** Returns whether the last parse matched the operand. */
	boolean isEnabled();

	/** Returns the value of the last parse. */
	T getValue();
}
