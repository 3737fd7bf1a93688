package org.zalmerel.cli;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.zalmerel.cli.TermGroup.Rule;

/** Parses command line arguments against an argument syntax. */
public class ArgsParser {

	private final Term _root;
	private final SyntaxMetrics _syntaxMetrics = new SyntaxMetrics( "--", "-" );
	/**
	 * The default locale is read once, when the parser is created.
	 */
	private final Locale _locale = Locale.getDefault();
	private final List<AbstractOperand<?>> _operands = new ArrayList<>();

	/** Creates a parser. */
	public ArgsParser( Term aRoot ) {
		_root = aRoot;
		// An operand used in several cases is listed once, where it first appears.
		final Set<AbstractOperand<?>> theOperands = new LinkedHashSet<>();
		collect( aRoot, theOperands );
		_operands.addAll( theOperands );
	}

	/** Returns the syntax. */
	public Term getRoot() {
		return _root;
	}

	/** Returns how options are written. */
	public SyntaxMetrics getSyntaxMetrics() {
		return _syntaxMetrics;
	}

	/** Returns the locale of messages and descriptions. */
	public Locale getLocale() {
		return _locale;
	}

	/** Returns the operands of the syntax, each once, in syntax order. */
	public List<Operand<?>> getOperands() {
		return List.copyOf( _operands );
	}

	/**
	 * Parses the arguments, setting every operand's enabled state and value. Throws
	 * IllegalArgumentException when the arguments fit no case of the syntax; the message says what is
	 * wrong.
	 */
	public synchronized void parse( String[] aArgs ) {
		final boolean[] theValues = toValuePositions( aArgs );
		for ( int i = 0; i < aArgs.length; i++ ) {
			// Unknown arguments fail before any case is tried.
			if ( !theValues[i] && toOperand( aArgs[i] ) == null ) {
				throw new IllegalArgumentException( "Unknown argument: " + aArgs[i] );
			}
		}
		final List<Term> theMatches = new ArrayList<>();
		String theFailure = null;
		int theProgress = -1;
		for ( Term eCase : toCases() ) {
			// The same operand may appear in several cases, so each case starts from scratch.
			_operands.forEach( AbstractOperand::reset );
			final boolean[] theTaken = new boolean[aArgs.length];
			String theCaseFailure;
			try {
				theCaseFailure = match( eCase, aArgs, theValues, theTaken );
			}
			catch ( IllegalArgumentException e ) {
				theCaseFailure = e.getMessage();
			}
			// The case that got furthest is most likely the one meant, so its failure is reported.
			// Each taken argument counts, and holding counts as half an argument.
			int theCount = theCaseFailure == null ? 1 : 0;
			for ( int i = 0; i < aArgs.length; i++ ) {
				if ( theTaken[i] ) {
					theCount += 2;
				}
				else if ( theCaseFailure == null ) {
					theCaseFailure = "Unexpected argument: " + aArgs[i];
				}
			}
			if ( theCaseFailure == null ) {
				theMatches.add( eCase );
			}
			else if ( theCount > theProgress ) {
				theProgress = theCount;
				theFailure = theCaseFailure;
			}
		}
		// After the trials no operand is left enabled, so a failure leaves no values behind.
		_operands.forEach( AbstractOperand::reset );
		if ( theMatches.size() != 1 ) {
			// Ambiguity is reported when more than one case takes every argument.
			throw new IllegalArgumentException( theMatches.isEmpty() ? theFailure : "Ambiguous arguments: " + String.join( " ", aArgs ) );
		}
		// The trials reset every operand, so the one matching case is matched again to leave its
		// values set.
		match( theMatches.get( 0 ), aArgs, theValues, new boolean[aArgs.length] );
	}

	/** Parses the arguments without failing. */
	public ArgsProbe probe( String[] aArgs ) {
		try {
			parse( aArgs );
			return new ArgsProbe( aArgs, null );
		}
		catch ( IllegalArgumentException e ) {
			return new ArgsProbe( aArgs, e );
		}
	}

	/** Renders the usage: each case as a synopsis line and each visible operand with its description. */
	public String toUsage( String aName ) {
		final StringBuilder theUsage = new StringBuilder( "Usage:" );
		for ( Term eCase : toCases() ) {
			theUsage.append( "\n  " ).append( aName ).append( ' ' ).append( toSynopsis( eCase ) );
		}
		theUsage.append( '\n' );
		final CliContext theContext = new CliContext( this, _syntaxMetrics, false, _locale );
		// The width covers hidden operands too, so the column does not shift when one is hidden.
		final int theWidth = _operands.stream().mapToInt( e -> toLabel( e ).length() ).max().orElse( 0 );
		for ( AbstractOperand<?> eOperand : _operands ) {
			if ( eOperand.isVisible() ) {
				// The label is padded to the widest one so the descriptions line up.
				theUsage.append( String.format( "\n  %-" + theWidth + "s  %s", toLabel( eOperand ), eOperand.getDescription( theContext ) ) );
			}
		}
		return theUsage.toString();
	}

