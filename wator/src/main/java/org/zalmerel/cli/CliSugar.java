package org.zalmerel.cli;

import org.zalmerel.cli.TermGroup.Rule;

/**
 * Builds argument syntaxes. Arguments are not positional: each operand finds its arguments anywhere in
 * the command line.
 */
public final class CliSugar {

	/**
	 * No instances; only static builders.
	 */
	private CliSugar() {
	}

	/** Exactly one of the alternatives must take every argument. */
	public static Term cases( Term... aAlternatives ) {
		// ArgsParser tries cases one by one only for a cases group at the root; elsewhere it is
		// rendered as a choice.
		return new TermGroup( Rule.CASES, aAlternatives );
	}

	/** All of the terms are needed. */
	public static Term and( Term... aTerms ) {
		return new TermGroup( Rule.AND, aTerms );
	}

	/** Exactly one of the terms is needed. */
	public static Term xor( Term... aTerms ) {
		return new TermGroup( Rule.XOR, aTerms );
	}

	/** Any of the terms may be given. */
	public static Term optional( Term... aTerms ) {
		return new TermGroup( Rule.OPTIONAL, aTerms );
	}

	/** Creates the "--config FILE" option. */
	public static ConfigurationOption configurationOption() {
		return new ConfigurationOption();
	}

	/** Creates the "--verbose" ("-v") flag. */
	public static Flag verboseFlag() {
		// The alias equals the long option, so configuration files use the same name.
		return new Flag( "verbose", 'v', "verbose", "Print more details." );
	}

	/** Creates the "--quiet" flag. */
	public static Flag quietFlag( boolean hasShortOption ) {
		// ArgsParser uses the first operand with a token, so "-q" is given only where no other
		// operand claims it.
		return new Flag( "quiet", hasShortOption ? 'q' : null, "quiet", "Print only results and errors." );
	}

	/** Creates the "--debug" flag. */
	public static Flag debugFlag() {
		return new Flag( "debug", null, "debug", "Print the stack trace of a failure." );
	}

	/** Creates the "--version" flag. */
	public static Flag versionFlag() {
		return new Flag( "version", null, "version", "Print the name and version." );
	}

	/** Creates the "--help" ("-h") flag. */
	public static Flag helpFlag() {
		return new Flag( "help", 'h', "help", "Print this help." );
	}

	/** Creates the "--sysinfo" flag. */
	public static Flag sysInfoFlag() {
		return new Flag( "sysinfo", null, "sysinfo", "Print facts about Java and the system." );
	}

	/** Creates the "--init" flag. */
	public static InitFlag initFlag() {
		return new InitFlag();
	}
}
