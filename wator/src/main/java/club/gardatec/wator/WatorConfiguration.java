package club.gardatec.wator;

import java.util.Objects;

import org.zalmerel.graphical.GridDimensionAccessor;

/**
 * The shared toroidal grid dimensions and biological rules of Wa-Tor.
 */
public final class WatorConfiguration implements GridDimensionAccessor {

	/** The maximum number of cells. */
	public static final int MAX_CELLS = 1_000_000;

	/** The default number of columns. */
	public static final int DEFAULT_GRID_WIDTH = 69;

	/** The default number of rows. */
	public static final int DEFAULT_GRID_HEIGHT = 22;

	/** The default initial fish population. */
	public static final int DEFAULT_FISH_COUNT = 53;

	/** The default initial shark population. */
	public static final int DEFAULT_SHARK_COUNT = 5;

	/** The number of generations until a fish breeds. */
	public static final int DEFAULT_FISH_BREED_AGE = 6;

	/** The number of generations until a shark breeds. */
	public static final int DEFAULT_SHARK_BREED_AGE = 12;

	/** The number of generations a shark may survive after its last meal. */
	public static final int DEFAULT_STARVATION_AGE = 4;

	private final int _gridWidth;
	private final int _gridHeight;
	private final int _fishCount;
	private final int _sharkCount;
	private final int _fishBreedAge;
	private final int _sharkBreedAge;
	private final int _starvationAge;
	private final long _seed;

	/**
	 * All validation runs here, so every instance obtained from build holds these rules.
	 */
	private WatorConfiguration( Builder aBuilder ) {
		// The product is computed as a long so a large width and height cannot overflow int and
		// slip past the limit. 1000 by 1000 is accepted, 1001 by 1000 is rejected, and 100000 by
		// 100000 would wrap as an int.
		if ( aBuilder._gridWidth < 1 || aBuilder._gridHeight < 1 || (long) aBuilder._gridWidth * aBuilder._gridHeight > MAX_CELLS ) {
			throw new IllegalArgumentException( "World dimensions must be positive and contain at most " + MAX_CELLS + " cells." );
		}
		// The sum is taken as a long and must not exceed the cell count. The defaults place 53 + 5
		// = 58 animals on 69 * 22 = 1518 cells.
		if ( aBuilder._fishCount < 0 || aBuilder._sharkCount < 0 || (long) aBuilder._fishCount + aBuilder._sharkCount > (long) aBuilder._gridWidth * aBuilder._gridHeight ) {
			throw new IllegalArgumentException( "Initial populations must be non-negative and fit into the world." );
		}
		// A breeding or starvation age of zero or less is rejected, matching the positive age
		// WatorAnimal requires.
		if ( aBuilder._fishBreedAge < 1 || aBuilder._sharkBreedAge < 1 || aBuilder._starvationAge < 1 ) {
			throw new IllegalArgumentException( "Breeding ages and the starvation limit must be positive." );
		}
		_gridWidth = aBuilder._gridWidth;
		_gridHeight = aBuilder._gridHeight;
		_fishCount = aBuilder._fishCount;
		_sharkCount = aBuilder._sharkCount;
		_fishBreedAge = aBuilder._fishBreedAge;
		_sharkBreedAge = aBuilder._sharkBreedAge;
		_starvationAge = aBuilder._starvationAge;
		_seed = aBuilder._seed;
	}

	/**
	 * Creates a builder for a Wa-Tor configuration.
	 *
	 * @return The builder for the configuration.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/** {@inheritDoc} */
	@Override
	public int getGridWidth() {
		return _gridWidth;
	}

	/** {@inheritDoc} */
	@Override
	public int getGridHeight() {
		return _gridHeight;
	}

	/**
	 * Returns the initial number of fish.
	 *
	 * @return The initial fish population.
	 */
	public int getFishCount() {
		return _fishCount;
	}

	/**
	 * Returns the initial number of sharks.
	 *
	 * @return The initial shark population.
	 */
	public int getSharkCount() {
		return _sharkCount;
	}

	/**
	 * Returns the breeding age of the fish.
	 *
	 * @return The number of generations until a fish breeds.
	 */
	public int getFishBreedAge() {
		return _fishBreedAge;
	}

	/**
	 * Returns the breeding age of the sharks.
	 *
	 * @return The number of generations until a shark breeds.
	 */
	public int getSharkBreedAge() {
		return _sharkBreedAge;
	}

