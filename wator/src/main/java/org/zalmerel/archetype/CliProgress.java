package org.zalmerel.archetype;

import org.zalmerel.cli.CliExecutionContext;

/**
 * The progress of a task, reported to the execution context of the command.
 */
public final class CliProgress implements AutoCloseable {

	private final CliExecutionContext _context;
	private final String _message;
	private final long _total;

	CliProgress( CliExecutionContext aContext, String aMessage, long aTotal ) {
		_context = aContext;
		_message = aMessage;
		_total = aTotal;
	}

	/**
	 * Reports the start of the task.
	 */
	public void begin() {
		update( 0 );
	}

	/**
	 * Reports the units of the task done so far.
	 * 
	 * @param aCount The units done.
	 */
	public void update( long aCount ) {
		// Without a known total there is no fraction to show, so the message tells the count
		// instead, e.g. "Generations: 12".
		if ( _total < 0 ) {
			_context.reportProgress( _message + ": " + aCount, -1 );
		}
		else {
			// A total of 0 counts as done instead of dividing by zero. The cast keeps the
			// fraction, so 3 of 12 units gives 0.25 rather than integer 0.
			_context.reportProgress( _message, _total == 0 ? 1 : (float) aCount / _total );
		}
	}

	/**
	 * Reports the end of the task.
	 */
	public void complete() {
		_context.reportProgress( _message, 1 );
	}

	/**
	 * Ends the scope of the progress. A cancelled or failed task leaves its
	 * last report standing, so that it shows where it stopped.
	 */
	@Override
	public void close() {
	}
}
