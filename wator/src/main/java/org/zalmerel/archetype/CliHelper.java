package org.zalmerel.archetype;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.cli.Operand;
import org.zalmerel.cli.Term;
import org.zalmerel.exception.ExceptionUtility;
import org.zalmerel.exception.MessageLocalizer;
import org.zalmerel.properties.ext.application.ApplicationProperties;

/**
 * What a command gets from its application: the properties, the localized
 * messages and the reporter, over the parsed arguments of one execution.
 */
public final class CliHelper {

	/**
	 * Bytes in one MiB. Dividing by it truncates, e.g. 1572863 bytes give 1 MiB.
	 */
	private static final long MEBIBYTE = 1024 * 1024;

	private final Builder<?> _builder;
	private final ArgsParser _parser;
	private final CliExecutionContext _context;
	private final CliReporter _reporter;
	private ApplicationProperties _properties;

	private CliHelper( Builder<?> aBuilder, ArgsParser aParser, CliExecutionContext aContext ) {
		_builder = aBuilder;
		_parser = aParser;
		_context = aContext;
		// The reporter is made last, since isQuiet reads the parser assigned above.
		_reporter = new CliReporter( aContext, isQuiet() );
	}

	/**
	 * Creates a builder for a console application.
	 * 
	 * @return The builder.
	 */
	public static Builder<?> builder() {
		return new Builder<>();
	}

	/**
	 * Returns the application's properties, reading the configuration file on
	 * first use.
	 * 
	 * @return The properties.
	 */
	public ApplicationProperties getApplicationProperties() {
		// Read lazily, so that --help or --version never fail on a broken configuration file.
		if ( _properties == null ) {
			final File theFile = toConfigurationFile();
			// A file given by --config is used even when it does not exist yet. The default file
			// is used only when present, else null is passed.
			_properties = new ApplicationProperties( isEnabled( "config" ) || theFile.exists() ? theFile : null );
		}
		return _properties;
	}

	/**
	 * Returns the message for the key from the message bundle, else the
	 * fallback, formatted with the arguments.
	 * 
	 * @param aKey The message's key.
	 * @param aFallback The message when bundle or key is missing.
	 * @param aArgs The arguments of the {@link MessageFormat} pattern.
	 * 
	 * @return The message.
	 */
	public String toLocalizedMessage( String aKey, String aFallback, Object... aArgs ) {
		final Class<?> theBundle = _builder._messageBundle;
		// The bundle's base name is the class's fully qualified name.
		final String thePattern = theBundle != null ? MessageLocalizer.toLocalizedMessage( theBundle, theBundle.getName(), aKey, aFallback, _parser.getLocale() ) : aFallback;
		// The fallback goes through MessageFormat as well, so in both a single quote must be
		// doubled to be shown.
		return new MessageFormat( thePattern, _parser.getLocale() ).format( aArgs );
	}

	/**
	 * Returns the reporter of the command's output.
	 * 
	 * @return The reporter.
	 */
	public CliReporter getCliReporter() {
		return _reporter;
	}

	/**
	 * Returns whether only results and errors are to be printed.
	 * 
	 * @return True with --quiet.
	 */
	public boolean isQuiet() {
		return isEnabled( "quiet" );
	}

	private boolean isEnabled( String aAlias ) {
		return toOperand( aAlias ) != null;
	}

	private Operand<?> toOperand( String aAlias ) {
		// The informational operands come from the application's syntax, so they are found by
		// their aliases.
		for ( Operand<?> eOperand : _parser.getOperands() ) {
			// The first enabled operand with the alias is returned.
			if ( eOperand.isEnabled() && aAlias.equals( eOperand.getAlias() ) ) {
				return eOperand;
			}
		}
		return null;
	}

	private File toConfigurationFile() {
		final Operand<?> theConfig = toOperand( "config" );
		// The cast expects the config option to hold a File.
		return theConfig != null ? (File) theConfig.getValue() : new File( _builder._filePath );
	}

