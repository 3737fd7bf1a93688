package org.zalmerel.exception;

/** An unchecked exception for an I/O failure where a checked one cannot be thrown. */
public class IORuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Creates the exception. */
	public IORuntimeException( String aMessage, Throwable aCause ) {
		// The cause keeps the original I/O failure and its stack trace.
		super( aMessage, aCause );
	}
}
