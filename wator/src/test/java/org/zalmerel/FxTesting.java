package org.zalmerel;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for all test classes and runs their work on
 * its thread.
 */
public final class FxTesting {

	private FxTesting() {
	}

	/** Starts the toolkit unless another test class already did. */
	public static void startToolkit() {
		try {
			// Platform.startup may run once per JVM; a second call throws, which the catch
			// absorbs.
			Platform.startup( () -> {} );
		}
		catch ( IllegalStateException e ) {
			// Started by another test class; the toolkit lives as long as the test JVM.
		}
	}

	/** Runs the call on the JavaFX thread and waits for its result. */
	public static <T> T onFx( Callable<T> aCall ) throws Exception {
		final FutureTask<T> theTask = new FutureTask<>( aCall );
		Platform.runLater( theTask );
		// Gives up after ten seconds instead of hanging on a blocked JavaFX thread; a failure of
		// the call arrives wrapped in an ExecutionException.
		return theTask.get( 10, TimeUnit.SECONDS );
	}

	/** Runs the action on the JavaFX thread and waits for it. */
	public static void runOnFx( Runnable aAction ) throws Exception {
		onFx( () -> {
			aAction.run();
			// The null only satisfies Callable.
			return null;
		} );
	}
}
