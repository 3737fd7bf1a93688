package org.zalmerel.cli;

/** The outcome of parsing arguments without failing. */
public final class ArgsProbe {

	private final String[] _args;
	private final Exception _exception;

	ArgsProbe( String[] aArgs, Exception aException ) {
		// Copied, so later changes to the caller's array do not change the probe.
		_args = aArgs.clone();
		_exception = aException;
	}

	/** Returns whether the arguments fit the syntax. */
	public boolean isExecutable() {
		return _exception == null;
	}

	/** Returns what is wrong with the arguments. */
	public Exception getException() {
		return _exception;
	}

	/** Returns the probed arguments. */
	public String[] getArgs() {
		// A copy, so callers cannot change the probed arguments.
		return _args.clone();
	}
}
