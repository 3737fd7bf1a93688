/*
 * Runs the Wa-Tor simulation from a command-line syntax, either inside a JavaFX stage, behind a
 * terminal viewer, or as plain console output. The constructor fixes where model changes run
 * (_modelThread) and whether console text output is drawn. configure hands arguments and syntax to
 * a helper builder, and the builder then calls execute. execute builds a configuration from the
 * options, resets the shared simulation when required, and advances generations in a loop while
 * reporting progress and world summaries. createViewer and createSprite build the JavaFX board and
 * the fish and shark symbols that follow the simulation's events.
 */
package club.gardatec.wator;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Application;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.StrokeType;
import javafx.stage.Stage;

import org.zalmerel.archetype.CliHelper;
import org.zalmerel.archetype.CliProgress;
import org.zalmerel.archetype.GuiHelper;
import org.zalmerel.checkerboard.ConsoleCheckerboardViewer;
import org.zalmerel.checkerboard.GridDimensionChangedEvent;
import org.zalmerel.checkerboard.alt.gui.GuiCheckerboardViewer;
import org.zalmerel.checkerboard.alt.gui.GuiChessboardFactory;
import org.zalmerel.cli.CliSugar;
import org.zalmerel.cli.ConfigurationOption;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.IntOption;
import org.zalmerel.cli.LongOption;
import org.zalmerel.cli.Operation;
import org.zalmerel.cli.Term;
import org.zalmerel.cli.ext.gui.GuiCliApplication;
import org.zalmerel.cli.ext.gui.GuiFlag;
import org.zalmerel.cli.ext.tui.TuiFlag;
import org.zalmerel.graphical.MoveMode;
import org.zalmerel.properties.ext.application.ApplicationProperties;

/**
 * A liquid economy in a flat, toroidal marine world.
 *
 * The board is a torus: fish and sharks may leave one edge and enter the
 * opposite one. Blue fields are free water, green symbols are fish and grey
 * symbols are sharks.
 */
public final class MainFx extends Application {

	/** The generations advanced in one run when no value is supplied. */
	static final long DEFAULT_STEPS = 500L;

	/** The wall-clock delay between advanced generations in one run. */
	static final long DEFAULT_TICK_MILLIS = 100L;

	/** The number of generations between status messages outside console mode. */
	private static final int STATUS_INTERVAL_GENERATIONS = 10;

	/**
	 * FIELD_SIZE is the pixel edge of a field and of each sprite's transparent base. BORDER_WIDTH
	 * is the frame around the board, so it is added twice to every preferred dimension.
	 */
	private static final int FIELD_SIZE = 24;
	private static final int BORDER_WIDTH = 2;

	private static final Color WATER_COLOR = Color.web( "#0000aa" );
	private static final Color GRID_COLOR = Color.web( "#5555ff" );
	private static final Color OUTSIDE_COLOR = Color.web( "#555555" );
	private static final Color FISH_COLOR = Color.web( "#55ff55" );
	private static final Color SHARK_COLOR = Color.web( "#aaaaaa" );

	/**
	 * The single world shared by the viewers and execute; every reset and step in execute goes
	 * through _modelThread.
	 */
	private final WatorSimulation _simulation = new WatorSimulation();
	/**
	 * Carries model changes: the public constructor passes GuiCliApplication::invokeAndWait, while
	 * Main passes Runnable::run so changes run on the calling thread.
	 */
	private final Consumer<Runnable> _modelThread;
	/**
	 * True only on Main's plain command-line path; it enables the text viewer in execute,
	 * suppresses periodic info lines and turns the progress total to unbounded.
	 */
	private final boolean _isConsole;

