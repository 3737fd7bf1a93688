package org.zalmerel.cli;

import java.io.File;

/** An option naming a directory, for which frontends offer a directory dialog. */
public class DirectoryOption extends AbstractOperand<File> {

	/** Creates an option from its long option without prefix, its alias and its description. */
	public DirectoryOption( String aLongOption, String aAlias, String aDescription ) {
		super( aLongOption, null, aAlias, File.class, aDescription );
	}

	@Override
	File toValue( String aText ) {
		// The path is not checked here to exist or to be a directory.
		return new File( aText );
	}
}
