package org.zalmerel.cli;

import java.io.File;

/** The "--config FILE" option naming the configuration file. */
public class ConfigurationOption extends AbstractOperand<File> {

	/** Creates the option. */
	public ConfigurationOption() {
		super( "config", null, "config", File.class, "The configuration file to read the options from." );
	}

	@Override
	File toValue( String aText ) {
		// The path is not checked here; a relative path stays relative to the working directory.
		return new File( aText );
	}
}