	private final Operation _run = new Operation( "run", "Run a newly initialized world." );
	private final Operation _step = new Operation( "step", "Advance the current world by one generation." );
	private final Operation _reset = new Operation( "reset", "Restore the configured initial world." );
	private final IntOption _width = new IntOption( "width", "width", "The number of columns (default: {0})." ).withDescriptionArgument( WatorConfiguration.DEFAULT_GRID_WIDTH );
	private final IntOption _height = new IntOption( "height", "height", "The number of rows (default: {0})." ).withDescriptionArgument( WatorConfiguration.DEFAULT_GRID_HEIGHT );
	private final IntOption _fish = new IntOption( "fish", "fish", "The initial fish population (default: {0})." ).withDescriptionArgument( WatorConfiguration.DEFAULT_FISH_COUNT );
	private final IntOption _sharks = new IntOption( "sharks", "sharks", "The initial shark population (default: {0})." ).withDescriptionArgument( WatorConfiguration.DEFAULT_SHARK_COUNT );
	private final IntOption _fishBreed = new IntOption( "fish-breed", "fishBreed", "The fish breeding age (default: {0})." ).withDescriptionArgument( WatorConfiguration.DEFAULT_FISH_BREED_AGE );
	private final IntOption _sharkBreed = new IntOption( "shark-breed", "sharkBreed", "The shark breeding age (default: {0})." ).withDescriptionArgument( WatorConfiguration.DEFAULT_SHARK_BREED_AGE );
	private final IntOption _starvation = new IntOption( "starvation", "starvation", "The shark starvation limit (default: {0})." ).withDescriptionArgument( WatorConfiguration.DEFAULT_STARVATION_AGE );
	private final LongOption _seed = new LongOption( "seed", "seed", "The reproducible random seed (a new seed by default)." );
	private final LongOption _steps = new LongOption( "steps", "steps", "The generations per run (default: {0}, zero means unlimited)." ).withDescriptionArgument( DEFAULT_STEPS );
	private final LongOption _tickMillis = new LongOption( "tick-millis", "tickMillis", "The delay between generations in milliseconds (default: {0})." ).withDescriptionArgument( DEFAULT_TICK_MILLIS );
	private final ConfigurationOption _config = CliSugar.configurationOption();
	private final Flag _verbose = CliSugar.verboseFlag();
	private final Flag _quiet = CliSugar.quietFlag( true );

	/**
	 * Accepts exactly one of run, step or reset with optional settings, or version, help, sysinfo,
	 * init with an optional config, or the bare TUI or GUI flag. Main.initialArgs appends "run"
	 * when no operation or informational flag is present, so the first case is the usual match.
	 */
	private final Term _syntax = CliSugar.cases( CliSugar.and( CliSugar.xor( _run, _step, _reset ), CliSugar.optional( _width, _height, _fish, _sharks, _fishBreed, _sharkBreed, _starvation, _seed, _steps, _tickMillis, _config, _verbose, _quiet, CliSugar.debugFlag() ) ), CliSugar.and( CliSugar.versionFlag(), CliSugar.optional( _verbose, _quiet ) ), CliSugar.helpFlag(), CliSugar.sysInfoFlag(), CliSugar.and( CliSugar.initFlag(), CliSugar.optional( _config ) ), new TuiFlag(), new GuiFlag() );

	/**
	 * Assigned only in start, so it stays null when the application never reaches a JavaFX stage.
	 */
	private GuiCheckerboardViewer<WatorAnimal, WatorSpecies> _viewer;

	/**
	 * Creates a Wa-Tor application. The GUI controller processes simulation
	 * events on the JavaFX Application Thread.
	 */
	public MainFx() {
		this( GuiCliApplication::invokeAndWait, false );
	}

	MainFx( Consumer<Runnable> aModelThread, boolean isConsole ) {
		// Fails at construction, because every reset and step in execute is passed to this
		// consumer.
		_modelThread = Objects.requireNonNull( aModelThread );
		_isConsole = isConsole;
	}

	/** {@inheritDoc} */
	@Override
	public void start( Stage aStage ) {
		// The viewer exists before configure so the builder can embed it as the window content.
		_viewer = createViewer( _simulation );

		GuiHelper.Builder theBuilder = GuiHelper.builder().withContent( _viewer );
		// Raw launch parameters pass through Main.initialArgs again, so launching MainFx directly
		// without an operation still runs.
		configure( theBuilder, Main.initialArgs( getParameters().getRaw().toArray( String[]::new ) ) );
		theBuilder.runGui( aStage, this::execute );
	}

	/** {@inheritDoc} */
	@Override
	public void stop() {
		// stop can be reached without start having created a viewer.
		if ( _viewer != null ) {
			_viewer.destroy();
		}
		_simulation.destroy();
	}

