/*
 * Provides a JavaFX window or embeddable node that drives an interactive CLI session: visible
 * actions become toggle buttons and visible value operands become editors. Every user edit is
 * written into the session and then `refresh()` reads the session back, so the controls always
 * mirror the session's state. `execute()` starts the command with a context whose print streams,
 * log and progress reports go into a buffer guarded by `_pendingOutput`, which can be written from
 * any thread. A single `Platform.runLater` call drains that buffer into the output list and
 * progress bar. When the command finishes, `onCommandFinished` closes the streams, adds a
 * separator, refreshes the controls and completes any close that was deferred while the command
 * ran.
 */
package org.zalmerel.cli.ext.gui;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.zalmerel.cli.AbstractCliOutputStream;
import org.zalmerel.cli.AbstractInteractiveCli;
import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.ArgsProbe;
import org.zalmerel.cli.ArrayOperand;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliContext;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.cli.CliSession;
import org.zalmerel.cli.DirectoryOption;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.InitFlag;
import org.zalmerel.cli.Operand;
import org.zalmerel.data.MoreText;
import org.zalmerel.exception.MessageLocalizer;
import org.zalmerel.mixin.ContentAccessor;

/**
 * A graphical JavaFX frontend over a {@link CliSession}. Actions are offered
 * as toggle buttons and value operands as editors; a local file or directory
 * for an operand can be selected in a file dialog next to its editor and filled
 * into the field. Command output and progress are shown in the view while the
 * command runs.
 * {@link #getView()}, {@link #show(Stage)}, {@link #execute()},
 * {@link #cancel()}, {@link #isCommandRunning()} and {@link #close()} must be
 * called on the JavaFX application thread.
 */
public final class GuiCliApplication extends AbstractInteractiveCli implements AutoCloseable {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	private static final int OUTPUT_CAPACITY = 32_768;
	/**
	 * Initial scene size in pixels used by `show`; unlike the other layout constants these are
	 * package-visible.
	 */
	static final int DEFAULT_WINDOW_WIDTH = 1100;
	static final int DEFAULT_WINDOW_HEIGHT = 800;
	private static final int LAYOUT_SPACING = 12;
	private static final int FIELD_SPACING = 6;
	private static final int STATUS_INSET = 2;
	private static final int STATUS_TEXT_SPACING = 4;
	private static final int SETTINGS_PREFERRED_WIDTH = 310;
	private static final int OUTPUT_PREFERRED_HEIGHT = 96;
	/**
	 * The progress label is capped at a third of the footer width, so a 900 px footer gives the
	 * label at most 300 px and the bar takes the rest.
	 */
	private static final int PROGRESS_MESSAGE_WIDTH_DIVISOR = 3;
	private static final Insets PANEL_PADDING = new Insets( LAYOUT_SPACING );
	private static final Insets STATUS_PADDING = new Insets( STATUS_INSET );
	private static final Insets STATUS_LABEL_MARGIN = new Insets( 0, 0, 0, STATUS_TEXT_SPACING );
	/**
	 * Insets take top, right, bottom, left, so this margin only adds 12 px above the buttons and
	 * the footer.
	 */
	private static final Insets SECTION_MARGIN = new Insets( LAYOUT_SPACING, 0, 0, 0 );
	private static final Insets COMMAND_MARGIN = new Insets( LAYOUT_SPACING, LAYOUT_SPACING, 0, 0 );
	private static final Insets SETTINGS_MARGIN = new Insets( LAYOUT_SPACING, LAYOUT_SPACING, 0, LAYOUT_SPACING );

	// /////////////////////////////////////////////////////////////////////////
	// STATIC:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Runs the update directly when called on the JavaFX application thread,
	 * otherwise schedules it there and waits for it. An interrupted wait is
	 * signaled as {@link CancellationException}.
	 * 
	 * @param aUpdate updates the view.
	 * @throws CancellationException when the wait is interrupted or the
	 *         calling thread is already interrupted.
	 */
	public static void invokeAndWait( Runnable aUpdate ) {
		Objects.requireNonNull( aUpdate, "The update must not be null." );
		// Checked before scheduling, so an already-interrupted caller does not queue an update it
		// would never wait for.
		if ( Thread.currentThread().isInterrupted() ) {
			throw new CancellationException( "The view update was cancelled." );
		}
		// Waiting on the FX thread for a `runLater` task would block the very thread that must run
		// it, so the update runs inline here instead.
		if ( Platform.isFxApplicationThread() ) {
			aUpdate.run();
			return;
		}
		// Wrapping the runnable in a `FutureTask` lets the caller block until the FX thread has
		// run it and lets the caller receive any exception it threw.
		final FutureTask<Void> theUpdate = new FutureTask<>( aUpdate, null );
		Platform.runLater( theUpdate );
		try {
			theUpdate.get();
		}
		catch ( InterruptedException e ) {
			// `cancel(false)` stops an update that has not started yet without interrupting one
			// already running, and the interrupt flag is restored so the caller can still observe
			// it.
			theUpdate.cancel( false );
			Thread.currentThread().interrupt();
			throw new CancellationException( "The view update was cancelled." );
		}
		catch ( ExecutionException e ) {
			// Unwraps the cause so callers see the update's own `RuntimeException` or `Error`; any
			// other cause is wrapped in `IllegalStateException`.
			if ( e.getCause() instanceof RuntimeException theCause ) {
				throw theCause;
			}
			if ( e.getCause() instanceof Error theCause ) {
				throw theCause;
			}
			throw new IllegalStateException( e.getCause() );
		}
	}

