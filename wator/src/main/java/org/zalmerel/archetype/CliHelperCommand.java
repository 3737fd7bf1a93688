package org.zalmerel.archetype;

/**
 * What an application does once its arguments are parsed, such as
 * {@code MainFx::execute}.
 */
@FunctionalInterface
public interface CliHelperCommand {

	/**
	 * Executes the application's command.
	 * 
	 * @param aHelper The helper giving the properties, messages and reporter.
	 * 
	 * @throws Exception when the command fails or is interrupted.
	 */
	void execute( CliHelper aHelper ) throws Exception;
}