	WatorSimulation getSimulation() {
		return _simulation;
	}

	/**
	 * Only prepares the builder; the caller runs it afterwards with execute as the action.
	 */
	void configure( CliHelper.Builder<?> aBuilder, String[] aArgs ) {
		aBuilder.withArgs( aArgs ).withArgsSyntax( _syntax ).withName( "wator" ).withTitle( "Wa-Tor" ).withDescription( "Fish, sharks and a toroidal world: The Pascal experiment revisited." ).withCopyright( "Copyright (c) by CLUB.GARDATEC" ).withLicense( "LGPL v3.0 or later OR Apache License v2.0" ).withResourceClass( Main.class ).withMessageBundle( Main.class ).withFilePath( "wator.ini" );
	}

	void execute( CliHelper aHelper ) throws Exception {
		ApplicationProperties theProperties = aHelper.getApplicationProperties();
		// Missing options fall back to the defaults; negative values fail here, before any reset,
		// so the current world is left untouched.
		final long theSteps = theProperties.getLongOr( _steps, DEFAULT_STEPS );
		final long theTickMillis = theProperties.getLongOr( _tickMillis, DEFAULT_TICK_MILLIS );
		if ( theSteps < 0 || theTickMillis < 0 ) {
			throw new IllegalArgumentException( aHelper.toLocalizedMessage( "error.timing", "Steps and delay must not be negative." ) );
		}
		var theCurrent = _simulation.getConfiguration();
		// For step, the current configuration is the fallback, so an unchanged configuration
		// compares equal and the world continues. Run and reset fall back to the defaults and a
		// fresh nanoTime seed unless the options are given.
		var theFallback = _step.isEnabled() ? theCurrent : WatorConfiguration.builder().build();
		var theConfiguration = WatorConfiguration.builder().withGridWidth( theProperties.getIntOr( _width, theFallback.getGridWidth() ) ).withGridHeight( theProperties.getIntOr( _height, theFallback.getGridHeight() ) ).withFishCount( theProperties.getIntOr( _fish, theFallback.getFishCount() ) ).withSharkCount( theProperties.getIntOr( _sharks, theFallback.getSharkCount() ) ).withFishBreedAge( theProperties.getIntOr( _fishBreed, theFallback.getFishBreedAge() ) ).withSharkBreedAge( theProperties.getIntOr( _sharkBreed, theFallback.getSharkBreedAge() ) ).withStarvationAge( theProperties.getIntOr( _starvation, theFallback.getStarvationAge() ) ).withSeed( theProperties.getLongOr( _seed, theFallback.getSeed() ) ).build();
		// run and reset always rebuild the world; step rebuilds only when a given option differs
		// from the current configuration, so "step --width 80" on a 69-column world starts a fresh
		// world and then advances it once.
		if ( !_step.isEnabled() || !theConfiguration.equals( theCurrent ) ) {
			_modelThread.accept( () -> _simulation.reset( theConfiguration ) );
		}
		// Fish print as "." and sharks as "@"; this viewer exists only in console mode.
		ConsoleCheckerboardViewer<WatorAnimal, WatorSpecies> theConsole = _isConsole ? new ConsoleCheckerboardViewer<>( _simulation, ( aSpecies, viewer ) -> aSpecies == WatorSpecies.FISH ? "." : "@", 1, 0 ) : null;
		try {
			if ( theConsole != null ) {
				aHelper.getCliReporter().printTail();
				theConsole.initialize();
			}
			// Generations to advance: reset 0, so it only restores the world; step 1; run the
			// configured steps. With run and steps 0 the limit is 0, but isUnlimited keeps the
			// loop going.
			final long theLimit = _reset.isEnabled() ? 0 : _step.isEnabled() ? 1 : theSteps;
			final boolean isUnlimited = _run.isEnabled() && theSteps == 0;
			if ( _run.isEnabled() && !_isConsole && !aHelper.isQuiet() ) {
				aHelper.getCliReporter().info( toWorldMessage( aHelper ) );
			}
			// The total is -1 for console mode or an unlimited run; otherwise it equals the limit,
			// for example 500 for a default run.
			try ( CliProgress theProgress = aHelper.getCliReporter().createProgress( aHelper.toLocalizedMessage( "progress.generations", "Generations" ), _isConsole || isUnlimited ? -1 : theLimit ) ) {
				theProgress.begin();
				for ( long i = 0; ( isUnlimited || i < theLimit ); i++ ) {
					// Interruption is the only exit from an unlimited run; it is checked once per
					// generation, so cancelling takes effect within one tick.
					if ( Thread.currentThread().isInterrupted() ) {
						throw new InterruptedException( "The simulation was cancelled." );
					}
					// Each generation passes through _modelThread, so in GUI mode the step and its
					// viewer events happen on the JavaFX thread.
					_modelThread.accept( _simulation::step );
					theProgress.update( i + 1 );
					// Every tenth generation except the last gets an info line, as the final state
					// is reported once by result below; with 500 steps that gives lines at 10, 20
					// … 490 and the result after 500.
					if ( _run.isEnabled() && !_isConsole && !aHelper.isQuiet() && ( i + 1 ) % STATUS_INTERVAL_GENERATIONS == 0 && ( isUnlimited || i + 1 < theLimit ) ) {
						aHelper.getCliReporter().info( toWorldMessage( aHelper ) );
					}
					// No pause follows the final generation, so step returns without a trailing
					// delay; a delay of 0 runs without pausing.
					if ( ( isUnlimited || i + 1 < theLimit ) && theTickMillis > 0 ) {
						Thread.sleep( theTickMillis );
					}
				}
				theProgress.complete();
			}
			// Also reported after reset, where no generation was advanced, showing the restored
			// world.
			aHelper.getCliReporter().result( toWorldMessage( aHelper ) );
		}
		finally {
			// The console viewer is released even when the loop throws or is interrupted.
			if ( theConsole != null ) {
				theConsole.destroy();
			}
		}
	}