	/**
	 * Help takes precedence over version, version over sysinfo and sysinfo over init; the command
	 * runs only when none of them is set.
	 */
	private void execute( CliHelperCommand aCommand ) throws Exception {
		final PrintStream theOut = _context.getStandardPrintStream();
		// The header appears only with --verbose and without --quiet.
		if ( isEnabled( "verbose" ) && !isQuiet() ) {
			_reporter.printHeader( _builder._title, _builder._description, _builder._copyright, _builder._license );
		}
		if ( isEnabled( "help" ) ) {
			theOut.println( _builder._title + ": " + _builder._description );
			theOut.println( _parser.toUsage( _builder._name ) );
		}
		else if ( isEnabled( "version" ) ) {
			// The runnable jar records the build's version; classes run outside it have none to tell.
			final String theVersion = CliHelper.class.getPackage().getImplementationVersion();
			_reporter.printTail();
			if ( !isQuiet() ) {
				// In quiet mode only the bare version is printed, or nothing when there is none.
				theOut.println( theVersion != null ? _builder._name + " " + theVersion : _builder._name );
			}
			else if ( theVersion != null ) {
				theOut.println( theVersion );
			}
		}
		else if ( isEnabled( "sysinfo" ) ) {
			final Runtime theRuntime = Runtime.getRuntime();
			theOut.println( "Java: " + System.getProperty( "java.version" ) + " (" + System.getProperty( "java.vendor" ) + ") in " + System.getProperty( "java.home" ) );
			theOut.println( "OS: " + System.getProperty( "os.name" ) + " " + System.getProperty( "os.arch" ) + " " + System.getProperty( "os.version" ) );
			theOut.println( "Processors: " + theRuntime.availableProcessors() );
			theOut.println( "Memory: " + theRuntime.totalMemory() / MEBIBYTE + " MiB of at most " + theRuntime.maxMemory() / MEBIBYTE + " MiB" );
			theOut.println( "Locale: " + Locale.getDefault() + ", charset: " + Charset.defaultCharset() );
		}
		else if ( isEnabled( "init" ) ) {
			final File theFile = toConfigurationFile();
			// An existing configuration holds the user's settings, which the template must not
			// replace.
			if ( theFile.exists() ) {
				throw new IllegalStateException( "The file <" + theFile + "> already exists." );
			}
			// Without a leading "/", the template is looked up in the package of the resource
			// class; a missing template fails with this message.
			try ( InputStream theTemplate = Objects.requireNonNull( _builder._resourceClass.getResourceAsStream( _builder._filePath ), "No template <" + _builder._filePath + "> found." ) ) {
				// Without copy options, Files.copy throws FileAlreadyExistsException if the file
				// has appeared since the check above.
				Files.copy( theTemplate, theFile.toPath() );
			}
			_reporter.result( "Wrote the configuration file <" + theFile + ">." );
		}
		else {
			aCommand.execute( this );
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// BUILDER:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Configures an application and runs its command.
	 *
	 * @param <B> The type of the builder.
	 */
	public static class Builder<B extends Builder<B>> {

		/**
		 * Without withArgs, the command parses an empty argument list.
		 */
		String[] _args = {};
		Term _syntax;
		String _name;
		String _title;
		String _description;
		String _copyright;
		String _license;
		Class<?> _resourceClass;
		Class<?> _messageBundle;
		String _filePath;

		Builder() {
		}

		/**
		 * Sets the command line arguments.
		 * 
		 * @param aArgs The arguments.
		 * 
		 * @return This builder.
		 */
		public B withArgs( String[] aArgs ) {
			_args = aArgs;
			return self();
		}

		/**
		 * Sets the syntax the arguments are parsed with.
		 * 
		 * @param aSyntax The root of the syntax.
		 * 
		 * @return This builder.
		 */
		public B withArgsSyntax( Term aSyntax ) {
			_syntax = aSyntax;
			return self();
		}

		/**
		 * Sets the name of the command.
		 * 
		 * @param aName The name.
		 * 
		 * @return This builder.
		 */
		public B withName( String aName ) {
			_name = aName;
			return self();
		}

		/**
		 * Sets the title.
		 * 
		 * @param aTitle The title.
		 * 
		 * @return This builder.
		 */
		public B withTitle( String aTitle ) {
			_title = aTitle;
			return self();
		}

		/**
		 * Sets the description.
		 * 
		 * @param aDescription The description.
		 * 
		 * @return This builder.
		 */
		public B withDescription( String aDescription ) {
			_description = aDescription;
			return self();
		}

		/**
		 * Sets the copyright note.
		 * 
		 * @param aCopyright The copyright note.
		 * 
		 * @return This builder.
		 */
		public B withCopyright( String aCopyright ) {
			_copyright = aCopyright;
			return self();
		}

		/**
		 * Sets the license note.
		 * 
		 * @param aLicense The license note.
		 * 
		 * @return This builder.
		 */
		public B withLicense( String aLicense ) {
			_license = aLicense;
			return self();
		}

		/**
		 * Sets the class next to which the configuration template is found.
		 * 
		 * @param aResourceClass The class.
		 * 
		 * @return This builder.
		 */
		public B withResourceClass( Class<?> aResourceClass ) {
			_resourceClass = aResourceClass;
			return self();
		}

		/**
		 * Sets the class whose name is the base name of the message bundle.
		 * 
		 * @param aBundleClass The class.
		 * 
		 * @return This builder.
		 */
		public B withMessageBundle( Class<?> aBundleClass ) {
			_messageBundle = aBundleClass;
			return self();
		}

		/**
		 * Sets the name of the configuration file in the working directory,
		 * which is also the name of its template.
		 * 
		 * @param aFilePath The file name.
		 * 
		 * @return This builder.
		 */
		public B withFilePath( String aFilePath ) {
			_filePath = aFilePath;
			return self();
		}

		/**
		 * Runs the command in the console. A failure is printed to standard
		 * error and leaves this method unchecked, so that the caller's cleanup
		 * runs and the process ends non-zero without printing it again.
		 * 
		 * @param aCommand The command.
		 */
		public void run( CliHelperCommand aCommand ) {
			try {
				execute( _args, new ConsoleContext(), aCommand, true );
			}
			catch ( Exception e ) {
				// Checked exceptions are wrapped, so run needs no throws clause.
				final RuntimeException theFailure = e instanceof RuntimeException theRuntime ? theRuntime : new IllegalStateException( e );
				// The previous handler still gets every other uncaught exception; only this
				// failure, already printed, is skipped.
				final Thread.UncaughtExceptionHandler theHandler = Thread.currentThread().getUncaughtExceptionHandler();
				Thread.currentThread().setUncaughtExceptionHandler( ( aThread, aException ) -> {
					if ( aException != theFailure ) {
						theHandler.uncaughtException( aThread, aException );
					}
				} );
				throw theFailure;
			}
		}

		/**
		 * Parses the arguments and then runs the command through a new helper. Any failure is
		 * optionally printed and then rethrown unchanged.
		 */
		void execute( String[] aArgs, CliExecutionContext aContext, CliHelperCommand aCommand, boolean isPrintingFailure ) throws Exception {
			final ArgsParser theParser = new ArgsParser( _syntax );
			CliHelper theHelper = null;
			try {
				theParser.parse( aArgs );
				theHelper = new CliHelper( this, theParser, aContext );
				theHelper.execute( aCommand );
			}
			catch ( Exception e ) {
				if ( isPrintingFailure ) {
					aContext.getErrorPrintStream().println( ExceptionUtility.toMessage( e ) );
				}
				// A failure while parsing happens before the helper exists, so it never gets a
				// stack trace, even with --debug.
				if ( theHelper != null && theHelper.isEnabled( "debug" ) ) {
					e.printStackTrace( aContext.getErrorPrintStream() );
				}
				throw e;
			}
		}

		/**
		 * Drops every equal argument, e.g. {"--gui", "run", "--gui"} without "--gui" gives
		 * {"run"}.
		 */
		String[] toArgsWithout( String aArg ) {
			return Arrays.stream( _args ).filter( eArg -> !eArg.equals( aArg ) ).toArray( String[]::new );
		}

		@SuppressWarnings("unchecked")
		private B self() {
			return (B) this;
		}
	}

	private static class ConsoleContext implements CliExecutionContext {

		@Override
		public PrintStream getStandardPrintStream() {
			return System.out;
		}

		@Override
		public PrintStream getErrorPrintStream() {
			return System.err;
		}

		@Override
		public void log( String aMessage ) {
			System.out.println( aMessage );
		}

		@Override
		public void reportProgress( String aMessage, float aProgress ) {
			// The console board is redrawn every generation, so progress lines would only break it
			// apart.
		}

		@Override
		public boolean isCancellationRequested() {
			// Nothing in the console requests cancellation, so this is always false.
			return false;
		}
	}
}
