/*
 * Runs the wator program end to end through Main.main, through one reused MainFx, or in a JavaFX
 * stage, and checks what it prints. with appends a small fixed world to each command, and capture
 * sends both output streams into one buffer while asserting whether the call throws, then restores
 * them. assertResult looks for the closing generation line, which carries the generation number
 * and the fixed seed. Each test gets its own temporary directory for configuration files.
 */
package club.gardatec.wator;

import static org.junit.jupiter.api.Assertions.*;
import static org.zalmerel.FxTesting.onFx;
import static org.zalmerel.FxTesting.runOnFx;

import com.sun.javafx.application.ParametersImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.zalmerel.FxTesting;
import org.zalmerel.archetype.CliHelper;

class MainConsoleTest {

	/**
	 * The seed of 42 is the one assertResult expects in every generation line.
	 */
	private static final String[] WORLD = { "--width", "5", "--height", "4", "--fish", "3", "--sharks", "1", "--tick-millis", "0", "--seed", "42" };

	@TempDir
	Path _directory;

	@Test
	void runsStepsAndResets() {
		// Each Main.main call starts a new world, so step reports generation 1 and reset
		// generation 0.
		assertResult( 3, capture( false, with( "run", "--steps", "3" ) ) );
		assertResult( 1, capture( false, with( "step" ) ) );
		assertResult( 0, capture( false, with( "reset" ) ) );
	}

	@Test
	void stepContinuesTheWorldWithoutRepeatedOptions() {
		// Reusing this one instance keeps its world between the two executions, so the step after
		// three run steps reports generation 4.
		final MainFx theApplication = new MainFx( Runnable::run, true );
		capture( false, () -> execute( theApplication, with( "run", "--steps", "3" ) ) );
		// Step falls back to the current world, not to the defaults, for the options left out.
		assertResult( 4, capture( false, () -> execute( theApplication, "step", "--tick-millis", "0" ) ) );
	}

	@Test
	void guiRunsAtOnce() throws Exception {
		FxTesting.startToolkit();
		// Closing the window must not end the toolkit that later tests use.
		Platform.setImplicitExit( false );
		final MainFx theApplication = new MainFx();
		// The launcher is bypassed, so the arguments are registered the way it would do.
		ParametersImpl.registerParameters( theApplication, new ParametersImpl( with( "--gui", "run", "--steps", "2" ) ) );
		final Stage theStage = onFx( Stage::new );
		runOnFx( () -> theApplication.start( theStage ) );
		String theOutput = "";
		// Polls up to 100 times at 100 ms, about ten seconds, until the window's list shows
		// generation 2.
		for ( int i = 0; i < 100 && !theOutput.contains( "Generation 2" ); i++ ) {
			Thread.sleep( 100 );
			// Reads the list view's items on the FX thread, skips null entries and joins the rest
			// with newlines so assertResult can match the last line.
			theOutput = onFx( () -> ( (ListView<?>) theStage.getScene().getRoot().lookup( ".list-view" ) ).getItems().stream().filter( Objects::nonNull ).map( String::valueOf ).collect( Collectors.joining( "\n" ) ) );
		}
		assertResult( 2, theOutput );
		runOnFx( () -> {
			theStage.close();
			theApplication.stop();
		} );
	}

	@Test
	void answersInformationalFlags() {
		assertTrue( capture( false, "--help" ).contains( "--tick-millis" ) );
		// Run outside the jar, no version is recorded and none is made up.
		assertEquals( "wator", capture( false, "--version" ) );
		// With --quiet even the program name is left out, so nothing is printed.
		assertEquals( "", capture( false, "--version", "--quiet" ) );
		assertTrue( capture( false, "--version", "--verbose" ).contains( "Copyright (c) by CLUB.GARDATEC" ) );
		assertTrue( capture( false, "--sysinfo" ).contains( "Java: " + System.getProperty( "java.version" ) ) );
	}

	@Test
	void initWritesTheConfigurationThatRunReads() throws IOException {
		final String theFile = _directory.resolve( "wator.ini" ).toString();
		capture( false, "--init", "--config", theFile );
		// Cuts the run of 500 steps in the written file down to 2, so the next run shows that run
		// read the file.
		Files.writeString( Path.of( theFile ), Files.readString( Path.of( theFile ) ).replace( "steps=500", "steps=2" ) );
		assertResult( 2, capture( false, with( "run", "--config", theFile ) ) );
		// The command line wins over the file.
		assertResult( 1, capture( false, with( "run", "--config", theFile, "--steps", "1" ) ) );
	}

	@Test
	void rejectsWrongArguments() throws IOException {
		final String theFile = _directory.resolve( "wator.ini" ).toString();
		// Asking for both frontends throws straight out of main instead of being printed.
		assertThrows( IllegalArgumentException.class, () -> Main.main( new String[] { "--gui", "--tui" } ) );
		assertEquals( "Steps and delay must not be negative.", capture( true, with( "run", "--steps", "-1" ) ) );
		// Without an action the message lists the three actions a case requires.
		assertEquals( "Missing one of: run, step, reset", capture( true, "--width", "5" ) );
		Files.writeString( Path.of( theFile ), "steps=many" );
		// A value that is not a number names its property in angle brackets, as
		// ApplicationProperties words it.
		assertTrue( capture( true, with( "run", "--config", theFile ) ).contains( "<steps>" ) );
		// The file written above is still there, so init reports that it already exists.
		assertTrue( capture( true, "--init", "--config", theFile ).contains( "already exists" ) );
	}

	private static String[] with( String... aArgs ) {
		// Command words come first and the world after; the order does not matter because
		// arguments are not positional.
		final String[] theArgs = new String[aArgs.length + WORLD.length];
		System.arraycopy( aArgs, 0, theArgs, 0, aArgs.length );
		System.arraycopy( WORLD, 0, theArgs, aArgs.length, WORLD.length );
		return theArgs;
	}

	private static void assertResult( int aGeneration, String aOutput ) {
		// The $ ties the match to the end of the stripped output, so the generation line must be
		// the last one printed.
		assertTrue( Pattern.compile( "Generation " + aGeneration + ": \\d+ fish, \\d+ sharks \\(seed: 42\\)\\.$" ).matcher( aOutput ).find(), aOutput );
	}

	private static void execute( MainFx aApplication, String... aArgs ) {
		// Configures and runs the given instance directly instead of through Main, so its state
		// carries over to the next call.
		final CliHelper.Builder<?> theBuilder = CliHelper.builder();
		aApplication.configure( theBuilder, aArgs );
		theBuilder.run( aApplication::execute );
	}

	private static String capture( boolean isFailing, String... aArgs ) {
		return capture( isFailing, () -> Main.main( aArgs ) );
	}

	private static String capture( boolean isFailing, Executable aCall ) {
		final PrintStream theOut = System.out;
		final PrintStream theErr = System.err;
		final ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
		// Both streams go into one capture: a run prints only to standard output, a failure only
		// to standard error.
		System.setOut( new PrintStream( theBytes, true, StandardCharsets.UTF_8 ) );
		System.setErr( System.out );
		try {
			if ( isFailing ) {
				assertThrows( RuntimeException.class, aCall );
			}
			else {
				assertDoesNotThrow( aCall );
			}
		}
		finally {
			System.setOut( theOut );
			System.setErr( theErr );
		}
		// Stripping drops the trailing newline, so exact comparisons such as "wator" and "" hold.
		return theBytes.toString( StandardCharsets.UTF_8 ).strip();
	}
}
