package org.zalmerel.cli;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The arguments an interactive frontend edits: the selected actions and the values of the value
 * operands as text.
 */
public final class CliSession {

	private final ArgsParser _parser;
	private final SyntaxModel _syntaxModel;
	private final List<Operand<?>> _selectedActions = new ArrayList<>();
	private final Map<Operand<?>, String> _values = new LinkedHashMap<>();

	/**
	 * Creates a session seeded from arguments. Seeding is lenient: known arguments select actions or
	 * set values, the rest is left out, so arguments that do not parse still give a session to
	 * correct.
	 */
	public CliSession( ArgsParser aParser, String[] aArgs ) {
		_parser = aParser;
		_syntaxModel = new SyntaxModel( aParser );
		// Values are marked first, so a value that reads like an option name is not seeded as an
		// option.
		final boolean[] theValues = aParser.toValuePositions( aArgs );
		for ( int i = 0; i < aArgs.length; i++ ) {
			final AbstractOperand<?> theOperand = theValues[i] ? null : aParser.toOperand( aArgs[i] );
			if ( theOperand == null ) {
				continue;
			}
			if ( !_syntaxModel.isValueOperand( theOperand ) ) {
				// An action given twice is selected once; toggling it again would deselect it.
				if ( !_selectedActions.contains( theOperand ) ) {
					toggleAction( theOperand );
				}
			}
			else if ( !theOperand.hasValue() ) {
				// A flag is stored as "true", as toArgs expects.
				setValue( theOperand, "true" );
			}
			else if ( i + 1 < aArgs.length && theValues[i + 1] ) {
				// Repeated values are kept one a line, as the session edits them.
				final String thePrevious = theOperand.isRepeatable() ? _values.get( theOperand ) : null;
				// Each value is taken with ++i, so it is not looked at as an option again.
				setValue( theOperand, thePrevious != null ? thePrevious + "\n" + aArgs[++i] : aArgs[++i] );
			}
		}
	}

	/** Returns what the syntax offers the session. */
	public SyntaxModel getSyntaxModel() {
		return _syntaxModel;
	}

	/** Returns the selected actions. */
	public List<Operand<?>> getSelectedActions() {
		return List.copyOf( _selectedActions );
	}

	/**
	 * Selects an action, dropping the selected actions that no case allows beside it, or deselects a
	 * selected one.
	 */
	public void toggleAction( Operand<?> aAction ) {
		// Removing a selected action deselects it and ends the toggle.
		if ( !_selectedActions.remove( aAction ) ) {
			_selectedActions.removeIf( e -> !_syntaxModel.isSelected( e, List.of( aAction ) ) );
			_selectedActions.add( aAction );
		}
	}

	/**
	 * Sets the text of a value operand; for a flag "true" or "false", for an {@link ArrayOperand} one
	 * value a line.
	 */
	public void setValue( Operand<?> aOperand, String aValue ) {
		// Empty text unsets the operand, so it is not passed at all.
		if ( aValue == null || aValue.isEmpty() ) {
			_values.remove( aOperand );
		}
		else {
			_values.put( aOperand, aValue );
		}
	}

	/** Returns the values. */
	public Map<Operand<?>, String> getValues() {
		return Collections.unmodifiableMap( _values );
	}

	/** Deselects all actions and unsets all values. */
	public void clear() {
		_selectedActions.clear();
		_values.clear();
	}

	/** Parses the arguments the session stands for. */
	public ArgsProbe probe() {
		return _parser.probe( toArgs() );
	}

	/**
	 * Returns the arguments the session stands for: the selected actions, then the values of the
	 * operands that go with them.
	 */
	public String[] toArgs() {
		final List<String> theArgs = new ArrayList<>();
		for ( Operand<?> eAction : _selectedActions ) {
			theArgs.add( _syntaxModel.toActionName( eAction ) );
		}
		for ( Operand<?> eOperand : _syntaxModel.getOperands() ) {
			final String theValue = _values.get( eOperand );
			// Values of operands the selected actions do not take are kept for later but not passed.
			if ( theValue == null || !_syntaxModel.isValueOperand( eOperand ) || !_syntaxModel.isSelected( eOperand, _selectedActions ) ) {
				continue;
			}
			final AbstractOperand<?> theOperand = (AbstractOperand<?>) eOperand;
			if ( !theOperand.hasValue() ) {
				// A flag is passed only for "true", in any case; "false" or any other text passes
				// nothing.
				if ( Boolean.parseBoolean( theValue ) ) {
					theArgs.add( _syntaxModel.toActionName( eOperand ) );
				}
				continue;
			}
			// Line breaks of any kind split the values; blank lines are skipped and each value is
			// stripped.
			for ( String eValue : theOperand.isRepeatable() ? theValue.split( "\\R" ) : new String[] { theValue } ) {
				if ( !eValue.isBlank() ) {
					theArgs.add( _syntaxModel.toActionName( eOperand ) );
					theArgs.add( eValue.strip() );
				}
			}
		}
		return theArgs.toArray( String[]::new );
	}

	ArgsParser getArgsParser() {
		return _parser;
	}
}
