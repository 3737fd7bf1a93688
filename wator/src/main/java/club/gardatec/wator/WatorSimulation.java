package club.gardatec.wator;

import java.util.Random;

import org.zalmerel.checkerboard.AbstractCheckerboard;

/**
 * The world of Wa-Tor: fish and sharks on a torus, advanced a generation at a
 * time by A. K. Dewdney's rules. Each generation is one batch of changes.
 */
public final class WatorSimulation extends AbstractCheckerboard<WatorAnimal, WatorSpecies> {

	private WatorConfiguration _configuration;
	/** Reset and step draw from it, so a seed gives the same worlds all along. */
	private Random _random;
	private long _generation;

	/** Creates the world of a default configuration at generation 0. */
	public WatorSimulation() {
		// The board starts empty at 0 by 0, and reset sets the configured dimension right away.
		super( 0, 0 );
		reset( WatorConfiguration.builder().build() );
	}

	/** Replaces the world by a new one of the configuration at generation 0. */
	public void reset( WatorConfiguration aConfiguration ) {
		// Because endUpdate is in the finally block, the batch is closed even when reset throws.
		beginUpdate();
		try {
			for ( WatorAnimal eAnimal : getPlayers() ) {
				removePlayer( eAnimal );
			}
			_configuration = aConfiguration;
			// A new Random is made from the seed on every reset, so the same configuration gives
			// the same initial world and the same generations after it.
			_random = new Random( aConfiguration.getSeed() );
			_generation = 0;
			setGridDimension( aConfiguration.getGridWidth(), aConfiguration.getGridHeight() );
			// Cells are numbered row by row: with width 10, cell 23 is x 3, y 2.
			int[] theCells = new int[getGridWidth() * getGridHeight()];
			for ( int i = 0; i < theCells.length; i++ ) {
				theCells[i] = i;
			}
			// A partial shuffle: animal i takes one of the cells not taken yet.
			for ( int i = 0; i < aConfiguration.getFishCount() + aConfiguration.getSharkCount(); i++ ) {
				int j = i + _random.nextInt( theCells.length - i );
				int theCell = theCells[j];
				theCells[j] = theCells[i];
				// The first fishCount animals are fish and the rest are sharks, all starting at
				// age 1.
				putPlayer( new WatorAnimal( i < aConfiguration.getFishCount() ? WatorSpecies.FISH : WatorSpecies.SHARK, theCell % getGridWidth(), theCell / getGridWidth(), 1 ) );
			}
		}
		finally {
			endUpdate();
		}
	}

	/** Advances the world by one generation. */
	public void step() {
		beginUpdate();
		try {
			// The animals are taken before any acts, so each acts once and newborns wait.
			for ( WatorAnimal eAnimal : getPlayers() ) {
				// An eaten fish has left its field to the shark.
				if ( atPosition( eAnimal.getPositionX(), eAnimal.getPositionY() ) == eAnimal ) {
					act( eAnimal );
				}
			}
			_generation++;
		}
		finally {
			endUpdate();
		}
	}

	/** Returns the number of generations since the last reset. */
	public long getGeneration() {
		return _generation;
	}

	/** Counts the living animals of a species. */
	public int count( WatorSpecies aSpecies ) {
		return (int) getPlayers().stream().filter( eAnimal -> eAnimal.getStatus() == aSpecies ).count();
	}

	/** Returns the configuration of the current world. */
	public WatorConfiguration getConfiguration() {
		return _configuration;
	}

	/** Stops telling anyone about changes. */
	public void destroy() {
		_observers.clear();
	}

	/**
	 * One animal's turn: a shark eats a neighbouring fish if it can, else it fasts and may starve.
	 * Then the animal moves and, if mature, leaves a newborn on the cell it left.
	 */
	private void act( WatorAnimal aAnimal ) {
		boolean isShark = aAnimal.getStatus() == WatorSpecies.SHARK;
		int theBreedAge = isShark ? _configuration.getSharkBreedAge() : _configuration.getFishBreedAge();
		// The age before the generation decides, so an animal breeds after living its breeding
		// age, or on its next move if it cannot move.
		boolean isMature = aAnimal.getAge() >= theBreedAge;
		aAnimal.advanceAge( theBreedAge );
		int theCell = isShark ? toNeighbour( aAnimal, WatorSpecies.FISH ) : -1;
		if ( theCell >= 0 ) {
			// The fish is removed first, and the shark takes its cell below.
			removePlayer( atPosition( theCell % getGridWidth(), theCell / getGridWidth() ) );
			aAnimal.feed();
		}
		else {
			if ( isShark ) {
				aAnimal.fast();
				// Only hunger strictly above the limit starves the shark.
				if ( aAnimal.getHunger() > _configuration.getStarvationAge() ) {
					removePlayer( aAnimal );
					return;
				}
			}
			theCell = toNeighbour( aAnimal, null );
		}
		if ( theCell >= 0 ) {
			int theX = aAnimal.getPositionX();
			int theY = aAnimal.getPositionY();
			aAnimal.setPosition( theCell % getGridWidth(), theCell / getGridWidth() );
			if ( isMature ) {
				putPlayer( new WatorAnimal( aAnimal.getStatus(), theX, theY, 1 ) );
				aAnimal.resetAge();
			}
		}
	}

	/** A random neighbouring cell holding the species (null: a free one), -1 if none. */
	private int toNeighbour( WatorAnimal aAnimal, WatorSpecies aSpecies ) {
		int theWidth = getGridWidth();
		int theHeight = getGridHeight();
		int theX = aAnimal.getPositionX();
		int theY = aAnimal.getPositionY();
		// North, east, south, west; adding the size wraps the edges.
		int[] theCells = { ( theY + theHeight - 1 ) % theHeight * theWidth + theX, theY * theWidth + ( theX + 1 ) % theWidth, ( theY + 1 ) % theHeight * theWidth + theX, theY * theWidth + ( theX + theWidth - 1 ) % theWidth };
		int theCount = 0;
		for ( int eCell : theCells ) {
			WatorAnimal theOther = atPosition( eCell % theWidth, eCell / theWidth );
			if ( aSpecies == null ? theOther == null : theOther != null && theOther.getStatus() == aSpecies ) {
				// Matches are packed to the front of the same array; the write index never passes
				// the read index.
				theCells[theCount++] = eCell;
			}
		}
		return theCount == 0 ? -1 : theCells[_random.nextInt( theCount )];
	}
}