	/**
	 * Creates a builder over a fresh interactive session.
	 * 
	 * @param aParser The Args parser.
	 * @param aCommand The command.
	 * 
	 * @return The Builder for fluently creating a GuiCliApplication instance.
	 */
	public static Builder builder( ArgsParser aParser, CliCommand aCommand ) {
		return new Builder( aParser, aCommand );
	}

	/**
	 * Creates a builder over an existing session.
	 * 
	 * @param aSession The session.
	 * @param aCommand The command.
	 * 
	 * @return The Builder for fluently creating a GuiCliApplication instance.
	 */
	public static Builder builder( CliSession aSession, CliCommand aCommand ) {
		return new Builder( aSession, aCommand );
	}

	// /////////////////////////////////////////////////////////////////////////
	// MEMBERS:
	// /////////////////////////////////////////////////////////////////////////

	private final Node _content;
	/**
	 * Holds at most `OUTPUT_CAPACITY` characters of not-yet-shown output and also serves as the
	 * lock for the pending progress fields and `_isUpdateScheduled`.
	 */
	private final StringBuilder _pendingOutput = new StringBuilder();
	/**
	 * Written by `reportProgress` and read and reset by `flushUpdates`, both under the
	 * `_pendingOutput` lock, so only the latest report between two flushes is shown.
	 */
	private String _pendingProgressMessage;
	private float _pendingProgress;
	private boolean _hasPendingProgress;
	private boolean _isUpdateScheduled;
	/**
	 * Kept in creation order; `_controls` and `_rows` are filled together in `createView`, so
	 * `refresh` finds a row for every control key.
	 */
	private final Map<Operand<?>, ToggleButton> _actions = new LinkedHashMap<>();
	private final Map<Operand<?>, Control> _controls = new LinkedHashMap<>();
	private final Map<Operand<?>, Node> _rows = new LinkedHashMap<>();
	/**
	 * Stays null until the first `getView` call builds the node tree.
	 */
	private BorderPane _view;
	private ListView<String> _output;
	/**
	 * Counts the characters in the output items plus one per line for its line break; separators
	 * are not counted. The total is kept at or below `OUTPUT_CAPACITY`.
	 */
	private int _outputCharacters;
	/**
	 * True while the last list item has not yet received a newline, so the next text continues
	 * that item instead of starting a new one.
	 */
	private boolean _isOutputLineOpen;
	/**
	 * Reset when a command starts and set by nonblank output; it decides whether a separator is
	 * added when the run ends.
	 */
	private boolean _hasCommandOutput;
	private Label _description;
	private Label _status;
	private Label _progressLabel;
	private ProgressBar _progress;
	private Button _execute;
	private Button _cancel;
	private Button _clear;
	private Stage _stage;
	/**
	 * Set while `refresh` writes session values into the controls, so their change listeners do
	 * not write those values straight back.
	 */
	private boolean _isRefreshing;
	/**
	 * Recorded so that `onCommandFinished` can call `close` again once a command that blocked the
	 * first close has ended.
	 */
	private boolean _isCloseRequested;
	/**
	 * Once set, `getView` throws, `flushUpdates` discards drained data and deferred `onFx` actions
	 * are skipped.
	 */
	private boolean _isClosed;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private GuiCliApplication( Builder aBuilder ) {
		super( aBuilder );
		// Optional node shown above the feedback area; it may be null.
		_content = aBuilder._content;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the view, creating it and beginning the session on first use.
	 * The view can be used without attaching it to a stage.
	 * 
	 * @return The root node.
	 * 
	 * @throws IllegalStateException when the application was closed or when
	 *         not called on the JavaFX application thread.
	 */
	public BorderPane getView() {
		// The session is begun before the view is built, because building it reads the session's
		// syntax model. The refresh afterwards loads the session's current values into the new
		// controls.
		requireFxThread();
		if ( _isClosed ) {
			throw new IllegalStateException( "The graphical frontend is closed." );
		}
		if ( _view == null ) {
			beginSession();
			_view = createView();
			refresh();
		}
		return _view;
	}

	/**
	 * Shows the view in a new stage.
	 */
	@Override
	public void run() {
		show( new Stage() );
	}

	/**
	 * Attaches the view to the given stage on a JavaFX application thread.
	 * 
	 * @param aStage The stage.
	 */
	public void show( Stage aStage ) {
		requireFxThread();
		// An instance owns at most one stage.
		if ( _stage != null ) {
			throw new IllegalStateException( "The graphical frontend already has a window." );
		}
		_stage = Objects.requireNonNull( aStage, "The stage must not be null." );
		// Falls back to a fixed title when no title is configured.
		_stage.setTitle( getConfiguredTitle() != null ? getConfiguredTitle() : "ZALMEREL" );
		_stage.setScene( new Scene( getView(), DEFAULT_WINDOW_WIDTH, DEFAULT_WINDOW_HEIGHT ) );
		// While a command runs, consuming the event keeps the window open; `close()` still
		// requests cancellation and marks the close, so the window closes after the command
		// finishes.
		_stage.setOnCloseRequest( aEvent -> {
			if ( isRunning() ) {
				aEvent.consume();
			}
			close();
		} );
		_stage.show();
	}

	/**
	 * Validates and starts the command with a context writing its output and
	 * progress to the view.
	 * 
	 * @return The probe of the command's arguments.
	 *
	 * @throws IllegalStateException when not called on the JavaFX application
	 *         thread or when the application was closed.
	 */
	public ArgsProbe execute() {
		// Enforces the FX thread and the not-closed state, and builds the view so the output
		// targets exist before any text arrives.
		getView();
		// Both streams autoflush into `appendOutput`, so standard and error output share one list
		// in the order they are written.
		final PrintStream theOut = new PrintStream( new ViewOutputStream(), true, StandardCharsets.UTF_8 );
		final PrintStream theErr = new PrintStream( new ViewOutputStream(), true, StandardCharsets.UTF_8 );
		final CliExecutionContext theContext = new CliExecutionContext() {

			@Override
			public PrintStream getStandardPrintStream( ) {
				return theOut;
			}

			@Override
			public PrintStream getErrorPrintStream( ) {
				return theErr;
			}

			@Override
			public void log( String aMessage ) {
				// Log messages get their own line break appended.
				appendOutput( aMessage + "\n" );
			}

			@Override
			public void reportProgress( String aMessage, float aProgress ) {
				// Uses the same lock as `appendOutput` so the message, value and flag are always
				// seen together. The value is clamped to 0..1 (1.5 becomes 1, -0.2 becomes 0), and
				// a null message becomes empty text.
				synchronized ( _pendingOutput ) {
					_pendingProgressMessage = Objects.toString( aMessage, "" );
					_pendingProgress = Math.max( 0, Math.min( 1, aProgress ) );
					_hasPendingProgress = true;
					scheduleUpdate();
				}
			}

			@Override
			public boolean isCancellationRequested( ) {
				return GuiCliApplication.this.isCancellationRequested();
			}
		};
		try {
			// When the probe is not executable the streams are closed here; otherwise
			// `onCommandFinished` closes them.
			final ArgsProbe theProbe = startCommand( theContext );
			if ( !theProbe.isExecutable() ) {
				theOut.close();
				theErr.close();
			}
			// Updates the controls and button states to match whether the command is now running.
			refresh();
			return theProbe;
		}
		catch ( RuntimeException | Error e ) {
			theOut.close();
			theErr.close();
			throw e;
		}
	}

	/** Requests cooperative cancellation of the command. */
	public void cancel() {
		requireFxThread();
		cancelCommand();
	}

	/**
	 * Returns whether a command is executed in the background.
	 *
	 * @return true while a command is running.
	 */
	public boolean isCommandRunning() {
		requireFxThread();
		return isRunning();
	}

	/** Requests cooperative cancellation and closes the stage when idle. */
	@Override
	public void close() {
		requireFxThread();
		// Set before cancelling so that a command still running will trigger `close` again from
		// `onCommandFinished`.
		_isCloseRequested = true;
		cancelCommand();
		// Only an idle application actually closes; disabling the view also makes an embedded view
		// with no stage inert.
		if ( !isRunning() ) {
			_isClosed = true;
			if ( _stage != null ) {
				_stage.close();
			}
			if ( _view != null ) {
				_view.setDisable( true );
			}
		}
	}

	@Override
	protected void onCommandStarting() {
		// Resets the per-run state so this run's separator decision and progress display start
		// fresh.
		_hasCommandOutput = false;
		_progress.setProgress( 0 );
		_progressLabel.setText( "" );
		_status.setText( "" );
	}

	@Override
	protected void onCommandFailure( Exception aException ) {
		// Goes through the buffered output path, so it is safe to call off the FX thread.
		appendOutput( text( "failed", "Command failed:" ) + " " + toFailureMessage( aException ) + "\n" );
	}

	@Override
	protected void onCommandFinished( CliExecutionContext aContext ) {
		// The streams are closed before the FX work so anything they write on close is already
		// pending when `flushUpdates` drains it.
		aContext.getStandardPrintStream().close();
		aContext.getErrorPrintStream().close();
		// Runs inline on the FX thread; otherwise it is queued and skipped if the application has
		// closed in the meantime.
		onFx( () -> {
			// Drains pending output first so the separator lands after all of this run's text.
			flushUpdates();
			// Makes the next run's text start on a new line even if this run's last line had no
			// line break.
			_isOutputLineOpen = false;
			// A null item is drawn as a separator by the cell factory. It is added only after
			// nonblank output and never directly after another separator.
			if ( _hasCommandOutput && !_output.getItems().isEmpty() && _output.getItems().getLast() != null ) {
				_output.getItems().add( null );
				_output.scrollTo( _output.getItems().size() - 1 );
			}
			super.onCommandFinished( aContext );
			refresh();
			// Set after `refresh`, because `refresh` overwrites the status with the probe's
			// message.
			if ( isCancellationRequested() ) {
				_status.setText( text( "cancelled", "Command cancelled." ) );
			}
			// Completes a close that was deferred because the command was running.
			if ( _isCloseRequested ) {
				close();
			}
		} );
	}

	/**
	 * Builds a left scroll pane holding the action toggles and operand editors, a center area with
	 * optional content, description, output and status above the buttons, and a progress footer at
	 * the bottom. Invisible operands get no control.
	 */
	private BorderPane createView() {
		final VBox theSettings = new VBox( LAYOUT_SPACING );
		theSettings.setPadding( PANEL_PADDING );
		final FlowPane theActions = new FlowPane( LAYOUT_SPACING, LAYOUT_SPACING );
		for ( Operand<?> eAction : getSession().getSyntaxModel().getActions() ) {
			if ( !eAction.isVisible() ) {
				continue;
			}
			// The button's selected state is reset from the session in `refresh`, so it follows
			// the session rather than the raw click.
			final ToggleButton theButton = new ToggleButton( label( eAction, true ) );
			theButton.setOnAction( event -> {
				getSession().toggleAction( eAction );
				refresh();
			} );
			_actions.put( eAction, theButton );
			theActions.getChildren().add( theButton );
		}
		theSettings.getChildren().add( theActions );
		for ( Operand<?> eOperand : getSession().getSyntaxModel().getOperands() ) {
			if ( eOperand.isVisible() && getSession().getSyntaxModel().isValueOperand( eOperand ) ) {
				final Node theEditor = createEditor( eOperand );
				// A flag's checkbox carries its own label, so only other operands get a separate
				// label row.
				final Node theRow = eOperand instanceof Flag ? theEditor : new VBox( FIELD_SPACING, new Label( label( eOperand, false ) ), theEditor );
				_rows.put( eOperand, theRow );
				theSettings.getChildren().add( theRow );
			}
		}
		final ScrollPane theScroll = new ScrollPane( theSettings );
		theScroll.setFitToWidth( true );
		theScroll.setPrefViewportWidth( SETTINGS_PREFERRED_WIDTH );
		_description = new Label();
		_description.setWrapText( true );
		// Visibility is bound to non-empty text and layout management to visibility, so an empty
		// label takes no space.
		_description.visibleProperty().bind( _description.textProperty().isNotEmpty() );
		_description.managedProperty().bind( _description.visibleProperty() );
		_output = createOutput();
		_progress = new ProgressBar( 0 );
		_progress.setMaxWidth( Double.MAX_VALUE );
		_progress.getStyleClass().add( "zalmerel-cli-progress" );
		_progress.setMinWidth( 0 );
		_progressLabel = new Label();
		_progressLabel.setMinWidth( 0 );
		_progressLabel.visibleProperty().bind( _progressLabel.textProperty().isNotEmpty() );
		_progressLabel.managedProperty().bind( _progressLabel.visibleProperty() );
		_status = new Label();
		_status.setWrapText( true );
		_status.visibleProperty().bind( _status.textProperty().isNotEmpty() );
		_status.managedProperty().bind( _status.visibleProperty() );
		_execute = new Button( text( "run", "Run" ) );
		_execute.setOnAction( event -> execute() );
		_cancel = new Button( text( "cancel", "Cancel" ) );
		_cancel.setOnAction( event -> cancel() );
		_clear = new Button( text( "clear", "Clear" ) );
		_clear.setOnAction( event -> {
			getSession().clear();
			refresh();
		} );
		final Button theClose = new Button( text( "close", "Close" ) );
		theClose.setOnAction( event -> close() );
		final VBox theFeedback = new VBox( LAYOUT_SPACING, _description, _output, _status );
		// Keeps the feedback area from shrinking below its preferred height.
		theFeedback.setMinHeight( Region.USE_PREF_SIZE );
		VBox.setVgrow( _output, Priority.ALWAYS );
		VBox.setVgrow( theFeedback, Priority.SOMETIMES );
		final FlowPane theButtons = new FlowPane( LAYOUT_SPACING, LAYOUT_SPACING, _execute, _cancel, _clear, theClose );
		theButtons.setAlignment( Pos.CENTER_RIGHT );
		theButtons.setPadding( PANEL_PADDING );
		theButtons.setMinHeight( Region.USE_PREF_SIZE );
		theButtons.getStyleClass().add( "zalmerel-cli-actions" );
		final HBox theFooter = new HBox( STATUS_TEXT_SPACING, _progressLabel, _progress );
		theFooter.setAlignment( Pos.CENTER_LEFT );
		HBox.setMargin( _progressLabel, STATUS_LABEL_MARGIN );
		HBox.setHgrow( _progress, Priority.ALWAYS );
		// The label's maximum width follows the footer width divided by
		// `PROGRESS_MESSAGE_WIDTH_DIVISOR`.
		_progressLabel.maxWidthProperty().bind( theFooter.widthProperty().divide( PROGRESS_MESSAGE_WIDTH_DIVISOR ) );
		theFooter.setPadding( STATUS_PADDING );
		theFooter.getStyleClass().add( "zalmerel-cli-status" );
		theFooter.setMinHeight( Region.USE_PREF_SIZE );
		final BorderPane theRoot = new BorderPane();
		// If the stylesheet resource is absent, `getResource` returns null and this line throws
		// `NullPointerException`.
		theRoot.getStylesheets().add( GuiCliApplication.class.getResource( "GuiCliApplication.css" ).toExternalForm() );
		final VBox thePresentation;
		if ( _content != null ) {
			thePresentation = new VBox( LAYOUT_SPACING, _content, theFeedback );
			VBox.setVgrow( _content, Priority.ALWAYS );
		}
		else {
			thePresentation = new VBox( theFeedback );
		}
		// A zero minimum size lets the area shrink below its content; the clip below hides what
		// would otherwise overflow.
		thePresentation.setMinSize(0, 0);
		// Clip the presentation to its layout bounds:
		final Rectangle theClip = new Rectangle();
		theClip.widthProperty().bind( thePresentation.widthProperty() );
		theClip.heightProperty().bind( thePresentation.heightProperty() );
		thePresentation.setClip( theClip );
		final BorderPane theCommandArea = new BorderPane( thePresentation );
		theCommandArea.setBottom( theButtons );
		theCommandArea.setMinSize( 0, 0 );
		BorderPane.setMargin( theButtons, SECTION_MARGIN );
		theRoot.setCenter( theCommandArea );
		theRoot.setLeft( theScroll );
		BorderPane.setMargin( theCommandArea, COMMAND_MARGIN );
		BorderPane.setMargin( theScroll, SETTINGS_MARGIN );
		BorderPane.setMargin( theFooter, SECTION_MARGIN );
		theRoot.setBottom( theFooter );
		return theRoot;
	}

	/**
	 * Each list item holds one output line, and a null item stands for a separator between runs.
	 */
	private ListView<String> createOutput() {
		final ListView<String> theOutput = new ListView<>();
		theOutput.setPrefHeight( OUTPUT_PREFERRED_HEIGHT );
		theOutput.getSelectionModel().setSelectionMode( SelectionMode.MULTIPLE );
		theOutput.setStyle( "-fx-font-family: monospace;" );
		theOutput.setCellFactory( view -> {
			final Separator theSeparator = new Separator();
			final ListCell<String> theCell = new ListCell<String>() {

				@Override
				protected void updateItem( String aItem, boolean isEmpty ) {
					super.updateItem( aItem, isEmpty );
					// Text is shown only for non-null items, and the separator graphic only for a
					// null item in a non-empty cell.
					setText( isEmpty || aItem == null ? null : aItem );
					setGraphic( isEmpty || aItem != null ? null : theSeparator );
				}
			};
			theCell.setWrapText( true );
			// A zero preferred width keeps long lines from forcing the list wider, so the text
			// wraps to the cell width instead.
			theCell.setPrefWidth( 0 );
			// The separator spans the cell's inner width; a 400 px cell with 5 px left and right
			// insets gives a 390 px separator, never negative.
			theSeparator.prefWidthProperty()
					.bind( Bindings.createDoubleBinding( () -> Math.max( 0,
							theCell.getWidth() - theCell.getInsets().getLeft() - theCell.getInsets().getRight() ),
							theCell.widthProperty(), theCell.insetsProperty() ) );
			return theCell;
		} );
		final MenuItem theCopy = new MenuItem( text( "copy", "Copy" ) );
		theCopy.setOnAction( event -> copyOutput() );
		// Copy is disabled while nothing is selected.
		theCopy.disableProperty().bind( Bindings.isEmpty( theOutput.getSelectionModel().getSelectedItems() ) );
		theOutput.setContextMenu( new ContextMenu( theCopy ) );
		theOutput.setOnKeyPressed( aEvent -> {
			// Shortcut means Ctrl or Command depending on the platform.
			if ( aEvent.isShortcutDown() && aEvent.getCode() == KeyCode.C ) {
				copyOutput();
				aEvent.consume();
			}
		} );
		return theOutput;
	}

	private void copyOutput() {
		final ClipboardContent theContent = new ClipboardContent();
		// Separators are dropped and the selected lines are joined with the platform line
		// separator.
		theContent.putString( _output.getSelectionModel().getSelectedItems().stream().filter( Objects::nonNull )
				.collect( Collectors.joining( System.lineSeparator() ) ) );
		Clipboard.getSystemClipboard().setContent( theContent );
	}

	/**
	 * Picks a checkbox for a `Flag`, a combo box for enum types, a text area for an `ArrayOperand`
	 * and a text field otherwise. Each control reports its new text through `changeValue`.
	 */
	private Control createControl( Operand<?> aOperand ) {
		final Control theControl;
		if ( aOperand instanceof Flag ) {
			final CheckBox theCheckBox = new CheckBox( label( aOperand, false ) );
			// Sends "true" or "false", which `refresh` parses back with `Boolean.parseBoolean`.
			theCheckBox.selectedProperty().addListener( ( aObservable, aOldValue, aValue ) -> changeValue( aOperand, aValue.toString() ) );
			theControl = theCheckBox;
		}
		else if ( aOperand.getType() != null && aOperand.getType().isEnum() ) {
			final ComboBox<String> theComboBox = new ComboBox<>();
			// The leading empty entry lets the user clear the value.
			theComboBox.getItems().add( "" );
			for ( Object eValue : aOperand.getType().getEnumConstants() ) {
				theComboBox.getItems().add( ((Enum<?>) eValue).name() );
			}
			theComboBox.valueProperty().addListener( ( aObservable, aOldValue, aValue ) -> changeValue( aOperand, aValue ) );
			theControl = theComboBox;
		}
		else if ( aOperand instanceof ArrayOperand ) {
			final TextArea theText = new TextArea();
			theText.setPrefRowCount( 3 );
			theText.textProperty().addListener( ( aObservable, aOldValue, aValue ) -> changeValue( aOperand, aValue ) );
			theControl = theText;
		}
		else {
			final TextField theText = new TextField();
			theText.textProperty().addListener( ( aObservable, aOldValue, aValue ) -> changeValue( aOperand, aValue ) );
			theControl = theText;
		}
		// Shows the operand's description while its control has focus and clears it on focus loss;
		// the null check is needed because controls are created before `_description`.
		theControl.focusedProperty().addListener( ( aObservable, wasFocused, isFocused ) -> {
			if ( _description != null ) {
				_description.setText( isFocused ? aOperand.getDescription( context() ) : "" );
			}
		} );
		_controls.put( aOperand, theControl );
		return theControl;
	}

	/**
	 * Only a text field whose type is `File` or `Path` (or a subtype) gets a browse button; array
	 * operands use a text area and get none.
	 */
	private Node createEditor( Operand<?> aOperand ) {
		final Control theControl = createControl( aOperand );
		final Class<?> theType = aOperand.getType();
		if ( theControl instanceof TextField theText && theType != null &&
				(File.class.isAssignableFrom( theType ) || Path.class.isAssignableFrom( theType )) ) {
			final Button theBrowse = new Button( String.valueOf( MoreText.MORE_TEXT_AFTER.getChar() ) );
			theBrowse.setAccessibleText( text( "file.browse", "Choose a local path" ) );
			// The button is disabled together with its field while a command runs.
			theBrowse.disableProperty().bind( theText.disabledProperty() );
			theBrowse.setOnAction( event -> browse( aOperand, theText ) );
			final HBox theEditor = new HBox( FIELD_SPACING, theText, theBrowse );
			HBox.setHgrow( theText, Priority.ALWAYS );
			return theEditor;
		}
		return theControl;
	}

	private void browse( Operand<?> aOperand, TextField aText ) {
		final File theInitial = toInitialFile( aText.getText() );
		// A field naming a directory opens the dialog there; otherwise its parent is used, so
		// "/tmp/a.txt" starts in /tmp with "a.txt" as the initial name.
		final File theDirectory = theInitial.isDirectory() ? theInitial : theInitial.getParentFile();
		// The dialog is owned by the window only when the view is attached to a scene.
		final Window theOwner = _view.getScene() != null ? _view.getScene().getWindow() : null;
		final File theSelected;
		if ( aOperand instanceof DirectoryOption ) {
			final DirectoryChooser theChooser = new DirectoryChooser();
			theChooser.setTitle( text( "directory.select", "Select a local directory" ) );
			if ( theDirectory != null && theDirectory.isDirectory() ) {
				theChooser.setInitialDirectory( theDirectory );
			}
			theSelected = theChooser.showDialog( theOwner );
		}
		else {
			// With an `InitFlag` action selected a save dialog is used, so the destination need
			// not exist yet; otherwise an open dialog is used.
			final boolean isInitializing = getSession().getSelectedActions().stream().anyMatch( InitFlag.class::isInstance );
			final FileChooser theChooser = new FileChooser();
			theChooser.setTitle( isInitializing ? text( "file.save", "Select a destination file" ) : text( "file.select", "Select a local file" ) );
			if ( theDirectory != null && theDirectory.isDirectory() ) {
				theChooser.setInitialDirectory( theDirectory );
			}
			if ( !theInitial.isDirectory() ) {
				theChooser.setInitialFileName( theInitial.getName() );
			}
			theSelected = isInitializing ? theChooser.showSaveDialog( theOwner ) : theChooser.showOpenDialog( theOwner );
		}
		// A cancelled dialog returns null and leaves the field as it was; setting the text fires
		// the field's listener, which stores the value.
		if ( theSelected != null ) {
			aText.setText( theSelected.toPath().toString() );
		}
		aText.requestFocus();
	}

	private static File toInitialFile( String aText ) {
		try {
			// A blank field means the working directory; the path is made absolute and normalized,
			// so "a/../b" becomes the working directory plus "b". An invalid path also falls back
			// to the working directory.
			return Path.of( aText.isBlank() ? "." : aText ).toAbsolutePath().normalize().toFile();
		}
		catch ( InvalidPathException e ) {
			return new File( "." ).getAbsoluteFile();
		}
	}

	private void changeValue( Operand<?> aOperand, String aValue ) {
		// Ignores events caused by `refresh` itself, and edits made while a command runs are not
		// written to the session.
		if ( !_isRefreshing && !isRunning() ) {
			getSession().setValue( aOperand, aValue );
			refresh();
		}
	}

	/**
	 * Copies the session state into the controls, sets visibility and enabled state, and when idle
	 * enables Run only if the session's probe is executable.
	 */
	private void refresh() {
		_isRefreshing = true;
		try {
			final boolean isRunning = isRunning();
			for ( Map.Entry<Operand<?>, ToggleButton> eEntry : _actions.entrySet() ) {
				eEntry.getValue().setSelected( getSession().getSelectedActions().contains( eEntry.getKey() ) );
				eEntry.getValue().setDisable( isRunning );
			}
			for ( Map.Entry<Operand<?>, Control> eEntry : _controls.entrySet() ) {
				// A missing value shows as empty text.
				final String theValue = Objects.toString( getSession().getValues().get( eEntry.getKey() ), "" );
				final Control theControl = eEntry.getValue();
				if ( theControl instanceof CheckBox theCheckBox ) {
					// Any text other than "true" (ignoring case) leaves the box unchecked.
					theCheckBox.setSelected( Boolean.parseBoolean( theValue ) );
				}
				else if ( theControl instanceof ComboBox<?> theComboBox ) {
					@SuppressWarnings("unchecked")
					final ComboBox<String> theChoices = (ComboBox<String>) theComboBox;
					// A value that is not one of the enum names is appended so the combo box can
					// display it; appended entries stay in the list.
					if ( !theChoices.getItems().contains( theValue ) ) {
						theChoices.getItems().add( theValue );
					}
					// This fires the combo box's listener, but `_isRefreshing` suppresses the
					// write back to the session.
					theChoices.setValue( theValue );
				}
				else if ( theControl instanceof TextField theText ) {
					theText.setText( theValue );
				}
				else if ( theControl instanceof TextArea theTextArea ) {
					theTextArea.setText( theValue );
				}
				theControl.setDisable( isRunning );
				// A row is shown only when the syntax model ties its operand to the selected
				// actions; it is unmanaged while hidden, so it takes no space.
				final boolean isVisible = getSession().getSyntaxModel().isSelected( eEntry.getKey(), getSession().getSelectedActions() );
				_rows.get( eEntry.getKey() ).setVisible( isVisible );
				_rows.get( eEntry.getKey() ).setManaged( isVisible );
			}
			_cancel.setDisable( !isRunning );
			_clear.setDisable( isRunning );
			if ( isRunning ) {
				_execute.setDisable( true );
			}
			else {
				final ArgsProbe theProbe = getSession().probe();
				_execute.setDisable( !theProbe.isExecutable() );
				// Shows the probe's failure message, or clears the status when the probe has none.
				_status.setText( theProbe.getException() != null ? toFailureMessage( theProbe.getException() ) : "" );
			}
		}
		finally {
			// Reset in `finally` so a failing refresh does not leave the listeners suppressed.
			_isRefreshing = false;
		}
	}

	private CliContext context() {
		// A fresh context is built on each call from the parser's syntax metrics and locale.
		return new CliContext( getArgsParser(), getArgsParser().getSyntaxMetrics(), false, getArgsParser().getLocale() );
	}

	private String label( Operand<?> aOperand, boolean isAction ) {
		// Actions fall back to the syntax model's action name, and other operands to their alias
		// or else their class's simple name.
		final String theFallback = isAction ? getSession().getSyntaxModel().toActionName( aOperand ) : Objects.toString( aOperand.getAlias(), aOperand.getClass().getSimpleName() );
		return context().toOperandLabel( aOperand, theFallback, isAction );
	}

	private String text( String aKey, String aFallback ) {
		// Looks the key up in the package's `FxMessages` bundle for the parser's locale, passing
		// the given text as the fallback.
		return MessageLocalizer.toLocalizedMessage( GuiCliApplication.class, GuiCliApplication.class.getPackageName() + ".FxMessages", aKey, aFallback, getArgsParser().getLocale() );
	}

	private void appendOutput( String aText ) {
		synchronized ( _pendingOutput ) {
			// Only the last `OUTPUT_CAPACITY` characters of the text are taken, then the buffer is
			// trimmed from the front. With 30000 pending, appending 5000 gives 35000, and the
			// first 2232 are deleted.
			_pendingOutput.append( aText, Math.max( 0, aText.length() - OUTPUT_CAPACITY ), aText.length() );
			if ( _pendingOutput.length() > OUTPUT_CAPACITY ) {
				_pendingOutput.delete( 0, _pendingOutput.length() - OUTPUT_CAPACITY );
			}
			// Scheduled while still holding the lock, so the flag and the buffer change together.
			scheduleUpdate();
		}
	}

	/**
	 * Called under the lock; at most one flush is queued, and writes made before it runs are
	 * picked up by that same flush.
	 */
	private void scheduleUpdate() {
		if ( !_isUpdateScheduled ) {
			_isUpdateScheduled = true;
			Platform.runLater( this::flushUpdates );
		}
	}

	private void flushUpdates() {
		final String theOutput;
		final String theProgressMessage;
		final float theProgress;
		final boolean hasProgress;
		// Takes a snapshot and resets the pending state under the lock, then touches the UI
		// outside it so writers are not blocked by layout work.
		synchronized ( _pendingOutput ) {
			theOutput = _pendingOutput.toString();
			_pendingOutput.setLength( 0 );
			theProgressMessage = _pendingProgressMessage;
			theProgress = _pendingProgress;
			hasProgress = _hasPendingProgress;
			_hasPendingProgress = false;
			// Clearing the flag here means any write after this snapshot queues a new flush.
			_isUpdateScheduled = false;
		}
		if ( _isClosed ) {
			return;
		}
		if ( !theOutput.isEmpty() ) {
			appendVisibleOutput( theOutput );
		}
		if ( hasProgress ) {
			_progress.setProgress( theProgress );
			// Line breaks and tabs become spaces and the text is stripped, so the label stays on
			// one line.
			_progressLabel.setText( theProgressMessage.replaceAll( "\\R|\\t", " " ).strip() );
		}
	}

	/**
	 * Splits the text on line breaks: with an open line "ab", the text "c\nd" makes it "abc" and
	 * starts a new open item "d". Each new item adds one to the count for its line break.
	 */
	private void appendVisibleOutput( String aText ) {
		_hasCommandOutput |= !aText.isBlank();
		for ( int eStart = 0; eStart < aText.length(); ) {
			final int theEnd = aText.indexOf( '\n', eStart );
			final String thePart = aText.substring( eStart, theEnd >= 0 ? theEnd : aText.length() );
			if ( !_isOutputLineOpen ) {
				_output.getItems().add( "" );
				_outputCharacters++;
			}
			final int theLast = _output.getItems().size() - 1;
			_output.getItems().set( theLast, _output.getItems().get( theLast ) + thePart );
			_outputCharacters += thePart.length();
			_isOutputLineOpen = theEnd < 0;
			eStart = theEnd >= 0 ? theEnd + 1 : aText.length();
		}
		// Drops the oldest characters until the count fits. With an excess of 10 and a first line
		// "abc", four are removed (the line and its break) and the item goes; with an excess of 3
		// and "hello", it becomes "lo". Separators are removed without changing the count.
		while ( _outputCharacters > OUTPUT_CAPACITY ) {
			final String theFirst = _output.getItems().getFirst();
			if ( theFirst == null ) {
				_output.getItems().removeFirst();
				continue;
			}
			final int theRemoved = Math.min( _outputCharacters - OUTPUT_CAPACITY, theFirst.length() + 1 );
			if ( theRemoved > theFirst.length() ) {
				_output.getItems().removeFirst();
			}
			else {
				_output.getItems().set( 0, theFirst.substring( theRemoved ) );
			}
			_outputCharacters -= theRemoved;
		}
		// Leading separators are removed so the list never starts with one.
		while ( !_output.getItems().isEmpty() && _output.getItems().getFirst() == null ) {
			_output.getItems().removeFirst();
		}
		_output.scrollTo( _output.getItems().size() - 1 );
	}

	/**
	 * Runs the action inline on the FX thread; otherwise it is queued and skipped if the
	 * application is closed by the time it runs.
	 */
	private void onFx( Runnable aAction ) {
		if ( Platform.isFxApplicationThread() ) {
			aAction.run();
		}
		else {
			Platform.runLater( () -> {
				if ( !_isClosed ) {
					aAction.run();
				}
			} );
		}
	}

	private static void requireFxThread() {
		if ( !Platform.isFxApplicationThread() ) {
			throw new IllegalStateException( "Use the JavaFX application thread for the graphical frontend." );
		}
	}

	/**
	 * Complete lines get a line break appended; partial text is passed without one, so
	 * `appendVisibleOutput` continues the open line.
	 */
	private class ViewOutputStream extends AbstractCliOutputStream {

		@Override
		protected void onText( String aText, boolean isComplete ) {
			appendOutput( aText + (isComplete ? "\n" : "") );
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// BUILDER:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Builder for constructing a {@link GuiCliApplication} instance.
	 */
	public static class Builder extends AbstractInteractiveCli.Builder<Builder> implements ContentAccessor.ContentBuilder<Node, Builder> {

		/**
		 * Optional; when it is null the view shows only the feedback area in the center.
		 */
		private Node _content;

		public Builder( ArgsParser aParser, CliCommand aCommand ) {
			super( aParser, aCommand );
		}

		public Builder( CliSession aSession, CliCommand aCommand ) {
			super( aSession, aCommand );
		}

		@Override
		public Builder withContent( Node aContent ) {
			_content = aContent;
			return this;
		}

		public GuiCliApplication build() {
			return new GuiCliApplication( this );
		}

		@Override
		protected Builder self() {
			return this;
		}
	}
}
