package org.zalmerel.archetype;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.CliSession;
import org.zalmerel.cli.ext.gui.GuiCliApplication;
import org.zalmerel.mixin.ContentAccessor;

/**
 * Runs an application's command in a JavaFX window, where the user can change
 * the arguments and run it again.
 */
public final class GuiHelper {

	private GuiHelper() {
	}

	/**
	 * Creates a builder for a graphical application.
	 * 
	 * @return The builder.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Configures a graphical application and runs its command.
	 */
	public static final class Builder extends CliHelper.Builder<Builder> implements ContentAccessor.ContentBuilder<Node, Builder> {

		private Node _content;

		Builder() {
		}

		/**
		 * Sets the node shown above the command's output.
		 * 
		 * @param aContent The node.
		 * 
		 * @return This builder.
		 */
		@Override
		public Builder withContent( Node aContent ) {
			_content = aContent;
			return this;
		}

		/**
		 * Shows the application on the stage and executes the command at once.
		 * Every execution parses the arguments the window then holds; a failure
		 * is shown in the window.
		 * 
		 * @param aStage The stage.
		 * @param aCommand The command.
		 */
		public void runGui( Stage aStage, CliHelperCommand aCommand ) {
			// The window is the GUI already, so --gui would only be an argument no case takes.
			final CliSession theSession = new CliSession( new ArgsParser( _syntax ), toArgsWithout( "--gui" ) );
			// The title and content are read here, so setting them on the builder afterwards does
			// not change this window.
			final GuiCliApplication theApplication = GuiCliApplication.builder( theSession, ( aArgs, aContext ) -> execute( aArgs, aContext, aCommand, false ) ).withContent( _content ).withTitle( _title ).build();
			// The window is shown before the first execution, so that run's output and failure
			// already appear in it.
			theApplication.show( aStage );
			theApplication.execute();
		}
	}
}
