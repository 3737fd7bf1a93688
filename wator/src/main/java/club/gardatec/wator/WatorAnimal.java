package club.gardatec.wator;

import java.util.Objects;

import org.zalmerel.checkerboard.AbstractPlayer;

/**
 * A fish or a shark together with its age and breeding-specific state.
 */
public final class WatorAnimal extends AbstractPlayer<WatorAnimal, WatorSpecies> {

	private int _age;
	/**
	 * Hunger starts at 0 and only fast or feed change it.
	 */
	private int _hunger;

	/**
	 * Creates an animal of a species occupying the specified cell.
	 *
	 * @param aSpecies The species of the animal.
	 * @param aPositionX The horizontal cell position.
	 * @param aPositionY The vertical cell position.
	 * @param aAge The age of the animal in generations.
	 */
	public WatorAnimal( WatorSpecies aSpecies, int aPositionX, int aPositionY, int aAge ) {
		super( aPositionX, aPositionY );
		// An age below 1 is rejected, so resetAge's value of 1 is the lowest age an animal can
		// have.
		if ( aAge < 1 ) {
			throw new IllegalArgumentException( "The breeding age must be positive." );
		}
		setStatus( Objects.requireNonNull( aSpecies, "The species must not be null." ) );
		setDraggable( false );
		_age = aAge;
	}

	/**
	 * Returns the current number of generations since birth or breeding.
	 *
	 * @return The current age.
	 */
	public int getAge() {
		return _age;
	}

	/**
	 * Returns the number of generations since the last meal. Fish do not use
	 * this counter.
	 *
	 * @return The current hunger counter.
	 */
	public int getHunger() {
		return _hunger;
	}

	void advanceAge( int aBreedAge ) {
		// Age saturates at the breeding age. With a breeding age of 6, age 5 becomes 6 and age 6
		// stays 6, and it does not grow further until resetAge.
		_age = _age < aBreedAge ? _age + 1 : aBreedAge;
	}

	void resetAge() {
		_age = 1;
	}

	void feed() {
		_hunger = 0;
	}

	void fast() {
		_hunger++;
	}
}
