package org.zalmerel.archetype;

import java.io.PrintStream;

import org.zalmerel.cli.CliExecutionContext;

/**
 * Prints a command's messages and results and creates its progress.
 */
public final class CliReporter {

	private final CliExecutionContext _context;
	private final boolean _isQuiet;
	/**
	 * The length of the longest header line since the last rule; 0 means no header is open.
	 */
	private int _headerWidth;

	CliReporter( CliExecutionContext aContext, boolean isQuiet ) {
		_context = aContext;
		_isQuiet = isQuiet;
	}

	/**
	 * Null lines are skipped. The rule grows to the longest line, so lines of 5 and 12 characters
	 * give 12 dashes.
	 */
	void printHeader( String... aLines ) {
		for ( String eLine : aLines ) {
			if ( eLine != null ) {
				out().println( eLine );
				_headerWidth = Math.max( _headerWidth, eLine.length() );
			}
		}
	}

	/**
	 * Closes a printed header with a rule, so that the output below stands
	 * apart from it; does nothing without a header.
	 */
	public void printTail() {
		if ( _headerWidth > 0 ) {
			out().println( "-".repeat( _headerWidth ) );
			// Reset so a second printTail prints nothing until a new header is printed.
			_headerWidth = 0;
		}
	}

	/**
	 * Prints an informational message unless quiet.
	 * 
	 * @param aMessage The message.
	 */
	public void info( String aMessage ) {
		if ( !_isQuiet ) {
			out().println( aMessage );
		}
	}

	/**
	 * Prints a result, also when quiet.
	 * 
	 * @param aMessage The result.
	 */
	public void result( String aMessage ) {
		out().println( aMessage );
	}

	/**
	 * Creates the progress of a task.
	 * 
	 * @param aMessage The task's message.
	 * @param aTotal The units of the task or -1 when unknown.
	 * 
	 * @return The progress.
	 */
	public CliProgress createProgress( String aMessage, long aTotal ) {
		return new CliProgress( _context, aMessage, aTotal );
	}

	private PrintStream out() {
		return _context.getStandardPrintStream();
	}
}
