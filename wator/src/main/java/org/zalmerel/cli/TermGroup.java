package org.zalmerel.cli;

import java.util.List;

/** Groups terms by one of the rules of {@link CliSugar}. */
final class TermGroup implements Term {

	enum Rule {
		CASES, AND, XOR, OPTIONAL
	}

	final Rule _rule;
	final List<Term> _children;

	TermGroup( Rule aRule, Term... aChildren ) {
		_rule = aRule;
		// List.of copies the children and rejects a null child.
		_children = List.of( aChildren );
	}

	/** Whether the children exclude each other. */
	boolean isChoice() {
		// CASES and XOR pick among their children; AND and OPTIONAL take them together.
		return _rule == Rule.CASES || _rule == Rule.XOR;
	}
}