	AbstractOperand<?> toOperand( String aArg ) {
		for ( AbstractOperand<?> eOperand : _operands ) {
			if ( List.of( eOperand.toTokens( _syntaxMetrics ) ).contains( aArg ) ) {
				return eOperand;
			}
		}
		return null;
	}

	/**
	 * Marks the arguments that are values of the option before them, so a value such as a file named
	 * "run" is never taken for an operation.
	 */
	boolean[] toValuePositions( String[] aArgs ) {
		final boolean[] theValues = new boolean[aArgs.length];
		// The last argument cannot start an option with a value after it.
		for ( int i = 0; i + 1 < aArgs.length; i++ ) {
			final AbstractOperand<?> theOperand = toOperand( aArgs[i] );
			// A following long option means the value was left out; negative numbers still count
			// as values.
			if ( theOperand != null && theOperand.hasValue() && !aArgs[i + 1].startsWith( _syntaxMetrics.longOptionPrefix() ) ) {
				// Skipping the value keeps it from being taken for an option, e.g. the value of
				// "--name -v" is "-v".
				theValues[++i] = true;
			}
		}
		return theValues;
	}

	private List<Term> toCases() {
		// Only a CASES group at the root is split into cases; any other root is the single case.
		return _root instanceof TermGroup theGroup && theGroup._rule == Rule.CASES ? theGroup._children : List.of( _root );
	}

	/**
	 * Every operand below the term takes its arguments before a failure is returned, so the taken
	 * arguments show how far a case got.
	 */
	private String match( Term aTerm, String[] aArgs, boolean[] aValues, boolean[] aTaken ) {
		if ( aTerm instanceof AbstractOperand<?> theOperand ) {
			return theOperand.match( aArgs, aValues, aTaken, _syntaxMetrics ) ? null : "Missing " + toSynopsis( theOperand ) + ".";
		}
		final TermGroup theGroup = (TermGroup) aTerm;
		final List<Term> thePresent = new ArrayList<>();
		String theFailure = null;
		for ( Term eChild : theGroup._children ) {
			final String theChildFailure = match( eChild, aArgs, aValues, aTaken );
			final boolean isPresent = isPresent( eChild );
			if ( isPresent ) {
				thePresent.add( eChild );
			}
			// An absent child only fails a group that needs all of its children.
			if ( theFailure == null && theChildFailure != null && ( isPresent || theGroup._rule == Rule.AND ) ) {
				theFailure = theChildFailure;
			}
		}
		// A choice needs exactly one present child.
		if ( theGroup.isChoice() && thePresent.isEmpty() ) {
			return "Missing one of: " + theGroup._children.stream().map( this::toSynopsis ).collect( Collectors.joining( ", " ) );
		}
		if ( theGroup.isChoice() && thePresent.size() > 1 ) {
			return "These exclude each other: " + thePresent.stream().map( this::toSynopsis ).collect( Collectors.joining( ", " ) );
		}
		return theFailure;
	}

	private static boolean isPresent( Term aTerm ) {
		// A group is present when any operand below it is enabled.
		return aTerm instanceof AbstractOperand<?> theOperand ? theOperand.isEnabled() : ( (TermGroup) aTerm )._children.stream().anyMatch( ArgsParser::isPresent );
	}

	private String toSynopsis( Term aTerm ) {
		if ( aTerm instanceof AbstractOperand<?> theOperand ) {
			return theOperand.toTokens( _syntaxMetrics )[0] + toValueName( theOperand );
		}
		final TermGroup theGroup = (TermGroup) aTerm;
		return switch ( theGroup._rule ) {
			case AND -> theGroup._children.stream().map( this::toSynopsis ).collect( Collectors.joining( " " ) );
			case OPTIONAL -> theGroup._children.stream().map( e -> "[" + toSynopsis( e ) + "]" ).collect( Collectors.joining( " " ) );
			default -> theGroup._children.stream().map( this::toSynopsis ).collect( Collectors.joining( " | ", "(", ")" ) );
		};
	}

	private String toLabel( AbstractOperand<?> aOperand ) {
		return String.join( ", ", aOperand.toTokens( _syntaxMetrics ) ) + toValueName( aOperand );
	}

	private static String toValueName( AbstractOperand<?> aOperand ) {
		// For example Integer gives " <integer>" and String[] gives " <string>".
		return aOperand.hasValue() ? " <" + aOperand.getType().getSimpleName().toLowerCase().replace( "[]", "" ) + ">" : "";
	}

	private static void collect( Term aTerm, Set<AbstractOperand<?>> aOperands ) {
		if ( aTerm instanceof AbstractOperand<?> theOperand ) {
			aOperands.add( theOperand );
		}
		else {
			( (TermGroup) aTerm )._children.forEach( e -> collect( e, aOperands ) );
		}
	}
}
