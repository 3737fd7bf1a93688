package org.zalmerel.cli;

import java.util.Locale;

/** What operands are rendered for: the syntax metrics, the preferred option form and the locale. */
public class CliContext {

	private final SyntaxMetrics _syntaxMetrics;
	private final boolean _isShortOption;
	private final Locale _locale;

	/** Creates a context. */
	public CliContext( ArgsParser aParser, SyntaxMetrics aSyntaxMetrics, boolean isShortOption, Locale aLocale ) {
		_syntaxMetrics = aSyntaxMetrics;
		_isShortOption = isShortOption;
		// Without a locale the parser's locale is used.
		_locale = aLocale != null ? aLocale : aParser.getLocale();
	}

	/**
	 * Returns the label of an operand: an action's given name, else the option as it is written on the
	 * command line, so a frontend teaches the command line.
	 */
	public String toOperandLabel( Operand<?> aOperand, String aFallback, boolean isAction ) {
		if ( isAction || !( aOperand instanceof AbstractOperand<?> theOperand ) ) {
			return aFallback;
		}
		final String[] theTokens = theOperand.toTokens( _syntaxMetrics );
		// The last token is the short form, or the long one when there is no short form.
		return theTokens[_isShortOption ? theTokens.length - 1 : 0];
	}

	Locale getLocale() {
		return _locale;
	}
}
