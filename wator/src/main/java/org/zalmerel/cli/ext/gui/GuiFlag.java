package org.zalmerel.cli.ext.gui;

import org.zalmerel.cli.Flag;

/** The "--gui" flag that runs a program in a window. Interactive frontends do not offer it. */
public class GuiFlag extends Flag {

	/** Creates the flag. */
	public GuiFlag() {
		super( "gui", null, "gui", "Run in a window." );
	}

	/** {@inheritDoc} */
	@Override
	public boolean isVisible() {
		// Hidden, so an interactive session does not offer a window.
		return false;
	}
}
