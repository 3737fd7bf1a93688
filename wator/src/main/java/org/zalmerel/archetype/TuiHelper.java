package org.zalmerel.archetype;

import com.googlecode.lanterna.gui2.BasicWindow;
import com.googlecode.lanterna.gui2.BorderLayout;
import com.googlecode.lanterna.gui2.Component;
import com.googlecode.lanterna.gui2.Interactable;
import com.googlecode.lanterna.gui2.Label;
import com.googlecode.lanterna.gui2.LinearLayout;
import com.googlecode.lanterna.gui2.MultiWindowTextGUI;
import com.googlecode.lanterna.gui2.Panel;
import com.googlecode.lanterna.gui2.ProgressBar;
import com.googlecode.lanterna.gui2.TextGUI;
import com.googlecode.lanterna.gui2.Window;
import com.googlecode.lanterna.gui2.WindowListenerAdapter;
import com.googlecode.lanterna.input.KeyStroke;
import com.googlecode.lanterna.input.KeyType;
import com.googlecode.lanterna.screen.Screen;
import com.googlecode.lanterna.terminal.DefaultTerminalFactory;
import com.googlecode.lanterna.terminal.MouseCaptureMode;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zalmerel.cli.AbstractCliOutputStream;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.exception.IORuntimeException;
import org.zalmerel.mixin.ContentAccessor;

/**
 * Runs an application's command in a Lanterna screen showing the content, the
 * command's messages and its progress.
 */
public final class TuiHelper {

	/**
	 * Only the newest five message lines are kept; older ones drop off the top.
	 */
	private static final int MESSAGE_LINES = 5;
	/**
	 * The bar runs from 0 to 100, so a fraction of 0.25 shows as 25.
	 */
	private static final int PERCENT = 100;

	private TuiHelper() {
	}

	/**
	 * Creates a builder for a terminal application.
	 * 
	 * @return The builder.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Configures a terminal application and runs its command.
	 */
	public static final class Builder extends CliHelper.Builder<Builder> implements ContentAccessor.ContentBuilder<Component, Builder> {

		private Component _content;

		Builder() {
		}

		/**
		 * Sets the component shown above the command's messages.
		 * 
		 * @param aContent The component.
		 * 
		 * @return This builder.
		 */
		@Override
		public Builder withContent( Component aContent ) {
			_content = aContent;
			return this;
		}

		/**
		 * Runs the command in the background while the screen takes keys. Escape
		 * cancels a running command and leaves; after the run the screen stays
		 * until Escape.
		 * 
		 * @param aCommand The command.
		 * 
		 * @throws IORuntimeException when the terminal cannot be used.
		 */
		public void runTui( CliHelperCommand aCommand ) {
			// Clicks, drags and the wheel reach the content, which scrolls by them.
			try ( Screen theScreen = new DefaultTerminalFactory().setMouseCaptureMode( MouseCaptureMode.CLICK_RELEASE_DRAG ).createScreen() ) {
				theScreen.startScreen();
				final MultiWindowTextGUI theGui = new MultiWindowTextGUI( theScreen );
				// The context owns the status components, so it must exist before the panel that
				// places them.
				final TuiContext theContext = new TuiContext( theGui );
				final Panel theStatus = new Panel( new LinearLayout() );
				theStatus.addComponent( theContext._progressLabel );
				theStatus.addComponent( theContext._progress, LinearLayout.createLayoutData( LinearLayout.Alignment.Fill ) );
				theStatus.addComponent( theContext._messages );
				final Panel thePanel = new Panel( new BorderLayout() );
				thePanel.addComponent( _content, BorderLayout.Location.CENTER );
				thePanel.addComponent( theStatus, BorderLayout.Location.BOTTOM );
				final BasicWindow theWindow = new BasicWindow( _title );
				theWindow.setHints( List.of( Window.Hint.FULL_SCREEN ) );
				theWindow.setComponent( thePanel );
				// Nothing else on the screen takes input, so the keys always scroll the content.
				if ( _content instanceof Interactable theInteractable ) {
					theWindow.setFocusedInteractable( theInteractable );
				}
				// The command runs on its own thread because addWindowAndWait blocks this one to
				// take keys.
				final Thread theThread = new Thread( () -> {
					try {
						execute( toArgsWithout( "--tui" ), theContext, aCommand, true );
					}
					catch ( Exception e ) {
						// The failure is already printed into the screen's messages.
					}
					// Logged after success and after failure alike.
					theContext.log( "Press Escape to leave." );
				} );
				theWindow.addWindowListener( new WindowListenerAdapter() {
					@Override
					public void onUnhandledInput( Window aWindow, KeyStroke aKeyStroke, AtomicBoolean aHasBeenHandled ) {
						if ( aKeyStroke.getKeyType() == KeyType.Escape ) {
							// The flag is set before the interrupt, so a command that polls
							// isCancellationRequested rather than the interrupt still stops.
							theContext._isCancellationRequested = true;
							theThread.interrupt();
							aWindow.close();
						}
					}
				} );
				theThread.start();
				// Returns once the window is closed, which only Escape does here.
				theGui.addWindowAndWait( theWindow );
				// The caller destroys the model after this method, so the command must have ended.
				theThread.join();
			}
			catch ( IOException e ) {
				throw new IORuntimeException( "The terminal cannot be used.", e );
			}
			catch ( InterruptedException e ) {
				// Keeps the interrupt visible to the caller.
				Thread.currentThread().interrupt();
			}
		}
	}

