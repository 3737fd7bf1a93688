/*
 * Runs GuiCliApplication over the syntax of MainFx with a session started from "run" and a given
 * CliCommand, then checks the output list and the status label once the command has ended. execute
 * builds and executes the application on the JavaFX thread, cancels it when asked, and polls until
 * no command runs. output reads the items of the view's ListView.
 */
package org.zalmerel.cli.ext.gui;

import static org.junit.jupiter.api.Assertions.*;
import static org.zalmerel.FxTesting.onFx;
import static org.zalmerel.FxTesting.runOnFx;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliSession;
import org.zalmerel.FxTesting;
import org.zalmerel.cli.Term;

import club.gardatec.wator.MainFx;

class GuiCliApplicationTest {

	@BeforeAll
	static void startToolkit() {
		FxTesting.startToolkit();
	}

	@Test
	void executeShowsOutputLines() throws Exception {
		final GuiCliApplication theApplication = execute( ( aArgs, aContext ) -> {
			aContext.getStandardPrintStream().println( String.join( " ", aArgs ) );
			aContext.getStandardPrintStream().print( "Fish \u2026" );
		}, false );
		// println gives the line "run", and print without a newline still shows as a second line;
		// Arrays.asList is used as List.of rejects the null item.
		assertEquals( Arrays.asList( "run", "Fish \u2026", null ), onFx( () -> output( theApplication ) ) );
	}

	@Test
	void failureAndCancellation() throws Exception {
		final GuiCliApplication theFailed = execute( ( aArgs, aContext ) -> {
			throw new IllegalStateException( "Boom" );
		}, false );
		// The command's exception shows in the output as its message after "Command failed:".
		assertTrue( onFx( () -> output( theFailed ) ).contains( "Command failed: Boom" ) );
		// A command that sleeps without end only stops by cancel; it prints nothing and the status
		// label reports the cancellation.
		final GuiCliApplication theCancelled = execute( ( aArgs, aContext ) -> Thread.sleep( Long.MAX_VALUE ), true );
		assertTrue( onFx( () -> output( theCancelled ) ).isEmpty() );
		assertTrue( onFx( () -> theCancelled.getView().lookupAll( ".label" ).stream().anyMatch( e -> "Command cancelled.".equals( ( (Label) e ).getText() ) ) ) );
	}

	private static GuiCliApplication execute( CliCommand aCommand, boolean isCancelled ) throws Exception {
		// The syntax is private to MainFx; reading it runs the frontend over the real Wa-Tor syntax.
		final Field theField = MainFx.class.getDeclaredField( "_syntax" );
		theField.setAccessible( true );
		// A MainFx made with the no-argument constructor here, only to read its syntax.
		final ArgsParser theParser = new ArgsParser( (Term) theField.get( new MainFx() ) );
		final GuiCliApplication theApplication = onFx( () -> GuiCliApplication.builder( new CliSession( theParser, new String[] { "run" } ), aCommand ).build() );
		// The session's "run" parses, so execute reports an executable result.
		assertTrue( onFx( theApplication::execute ).isExecutable() );
		if ( isCancelled ) {
			runOnFx( theApplication::cancel );
		}
		// Polls on the JavaFX thread every 10 ms; each poll waits at most the 10 seconds of onFx.
		while ( onFx( theApplication::isCommandRunning ) ) {
			Thread.sleep( 10 );
		}
		return theApplication;
	}

	private static List<String> output( GuiCliApplication aApplication ) {
		return ( (ListView<String>) aApplication.getView().lookup( ".list-view" ) ).getItems();
	}
}