	static GuiCheckerboardViewer<WatorAnimal, WatorSpecies> createViewer( WatorSimulation aSimulation ) {
		// A dimension change, such as a reset with a new width or height, resizes the viewport to
		// the whole grid, re-adds the frame to the preferred size and scrolls back to the top-left
		// corner.
		final GuiCheckerboardViewer<WatorAnimal, WatorSpecies> theViewer = new GuiCheckerboardViewer<WatorAnimal, WatorSpecies>( aSimulation ) {
			@Override
			public void onGridDimensionChangedEvent( GridDimensionChangedEvent<WatorAnimal, WatorSpecies> aEvent ) {
				super.onGridDimensionChangedEvent( aEvent );
				setViewportDimension( aEvent.getGridWidth(), aEvent.getGridHeight() );
				// The preferred size from setViewportDimension leaves out the frame, so both sides
				// are added back.
				setPrefSize( getPrefWidth() + ( BORDER_WIDTH * 2 ), getPrefHeight() + ( BORDER_WIDTH * 2 ) );
				setViewportOffset( 0, 0 );
			}
		};
		theViewer.setBackground( new Background( new BackgroundFill( OUTSIDE_COLOR, null, null ) ) );
		theViewer.setMinSize( 0, 0 );
		theViewer.withDragViewportDurationMillis( 0 ).withMoveViewportDurationMillis( 0 );
		// Even and odd fields share the water color, so the chessboard shows as uniform water with
		// grid-colored gaps.
		GuiChessboardFactory theBackgroundFactory = new GuiChessboardFactory().withEvenFieldColor( WATER_COLOR ).withOddFieldColor( WATER_COLOR ).withFieldGapColor( GRID_COLOR );
		theViewer.withBackgroundFactory( aRaster -> {
			Node theBackground = theBackgroundFactory.create( aRaster );
			final double theMargin = BORDER_WIDTH;
			// The frame spans all fields plus the gaps between them, minus the trailing gap, plus
			// the margin on both sides; for example 69 columns of 24-pixel fields with a 1-pixel
			// gap give 69 × 25 − 1 + 4 = 1728 pixels.
			Rectangle theBorder = new Rectangle( -theMargin, -theMargin, ( aRaster.getGridWidth() * ( aRaster.getFieldWidth() + aRaster.getFieldGap() ) ) - aRaster.getFieldGap() + ( theMargin * 2 ), ( aRaster.getGridHeight() * ( aRaster.getFieldHeight() + aRaster.getFieldGap() ) ) - aRaster.getFieldGap() + ( theMargin * 2 ) );
			theBorder.setFill( null );
			theBorder.setStroke( GRID_COLOR );
			theBorder.setStrokeWidth( BORDER_WIDTH );
			// An inside stroke keeps the line within the rectangle, which begins at minus the
			// margin, so the frame fills exactly the margin ring around the fields.
			theBorder.setStrokeType( StrokeType.INSIDE );
			Group theBoard = new Group( theBackground, theBorder );
			// The board ignores the mouse so it cannot catch pointer events meant for the viewer.
			theBoard.setMouseTransparent( true );
			return theBoard;
		} );
		// Moves, additions and removals animate over 100 ms while state and visibility changes are
		// immediate; withInitialize comes after all other settings.
		theViewer.withFieldDimension( FIELD_SIZE, FIELD_SIZE, 1 ).withMoveMode( MoveMode.SMOOTH ).withDragOpacity( 1d ).withMovePlayerDurationMillis( 100 ).withAddPlayerDurationMillis( 100 ).withRemovePlayerDurationMillis( 100 ).withChangePlayerStateDurationMillis( 0 ).withChangePlayerVisibilityDurationMillis( 0 ).withSpriteFactory( ( aSpecies, aViewer ) -> createSprite( aSpecies ) ).withScrollBarsEnabled( true ).withInitialize();
		// Applies the same frame padding as the dimension handler to the initial size.
		theViewer.setPrefSize( theViewer.getPrefWidth() + ( BORDER_WIDTH * 2 ), theViewer.getPrefHeight() + ( BORDER_WIDTH * 2 ) );
		return theViewer;
	}

