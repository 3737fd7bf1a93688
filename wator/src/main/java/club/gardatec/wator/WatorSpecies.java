package club.gardatec.wator;

/**
 * The species living in Wa-Tor.
 */
public enum WatorSpecies {

	/** Eats nothing and is eaten by sharks. */
	FISH,

	/** Eats fish and starves without them. */
	SHARK
}
