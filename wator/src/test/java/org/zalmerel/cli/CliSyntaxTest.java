/*
 * Builds a syntax of three cases with CliSugar: one of run, step or reset with optional width,
 * config, verbose and names; version with optional verbose; and init with optional config. Checks
 * ArgsParser parsing, error messages and usage text, then CliSession, which keeps a parse as
 * selected actions and string values that can be toggled, edited, turned back into arguments and
 * probed. The operands are instance fields the parser writes into, so each parse overwrites their
 * enabled state and values, and the assertions read them directly.
 */
package org.zalmerel.cli;

import static org.junit.jupiter.api.Assertions.*;
import static org.zalmerel.cli.CliSugar.*;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CliSyntaxTest {

	private final Operation _run = new Operation( "run", "Run." );
	private final Operation _step = new Operation( "step", "Step." );
	private final Operation _reset = new Operation( "reset", "Reset." );
	/**
	 * The 69 fills the {0} placeholder of the description, shown in the usage text.
	 */
	private final IntOption _width = new IntOption( "width", "width", "Columns (default: {0})." ).withDescriptionArgument( 69 );
	private final ConfigurationOption _config = configurationOption();
	private final Flag _verbose = verboseFlag();
	private final Flag _version = versionFlag();
	private final InitFlag _init = initFlag();
	private final ArrayOperand _names = new ArrayOperand( "name", "name", "Names." );
	private final ArgsParser _parser = new ArgsParser( cases( and( xor( _run, _step, _reset ), optional( _width, _config, _verbose, _names ) ), and( _version, optional( _verbose ) ), and( _init, optional( _config ) ) ) );

	@Test
	void parseRules() {
		_parser.parse( new String[] { "--verbose", "--width", "30", "run" } );
		assertTrue( _run.isEnabled() && _verbose.isEnabled() && !_step.isEnabled() );
		assertEquals( 30, _width.getValue() );
		// The shared flag matches in another case, and the operands of the first case are reset.
		_parser.parse( new String[] { "-v", "--version" } );
		// Width is null again although the first parse set it.
		assertTrue( _version.isEnabled() && _verbose.isEnabled() && !_run.isEnabled() && _width.getValue() == null );
		_parser.parse( new String[] { "run", "--name", "a", "--name", "b" } );
		// A repeated option collects its values in order.
		assertArrayEquals( new String[] { "a", "b" }, _names.getValue() );
		// A value is never taken for an operation.
		_parser.parse( new String[] { "step", "--config", "run" } );
		assertTrue( _step.isEnabled() && !_run.isEnabled() );
		// The config option takes the next argument as a file even though it is spelled like an
		// operation.
		assertEquals( new File( "run" ), _config.getValue() );
		// Alternatives of one xor show in parentheses split by "|", optional operands in brackets.
		assertTrue( _parser.toUsage( "wator" ).contains( "wator (run | step | reset) [--width <integer>]" ) );
		assertTrue( _parser.toUsage( "wator" ).contains( "Columns (default: 69)." ) );
	}

	@Test
	void parseFailures() {
		assertEquals( "Unknown argument: --foo", failure( "--foo", "run" ) );
		assertEquals( "Missing one of: run, step, reset", failure( "--width", "30" ) );
		// Two operations of the same xor cannot be given together.
		assertEquals( "These exclude each other: run, step", failure( "run", "step" ) );
		assertEquals( "The value of --width is not a number: abc", failure( "run", "--width", "abc" ) );
		assertEquals( "Missing value for --width.", failure( "run", "--width" ) );
		// Mixing the second case's flag with the first case's operation fails, and the message
		// names --version.
		assertEquals( "Unexpected argument: --version", failure( "--version", "run" ) );
		// The failing parses leave run disabled, though several of them named it.
		assertFalse( _run.isEnabled() );
	}

	@Test
	void sessionToggles() {
		final CliSession theSession = new CliSession( _parser, new String[] { "--width", "30", "run", "--bogus", "-v" } );
		final SyntaxModel theModel = theSession.getSyntaxModel();
		// The actions are the operations and the flags that open the other cases, in syntax order.
		assertEquals( List.of( _run, _step, _reset, _version, _init ), theModel.getActions() );
		assertEquals( List.of( _run ), theSession.getSelectedActions() );
		// The unknown --bogus is dropped; values stay strings, and a set flag reads "true".
		assertEquals( Map.of( _width, "30", _verbose, "true" ), theSession.getValues() );
		// Toggling step replaces run, as both sit in one xor.
		theSession.toggleAction( _step );
		assertEquals( List.of( _step ), theSession.getSelectedActions() );
		theSession.toggleAction( _version );
		// Switching to version leaves width outside the selected case; verbose stays, being
		// optional there too.
		assertFalse( theModel.isSelected( _width, theSession.getSelectedActions() ) );
		assertArrayEquals( new String[] { "--version", "--verbose" }, theSession.toArgs() );
		assertTrue( theSession.probe().isExecutable() );
		theSession.toggleAction( _version );
		// Toggling version off leaves no action, so probe reports the first case's missing
		// operation.
		assertEquals( "Missing one of: run, step, reset", theSession.probe().getException().getMessage() );
	}

	@Test
	void sessionValues() {
		final CliSession theSession = new CliSession( _parser, new String[] { "reset", "--name", "a", "--name", "b" } );
		// Several values of one operand are joined with a newline.
		assertEquals( "a\nb", theSession.getValues().get( _names ) );
		theSession.setValue( _verbose, "false" );
		theSession.setValue( _width, "abc" );
		// Verbose "false" drops the flag; "abc" is kept as written, and arguments follow syntax
		// order, width before names.
		assertArrayEquals( new String[] { "reset", "--width", "abc", "--name", "a", "--name", "b" }, theSession.toArgs() );
		// The width "abc" is not a number, so the probe fails.
		assertFalse( theSession.probe().isExecutable() );
		theSession.clear();
		assertTrue( theSession.getSelectedActions().isEmpty() && theSession.getValues().isEmpty() );
	}

	private String failure( String... aArgs ) {
		return assertThrows( IllegalArgumentException.class, () -> _parser.parse( aArgs ) ).getMessage();
	}
}
