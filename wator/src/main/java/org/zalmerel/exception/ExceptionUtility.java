package org.zalmerel.exception;

/** Turns exceptions into text for the user. */
public final class ExceptionUtility {

	private ExceptionUtility() {
	}

	/**
	 * Returns the first message found along the chain of causes, else the simple name of the
	 * exception's class.
	 */
	public static String toMessage( Throwable aThrowable ) {
		// A wrapper often has no message of its own, while its cause says what went wrong.
		for ( Throwable eCause = aThrowable; eCause != null; eCause = eCause.getCause() ) {
			// A blank message counts as none, so the search moves on to the cause.
			if ( eCause.getMessage() != null && !eCause.getMessage().isBlank() ) {
				return eCause.getMessage();
			}
		}
		// Without any message, the outermost class names the failure, not the cause's class.
		return aThrowable.getClass().getSimpleName();
	}
}
