package org.zalmerel.cli;

/**
 * The "--init" flag: writes the configuration file, so frontends ask for a file to create rather than
 * one to open.
 */
public class InitFlag extends Flag {

	/** Creates the flag. */
	public InitFlag() {
		// No short option, so only "--init" selects it.
		super( "init", null, "init", "Write the configuration file with its defaults." );
	}
}