	private String toWorldMessage( CliHelper aHelper ) {
		// The seed is passed as a string, so number formatting in the message cannot change how it
		// is shown.
		return aHelper.toLocalizedMessage( "result.world", "Generation {0}: {1} fish, {2} sharks (seed: {3}).", _simulation.getGeneration(), _simulation.count( WatorSpecies.FISH ), _simulation.count( WatorSpecies.SHARK ), Long.toString( _simulation.getConfiguration().getSeed() ) );
	}

	private static Node createSprite( WatorSpecies aSpecies ) {
		final Group theSymbol;
		if ( aSpecies == WatorSpecies.FISH ) {
			theSymbol = new Group( path( "M9 12 C11 7 16 7 18 12 C16 17 11 17 9 12 L5 15 L5 9 Z", FISH_COLOR ), new Circle( 15.5, 11d, 0.75, Color.BLACK ) );
		}
		else {
			theSymbol = new Group( path( "M2 9 L7 11 Q10 8 13 9 L12 3 L17 10 Q21 10 23 13 Q19 17 14 15 L11 20 L10 15 L7 14 L2 17 L4 12 Z", SHARK_COLOR ), path( "M8 13 Q15 16 21 13 Q18 17 12 15 Z", Color.WHITE ), new Circle( 20, 12d, 0.75, Color.BLACK ) );
		}
		// The body path is the first child in both branches; only the body gets the black outline,
		// not the belly or the eye.
		var theBody = (SVGPath) theSymbol.getChildren().getFirst();
		theBody.setStroke( Color.BLACK );
		theBody.setStrokeWidth( 0.75 );
		// The transparent base keeps the sprite as large as a field while the
		// symbol occupies only part of it.
		final var theSprite = new Group( new Rectangle( FIELD_SIZE, FIELD_SIZE, Color.TRANSPARENT ), theSymbol );
		theSprite.setMouseTransparent( true );
		return theSprite;
	}

	/**
	 * Builds a filled path without a stroke; createSprite adds the outline to the body itself.
	 */
	private static SVGPath path( String aContent, Color aColor ) {
		SVGPath thePath = new SVGPath();
		thePath.setContent( aContent );
		thePath.setFill( aColor );
		return thePath;
	}
}
