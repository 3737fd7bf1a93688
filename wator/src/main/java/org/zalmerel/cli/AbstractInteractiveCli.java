package org.zalmerel.cli;

import java.util.Objects;
import java.util.concurrent.CancellationException;

import org.zalmerel.exception.ExceptionUtility;

/**
 * The base of interactive frontends: a {@link CliSession} the user edits and a {@link CliCommand} run
 * with its arguments on a background thread, one at a time.
 */
public abstract class AbstractInteractiveCli {

	private final ArgsParser _parser;
	private final CliCommand _command;
	private final String _title;
	private CliSession _session;
	// The command thread and the frontend's thread both read the run state.
	private volatile boolean _isRunning;
	private volatile boolean _isCancellationRequested;
	private volatile Thread _thread;

	/** Creates the frontend from its builder. */
	protected AbstractInteractiveCli( Builder<?> aBuilder ) {
		_parser = aBuilder._parser;
		_session = aBuilder._session;
		// A builder accepts a null command, but the frontend cannot be created with one.
		_command = Objects.requireNonNull( aBuilder._command );
		_title = aBuilder._title;
	}

	/** Begins the session, a fresh one unless the builder was given one. */
	public void beginSession() {
		// A session given to the builder is kept as it is.
		if ( _session == null ) {
			_session = new CliSession( _parser, new String[0] );
		}
	}

	/** Returns the session. */
	public CliSession getSession() {
		return _session;
	}

	/** Returns the parser. */
	public ArgsParser getArgsParser() {
		return _parser;
	}

	/** Returns the title given to the builder. */
	public String getConfiguredTitle() {
		return _title;
	}

	/** Runs the frontend. */
	public abstract void run();

	/** Returns whether a command runs. */
	public boolean isRunning() {
		return _isRunning;
	}

	/** Returns whether cancelling the running or last command was requested. */
	public boolean isCancellationRequested() {
		return _isCancellationRequested;
	}

	/** Requests the running command to stop and interrupts its thread. */
	public void cancelCommand() {
		// The volatile field is read once, so the null check and the interrupt use the same
		// thread.
		final Thread theThread = _thread;
		if ( _isRunning && theThread != null ) {
			_isCancellationRequested = true;
			theThread.interrupt();
		}
	}

	/**
	 * Probes the session and, when its arguments fit, runs the command with them on a background
	 * thread. Throws IllegalStateException when a command is running.
	 */
	protected ArgsProbe startCommand( CliExecutionContext aContext ) {
		// Only one command runs at a time.
		if ( _isRunning ) {
			throw new IllegalStateException( "A command is already running." );
		}
		final ArgsProbe theProbe = _session.probe();
		if ( theProbe.isExecutable() ) {
			// A new command starts without the cancellation requested for the one before it.
			_isCancellationRequested = false;
			// The flag is set before the thread starts, so it is already true when this method
			// returns.
			_isRunning = true;
			onCommandStarting();
			_thread = new Thread( () -> {
				try {
					_command.execute( theProbe.getArgs(), aContext );
				}
				catch ( Exception e ) {
					// A failure caused by the requested cancellation is not reported as a failure.
					if ( !isCancellation( e ) ) {
						onCommandFailure( e );
					}
				}
				finally {
					// Runs on every outcome, including errors that are not caught here, so the
					// running state always ends.
					onCommandFinished( aContext );
				}
			}, "cli-command" );
			// A command left running must not keep the application alive after its window closed.
			_thread.setDaemon( true );
			_thread.start();
		}
		// Returned even when nothing started, so the caller can show what is wrong with the
		// arguments.
		return theProbe;
	}

	/** Called before the command starts, on the caller's thread. */
	protected void onCommandStarting() {
	}

	/** Called on the command's thread when it failed other than by the requested cancellation. */
	protected void onCommandFailure( Exception aException ) {
	}

	/** Called when the command ended; an override may defer this call, which ends {@link #isRunning()}. */
	protected void onCommandFinished( CliExecutionContext aContext ) {
		_isRunning = false;
	}

	/** Returns a readable message for a failure. */
	protected String toFailureMessage( Exception aException ) {
		return ExceptionUtility.toMessage( aException );
	}

	private boolean isCancellation( Exception aException ) {
		// A command may wrap the interruption, so the causes count as well.
		for ( Throwable eCause = aException; _isCancellationRequested && eCause != null; eCause = eCause.getCause() ) {
			if ( eCause instanceof InterruptedException || eCause instanceof CancellationException ) {
				return true;
			}
		}
		return false;
	}

	/** The base of the frontends' builders. */
	public abstract static class Builder<B extends Builder<B>> {

		private final ArgsParser _parser;
		private final CliSession _session;
		private final CliCommand _command;
		private String _title;

		/** Creates a builder for a fresh session. */
		protected Builder( ArgsParser aParser, CliCommand aCommand ) {
			_parser = Objects.requireNonNull( aParser );
			// A null session makes beginSession create a fresh one.
			_session = null;
			_command = aCommand;
		}

		/** Creates a builder over an existing session. */
		protected Builder( CliSession aSession, CliCommand aCommand ) {
			// The parser comes from the session, so the two always match.
			_parser = aSession.getArgsParser();
			_session = aSession;
			_command = aCommand;
		}

		/** Sets the title. */
		public B withTitle( String aTitle ) {
			_title = aTitle;
			return self();
		}

		/** Returns this builder. */
		protected abstract B self();
	}
}
