package org.zalmerel.properties.ext.application;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Function;

import org.zalmerel.cli.Operand;
import org.zalmerel.exception.IORuntimeException;

/**
 * The settings of an application: the command line wins over the
 * configuration file, the file over the defaults.
 */
public final class ApplicationProperties {

	private final Properties _properties = new Properties();
	private final File _file;

	/**
	 * Reads the configuration file.
	 * 
	 * @param aFile The configuration file or null for none.
	 * 
	 * @throws IORuntimeException when the file cannot be read.
	 */
	public ApplicationProperties( File aFile ) {
		_file = aFile;
		// Without a file, every lookup yields the command line or the default.
		if ( aFile != null ) {
			// A reader from Files.newBufferedReader decodes UTF-8, while Properties.load on a byte
			// stream would read ISO-8859-1.
			try ( Reader theReader = Files.newBufferedReader( aFile.toPath() ) ) {
				_properties.load( theReader );
			}
			catch ( IOException e ) {
				throw new IORuntimeException( "Cannot read the configuration file <" + aFile + ">.", e );
			}
		}
	}

	/**
	 * Returns the operand's value, else the file's property under the
	 * operand's alias, else the default.
	 * 
	 * @param aOperand The operand.
	 * @param aDefault The default.
	 * 
	 * @return The value.
	 */
	public int getIntOr( Operand<Integer> aOperand, int aDefault ) {
		// An operand given on the command line wins even when the file sets the same alias.
		return aOperand.isEnabled() ? aOperand.getValue() : toProperty( aOperand, Integer::valueOf, aDefault );
	}

	/**
	 * Returns the operand's value, else the file's property under the
	 * operand's alias, else the default.
	 * 
	 * @param aOperand The operand.
	 * @param aDefault The default.
	 * 
	 * @return The value.
	 */
	public long getLongOr( Operand<Long> aOperand, long aDefault ) {
		return aOperand.isEnabled() ? aOperand.getValue() : toProperty( aOperand, Long::valueOf, aDefault );
	}

	private <T> T toProperty( Operand<T> aOperand, Function<String, T> aParser, T aDefault ) {
		// The key is the alias, so --fish-breed is read as fishBreed.
		final String theText = _properties.getProperty( aOperand.getAlias() );
		if ( theText == null ) {
			return aDefault;
		}
		try {
			// Properties keeps trailing blanks of a value, which a number must not fail on.
			return aParser.apply( theText.strip() );
		}
		catch ( NumberFormatException e ) {
			// Key and file are named so the message alone locates the bad value.
			throw new IllegalArgumentException( "The property <" + aOperand.getAlias() + "> in <" + _file + "> is not a number: " + theText );
		}
	}
}
