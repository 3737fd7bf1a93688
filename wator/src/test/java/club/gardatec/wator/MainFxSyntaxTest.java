/*
 * Checks that the command-line syntax held privately by MainFx parses a run with options both
 * before and after the operation, and rejects input that names no operation. The syntax is read by
 * reflection and wrapped in a fresh ArgsParser; the simulation is destroyed in finally.
 */
package club.gardatec.wator;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.Operand;
import org.zalmerel.cli.Term;

class MainFxSyntaxTest {

	@Test
	void parsesRunWithOptions() throws Exception {
		final MainFx theApplication = new MainFx( Runnable::run, true );
		try {
			// The syntax is private; reading it keeps the test on the program's own syntax.
			final Field theField = MainFx.class.getDeclaredField( "_syntax" );
			theField.setAccessible( true );
			final ArgsParser theParser = new ArgsParser( (Term) theField.get( theApplication ) );
			// "--fish-breed" comes before "run", so options are accepted on either side of the
			// operation; "-q" is a short form whose alias is quiet.
			theParser.parse( new String[] { "--fish-breed", "6", "run", "--width", "30", "-q" } );
			final List<Operand<?>> theOperands = theParser.getOperands();
			// The enabled aliases come out in the syntax's order, not the argument order, where
			// fishBreed came first.
			assertEquals( List.of( "run", "width", "fishBreed", "quiet" ), theOperands.stream().filter( Operand::isEnabled ).map( Operand::getAlias ).toList() );
			// The width value is parsed to the integer 30, not kept as the string "30".
			assertEquals( 30, theOperands.stream().filter( e -> "width".equals( e.getAlias() ) ).findFirst().orElseThrow().getValue() );
			// The same parser parses again from scratch: without run, step or reset the earlier
			// run does not count.
			assertEquals( "Missing one of: run, step, reset", assertThrows( IllegalArgumentException.class, () -> theParser.parse( new String[] { "--width", "30" } ) ).getMessage() );
		}
		finally {
			// In finally, so the simulation is released even when an assertion fails.
			theApplication.getSimulation().destroy();
		}
	}
}