	/**
	 * Returns the starvation age of the sharks.
	 *
	 * @return The number of generations a shark may survive without food.
	 */
	public int getStarvationAge() {
		return _starvationAge;
	}

	/**
	 * Returns the deterministic random seed used by the simulation.
	 *
	 * @return The random seed.
	 */
	public long getSeed() {
		return _seed;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals( Object aOther ) {
		// The seed takes part in equality, so two otherwise identical configurations with
		// different seeds are unequal. MainFx.execute relies on this to decide whether a step
		// rebuilds the world.
		return aOther instanceof WatorConfiguration theOther && ( _gridWidth == theOther._gridWidth && _gridHeight == theOther._gridHeight && _fishCount == theOther._fishCount && _sharkCount == theOther._sharkCount && _fishBreedAge == theOther._fishBreedAge && _sharkBreedAge == theOther._sharkBreedAge && _starvationAge == theOther._starvationAge && _seed == theOther._seed );
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return Objects.hash( _gridWidth, _gridHeight, _fishCount, _sharkCount, _fishBreedAge, _sharkBreedAge, _starvationAge, _seed );
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [gridWidth=" + _gridWidth + ", gridHeight=" + _gridHeight + ", fishCount=" + _fishCount + ", sharkCount=" + _sharkCount + ", fishBreedAge=" + _fishBreedAge + ", sharkBreedAge=" + _sharkBreedAge + ", starvationAge=" + _starvationAge + ", seed=" + _seed + "]";
	}

	/**
	 * Provides instances of a Wa-Tor configuration.
	 */
	public static final class Builder {

		private int _gridWidth = DEFAULT_GRID_WIDTH;
		private int _gridHeight = DEFAULT_GRID_HEIGHT;
		private int _fishCount = DEFAULT_FISH_COUNT;
		private int _sharkCount = DEFAULT_SHARK_COUNT;
		private int _fishBreedAge = DEFAULT_FISH_BREED_AGE;
		private int _sharkBreedAge = DEFAULT_SHARK_BREED_AGE;
		private int _starvationAge = DEFAULT_STARVATION_AGE;
		/**
		 * The default seed is taken when the builder is created. Two builders with otherwise equal
		 * settings therefore usually build unequal configurations unless withSeed is called.
		 */
		private long _seed = System.nanoTime();

		/**
		 * Defines the horizontal world size.
		 *
		 * @param aGridWidth The horizontal number of cells.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withGridWidth( int aGridWidth ) {
			_gridWidth = aGridWidth;
			return this;
		}

		/**
		 * Defines the vertical world size.
		 *
		 * @param aGridHeight The vertical number of cells.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withGridHeight( int aGridHeight ) {
			_gridHeight = aGridHeight;
			return this;
		}

		/**
		 * Defines the initial fish population.
		 *
		 * @param aFishCount The number of fish.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withFishCount( int aFishCount ) {
			_fishCount = aFishCount;
			return this;
		}

		/**
		 * Defines the initial shark population.
		 *
		 * @param aSharkCount The number of sharks.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withSharkCount( int aSharkCount ) {
			_sharkCount = aSharkCount;
			return this;
		}

		/**
		 * Defines the fish breeding age.
		 *
		 * @param aFishBreedAge The number of generations until breeding.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withFishBreedAge( int aFishBreedAge ) {
			_fishBreedAge = aFishBreedAge;
			return this;
		}

		/**
		 * Defines the shark breeding age.
		 *
		 * @param aSharkBreedAge The number of generations until breeding.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withSharkBreedAge( int aSharkBreedAge ) {
			_sharkBreedAge = aSharkBreedAge;
			return this;
		}

		/**
		 * Defines the number of generations a shark may survive without food.
		 *
		 * @param aStarvationAge The maximum starvation age of the sharks.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withStarvationAge( int aStarvationAge ) {
			_starvationAge = aStarvationAge;
			return this;
		}

		/**
		 * Defines the deterministic random seed.
		 *
		 * @param aSeed The random seed.
		 *
		 * @return This builder for a fluent API.
		 */
		public Builder withSeed( long aSeed ) {
			_seed = aSeed;
			return this;
		}

		/**
		 * Returns the validated Wa-Tor configuration.
		 *
		 * @return The immutable configuration.
		 */
		public WatorConfiguration build() {
			return new WatorConfiguration( this );
		}
	}
}