	private static class TuiContext implements CliExecutionContext {

		private final Label _messages = new Label( "" );
		private final Label _progressLabel = new Label( "" );
		private final ProgressBar _progress = new ProgressBar( 0, PERCENT );
		private final List<String> _lines = new ArrayList<>();
		private final PrintStream _out = createStream();
		private final PrintStream _err = createStream();
		private final TextGUI _gui;
		/**
		 * Written on the GUI thread and read on the command thread.
		 */
		private volatile boolean _isCancellationRequested;
		/**
		 * True while the last entry of _lines is a line still waiting for its end.
		 */
		private boolean _isLineOpen;

		TuiContext( TextGUI aGui ) {
			_gui = aGui;
		}

		@Override
		public PrintStream getStandardPrintStream() {
			return _out;
		}

		@Override
		public PrintStream getErrorPrintStream() {
			return _err;
		}

		@Override
		public void log( String aMessage ) {
			append( aMessage, true );
		}

		@Override
		public void reportProgress( String aMessage, float aProgress ) {
			// Components are changed on the GUI thread only, which draws them.
			_gui.getGUIThread().invokeLater( () -> {
				_progressLabel.setText( aMessage );
				// A negative fraction, as sent for an unknown total, shows an empty bar.
				_progress.setValue( Math.round( Math.max( 0, aProgress ) * PERCENT ) );
			} );
		}

		@Override
		public boolean isCancellationRequested() {
			return _isCancellationRequested;
		}

		/**
		 * Both streams and log may append from different threads, and _lines and _isLineOpen
		 * change together.
		 */
		private synchronized void append( String aText, boolean isComplete ) {
			// An unfinished line flushed before its end is continued by the next text.
			if ( _isLineOpen ) {
				_lines.set( _lines.size() - 1, _lines.getLast() + aText );
			}
			else {
				_lines.add( aText );
			}
			_isLineOpen = !isComplete;
			while ( _lines.size() > MESSAGE_LINES ) {
				_lines.removeFirst();
			}
			// The text is built on the calling thread, so the GUI thread gets a fixed string
			// rather than the shared list.
			final String theText = String.join( "\n", _lines );
			_gui.getGUIThread().invokeLater( () -> _messages.setText( theText ) );
		}

		private PrintStream createStream() {
			return new PrintStream( new AbstractCliOutputStream() {
				@Override
				protected void onText( String aText, boolean isComplete ) {
					append( aText, isComplete );
				}
			}, true, StandardCharsets.UTF_8 );
		}
	}
}
