package org.zalmerel.cli;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The base of the operands: an option written as its long option (and optionally a short one) followed
 * by a value.
 */
public abstract class AbstractOperand<T> implements Operand<T> {

	final String _name;
	private final Character _shortOption;
	private final String _alias;
	private final Class<T> _type;
	private final String _description;
	/**
	 * With no arguments the description is returned as it stands, not run through MessageFormat,
	 * so its quotes and braces stay literal.
	 */
	Object[] _descriptionArguments = {};
	// Parsing and reading the state may happen on different threads.
	private volatile boolean _isEnabled;
	private volatile T _value;

	/**
	 * Creates an operand from its long option and its short option or null, both without prefix, its
	 * alias in configuration files, its value type and its description, a MessageFormat pattern.
	 */
	protected AbstractOperand( String aName, Character aShortOption, String aAlias, Class<T> aType, String aDescription ) {
		_name = Objects.requireNonNull( aName );
		_shortOption = aShortOption;
		_alias = aAlias;
		_type = aType;
		_description = aDescription;
	}

	/** {@inheritDoc} */
	@Override
	public String getAlias() {
		return _alias;
	}

	/** {@inheritDoc} */
	@Override
	public Class<T> getType() {
		return _type;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isVisible() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription( CliContext aContext ) {
		// Numbers are given as text, so a default of 1000 reads as it is typed, not as "1,000".
		return _descriptionArguments.length == 0 ? _description : new MessageFormat( _description, aContext.getLocale() ).format( Arrays.stream( _descriptionArguments ).map( String::valueOf ).toArray() );
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEnabled() {
		return _isEnabled;
	}

	/** {@inheritDoc} */
	@Override
	public T getValue() {
		return _value;
	}

	String[] toTokens( SyntaxMetrics aMetrics ) {
		// The long form always comes first; synopsis and labels use the first token, and the short
		// form, when present, is last.
		return _shortOption == null ? new String[] { aMetrics.longOptionPrefix() + _name } : new String[] { aMetrics.longOptionPrefix() + _name, aMetrics.shortOptionPrefix() + _shortOption };
	}

	boolean hasValue() {
		return true;
	}

	boolean isRepeatable() {
		return false;
	}

	abstract T toValue( String aText );

	/**
	 * Clearing the value also restarts the list of a repeatable operand.
	 */
	void reset() {
		_isEnabled = false;
		_value = null;
	}

	/** Takes the operand's free arguments; throws IllegalArgumentException for a bad value. */
	boolean match( String[] aArgs, boolean[] aValues, boolean[] aTaken, SyntaxMetrics aMetrics ) {
		final List<String> theTokens = List.of( toTokens( aMetrics ) );
		for ( int i = 0; i < aArgs.length; i++ ) {
			// Tokens match exactly; values and arguments already taken by another operand are
			// skipped.
			if ( !aValues[i] && !aTaken[i] && theTokens.contains( aArgs[i] ) ) {
				aTaken[i] = true;
				String theText = null;
				if ( hasValue() ) {
					// The value must be the next argument, marked as a value by
					// ArgsParser.toValuePositions.
					if ( i + 1 == aArgs.length || !aValues[i + 1] ) {
						throw new IllegalArgumentException( "Missing value for " + aArgs[i] + "." );
					}
					aTaken[i + 1] = true;
					theText = aArgs[i + 1];
				}
				try {
					_value = toValue( theText );
				}
				catch ( NumberFormatException e ) {
					// Number options throw NumberFormatException for bad text; it becomes
					// IllegalArgumentException so parsing reports it.
					throw new IllegalArgumentException( "The value of " + aArgs[i] + " is not a number: " + theText );
				}
				_isEnabled = true;
				// A non-repeatable operand takes its first occurrence only; a second one stays
				// untaken and fails as an unexpected argument.
				if ( !isRepeatable() ) {
					return true;
				}
			}
		}
		// A repeatable operand holds when it took at least one occurrence.
		return _isEnabled;
	}
}
