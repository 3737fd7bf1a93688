package org.zalmerel.cli;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zalmerel.cli.TermGroup.Rule;

/**
 * Tells an interactive session what the syntax offers: the actions a case requires and which operands
 * go with which actions.
 */
public class SyntaxModel {

	private final ArgsParser _parser;
	private final List<Operand<?>> _actions;

	SyntaxModel( ArgsParser aParser ) {
		_parser = aParser;
		final Set<Operand<?>> theActions = new LinkedHashSet<>();
		// The walk starts as required, so only operands outside every optional group can become
		// actions.
		collectActions( aParser.getRoot(), true, theActions );
		// The linked set keeps syntax order and drops an operand met twice.
		_actions = List.copyOf( theActions );
	}

	/** Returns the operations and flags a case requires, e.g. "run" or "--version". */
	public List<Operand<?>> getActions() {
		return _actions;
	}

	/** Returns all operands of the syntax. */
	public List<Operand<?>> getOperands() {
		return _parser.getOperands();
	}

	/**
	 * Returns whether the operand is edited as a value rather than selected as an action: options and
	 * optional flags.
	 */
	public boolean isValueOperand( Operand<?> aOperand ) {
		return !_actions.contains( aOperand );
	}

	/** Returns whether a case holds the operand beside all selected actions. */
	public boolean isSelected( Operand<?> aOperand, Collection<? extends Operand<?>> aSelectedActions ) {
		// The selection is copied so the caller's collection is left unchanged.
		final Set<Operand<?>> theOperands = new HashSet<>( aSelectedActions );
		theOperands.add( aOperand );
		return holds( _parser.getRoot(), theOperands );
	}

	/** Returns the name an action is written with, e.g. "run" or "--version". */
	public String toActionName( Operand<?> aOperand ) {
		// The first token is the name the operand is written with.
		return ( (AbstractOperand<?>) aOperand ).toTokens( _parser.getSyntaxMetrics() )[0];
	}

	/**
	 * A choice holds operands when one of its children holds them all; any other group when each child
	 * holds those of them below it.
	 */
	private static boolean holds( Term aTerm, Set<Operand<?>> aOperands ) {
		if ( aTerm instanceof Operand<?> ) {
			// An operand holds an empty set, or else only a set made of itself.
			return aOperands.isEmpty() || aOperands.equals( Set.of( aTerm ) );
		}
		final TermGroup theGroup = (TermGroup) aTerm;
		if ( theGroup.isChoice() ) {
			// A choice holds only what a single branch holds, so operands from two branches are
			// never selected together.
			return theGroup._children.stream().anyMatch( e -> operands( e ).containsAll( aOperands ) && holds( e, aOperands ) );
		}
		// Each child checks only the operands below it; an operand that no child contains is left
		// over and fails the group.
		final Set<Operand<?>> theRest = new HashSet<>( aOperands );
		for ( Term eChild : theGroup._children ) {
			final Set<Operand<?>> theOperands = new HashSet<>( aOperands );
			theOperands.retainAll( operands( eChild ) );
			if ( !holds( eChild, theOperands ) ) {
				return false;
			}
			theRest.removeAll( theOperands );
		}
		return theRest.isEmpty();
	}

	private static Set<Operand<?>> operands( Term aTerm ) {
		if ( aTerm instanceof Operand<?> theOperand ) {
			return Set.of( theOperand );
		}
		final Set<Operand<?>> theOperands = new HashSet<>();
		( (TermGroup) aTerm )._children.forEach( e -> theOperands.addAll( operands( e ) ) );
		return theOperands;
	}

	private static void collectActions( Term aTerm, boolean isRequired, Set<Operand<?>> aActions ) {
		if ( aTerm instanceof AbstractOperand<?> theOperand ) {
			if ( isRequired && !theOperand.hasValue() ) {
				aActions.add( theOperand );
			}
		}
		else {
			final TermGroup theGroup = (TermGroup) aTerm;
			// Below an optional group nothing is required, however deep the nesting.
			theGroup._children.forEach( e -> collectActions( e, isRequired && theGroup._rule != Rule.OPTIONAL, aActions ) );
		}
	}
}
