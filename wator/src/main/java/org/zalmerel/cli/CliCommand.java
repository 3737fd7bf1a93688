package org.zalmerel.cli;

/** What a command does with its arguments. */
@FunctionalInterface
public interface CliCommand {

	/** Executes the command. Throws Exception when the command fails or is interrupted. */
	void execute( String[] aArgs, CliExecutionContext aContext ) throws Exception;
}
