package org.zalmerel.cli;

import java.io.PrintStream;

/** Where a running command writes its output and progress, and how it learns that it is to stop. */
public interface CliExecutionContext {

	/** Returns the stream for regular output. */
	PrintStream getStandardPrintStream();

	/** Returns the stream for errors. */
	PrintStream getErrorPrintStream();

	/** Writes a message line. */
	void log( String aMessage );

	/** Reports progress. */
	void reportProgress( String aMessage, float aProgress );

	/** Returns whether the command is asked to stop. */
	boolean isCancellationRequested();
}
