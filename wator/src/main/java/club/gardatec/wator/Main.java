package club.gardatec.wator;

import com.googlecode.lanterna.TextCharacter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zalmerel.archetype.CliHelper;
import org.zalmerel.archetype.TuiHelper;
import org.zalmerel.checkerboard.alt.tui.TuiCheckerboardViewer;

/**
 * A liquid economy in the toroidal grid of Wa-Tor. The GUI is the default; the
 * `--tui` option starts the same application in the terminal.
 */
public final class Main {

	private static final char TUI_FISH_SYMBOL = '\u00B7';
	private static final char TUI_SHARK_SYMBOL = '>';

	private Main() {
	}

	/**
	 * The starting point of the Wa-Tor command. It launches the GUI by default
	 * and starts the terminal UI with `--tui`.
	 */
	public static void main( String[] aArgs ) {
		List<String> theArgs = Arrays.asList( aArgs );
		// Both UI flags together are rejected before dispatch, so the branches below never see a
		// conflicting choice.
		if ( theArgs.contains( "--gui" ) && theArgs.contains( "--tui" ) ) {
			throw new IllegalArgumentException( "Choose either --gui or --tui." );
		}
		// No arguments at all opens the GUI. initialArgs then adds "run", so the window starts a
		// simulation right away.
		if ( aArgs.length == 0 || theArgs.contains( "--gui" ) ) {
			MainFx.launch( MainFx.class, initialArgs( aArgs ) );
		}
		else if ( theArgs.contains( "--tui" ) ) {
			runTui( initialArgs( aArgs ) );
		}
		else {
			// Any other arguments run in console mode. Model calls execute on the calling thread,
			// and the arguments pass through unchanged, so the CLI syntax decides whether an
			// operation is missing.
			var theApplication = new MainFx( Runnable::run, true );
			try {
				final CliHelper.Builder<?> theBuilder = CliHelper.builder();
				theApplication.configure( theBuilder, aArgs );
				theBuilder.run( theApplication::execute );
			}
			finally {
				// The simulation is destroyed even when parsing or the run fails.
				theApplication.getSimulation().destroy();
			}
		}
	}

	/**
	 * Appends the run operation unless an operation or an informational flag
	 * is already supplied.
	 */
	static String[] initialArgs( String[] aArgs ) {
		List<String> theArgs = new ArrayList<>( Arrays.asList( aArgs ) );
		// "run" is added only when no operation and no informational flag is present. For example,
		// ["--tui"] becomes ["--tui", "run"], while ["step"] stays as it is.
		if ( theArgs.stream().noneMatch( eArg -> List.of( "run", "step", "reset", "--help", "--init", "--sysinfo", "--version" ).contains( eArg ) ) ) {
			theArgs.add( "run" );
		}
		return theArgs.toArray( String[]::new );
	}

	private static void runTui( String[] aArgs ) {
		var theApplication = new MainFx( Runnable::run, false );
		final TuiCheckerboardViewer<WatorAnimal, WatorSpecies> theViewer = createViewer( theApplication.getSimulation() );
		try {
			theViewer.initialize();
			final TuiHelper.Builder theBuilder = TuiHelper.builder().withContent( theViewer.getComponent() );
			theApplication.configure( theBuilder, aArgs );
			theBuilder.runTui( theApplication::execute );
		}
		finally {
			theViewer.destroy();
			theApplication.getSimulation().destroy();
		}
	}

	static TuiCheckerboardViewer<WatorAnimal, WatorSpecies> createViewer( WatorSimulation aSimulation ) {
		// Fish are drawn as the fish symbol and every other species as the shark symbol, in the
		// theme's normal colours. The [0] takes the single character produced for the
		// one-character input.
		return new TuiCheckerboardViewer<>( aSimulation, ( aSpecies, aViewer ) -> TextCharacter.fromCharacter( aSpecies == WatorSpecies.FISH ? TUI_FISH_SYMBOL : TUI_SHARK_SYMBOL, aViewer.getComponent().getThemeDefinition().getNormal().getForeground(), aViewer.getComponent().getThemeDefinition().getNormal().getBackground() )[0] );
	}
}
