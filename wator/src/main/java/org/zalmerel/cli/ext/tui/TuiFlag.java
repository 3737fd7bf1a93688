package org.zalmerel.cli.ext.tui;

import org.zalmerel.cli.Flag;

/** The "--tui" flag that runs a program in the terminal. Interactive frontends do not offer it. */
public class TuiFlag extends Flag {

	/** Creates the flag. */
	public TuiFlag() {
		super( "tui", null, "tui", "Run in the terminal." );
	}

	/** {@inheritDoc} */
	@Override
	public boolean isVisible() {
		// Hidden, so an interactive frontend does not list it as a choice.
		return false;
	}
}
