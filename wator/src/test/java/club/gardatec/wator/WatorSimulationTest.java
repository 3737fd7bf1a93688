/*
 * Drives WatorSimulation through small seeded worlds and checks breeding, eating across the
 * wrapping edge, starvation, determinism, reset and the observer events of one generation. Every
 * world comes from create, which configures a new simulation solely through reset, with fish
 * breeding at age 2 and sharks starving after one generation without food. Each test then steps
 * generations and reads counts, positions, ages and hunger. toWorld turns the player list into
 * strings, so two worlds compare equal only with the same animals in the same list order.
 */
package club.gardatec.wator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zalmerel.checkerboard.CheckerboardEvent;
import org.zalmerel.checkerboard.CheckerboardObserver;
import org.zalmerel.checkerboard.GridDimensionChangedEvent;
import org.zalmerel.checkerboard.PlayerEvent;

class WatorSimulationTest {

	@Test
	void fishBreedOnceOfAgeAndNewbornsWait() {
		// A 3 by 3 grid with one fish, no sharks and seed 7; the fish is the only player, so
		// getFirst returns it.
		final WatorSimulation theSimulation = create( 3, 3, 1, 0, 7 );
		final WatorAnimal theParent = theSimulation.getPlayers().getFirst();
		final List<Integer> theCounts = new ArrayList<>();
		int theX = 0, theY = 0;
		// The position is read before each step, so after the loop theX and theY hold the field
		// the parent left in the last step.
		for ( int i = 0; i < 4; i++ ) {
			theX = theParent.getPositionX();
			theY = theParent.getPositionY();
			theSimulation.step();
			theCounts.add( theSimulation.count( WatorSpecies.FISH ) );
		}
		// The parent breeds in the second step, the young from that step does not breed in the
		// third, and both breed in the fourth, giving 1, 2, 2, 4.
		assertEquals( List.of( 1, 2, 2, 4 ), theCounts );
		// The parent has stepped four times yet reads age 1, so breeding sets its age back rather
		// than age counting generations.
		assertEquals( List.of( 1, 1 ), List.of( theSimulation.atPosition( theX, theY ).getAge(), theParent.getAge() ) );
	}

	@Test
	void sharksEatAcrossTheEdgeAndStarve() {
		// In a one-row world of width 3, field 2 is the left neighbour of field 0 across the edge,
		// and field 1 is the free right neighbour.
		final WatorSimulation theSimulation = create( 3, 1, 0, 0, 7 );
		final WatorAnimal theShark = new WatorAnimal( WatorSpecies.SHARK, 0, 0, 1 );
		theSimulation.putPlayer( theShark );
		theSimulation.putPlayer( new WatorAnimal( WatorSpecies.FISH, 2, 0, 1 ) );
		final List<Integer> theSharks = new ArrayList<>();
		for ( int i = 0; i < 3; i++ ) {
			theSimulation.step();
			theSharks.add( theSimulation.count( WatorSpecies.SHARK ) );
			if ( i == 0 ) {
				// The fish beyond the left edge is taken rather than the free field to the right.
				assertEquals( List.of( 2, 0, 0 ), List.of( theShark.getPositionX(), theShark.getHunger(), theSimulation.count( WatorSpecies.FISH ) ) );
			}
		}
		// A starvation limit of 1 lets the shark fast one generation and starve in the next.
		assertEquals( List.of( 1, 1, 0 ), theSharks );
	}

	@Test
	void sameSeedGivesSameWorldsAndResetStartsOver() {
		// Same size, counts and seed 42, so both simulations must place and move every animal
		// alike.
		final WatorSimulation theFirst = create( 8, 6, 12, 4, 42 );
		final WatorSimulation theSecond = create( 8, 6, 12, 4, 42 );
		for ( int i = 0; i < 5; i++ ) {
			theFirst.step();
			theSecond.step();
		}
		assertEquals( toWorld( theFirst ), toWorld( theSecond ) );
		// A fresh world with the same seed differs from one stepped five times, so the steps did
		// change the world.
		assertNotEquals( toWorld( theFirst ), toWorld( create( 8, 6, 12, 4, 42 ) ) );
		// Resetting with its own configuration reuses the seed: generation 0, 12 fish and 4
		// sharks, and the same world as a new simulation.
		theFirst.reset( theFirst.getConfiguration() );
		assertEquals( List.of( 0L, 12, 4 ), List.of( theFirst.getGeneration(), theFirst.count( WatorSpecies.FISH ), theFirst.count( WatorSpecies.SHARK ) ) );
		assertEquals( toWorld( create( 8, 6, 12, 4, 42 ) ), toWorld( theFirst ) );
		// Dropping the species letter leaves position and age; 16 distinct strings for 12 fish and
		// 4 sharks means no two animals repeat them.
		assertEquals( 16, toWorld( theFirst ).stream().map( e -> e.substring( 1 ) ).distinct().count() );
	}

	@Test
	void aGenerationIsOneBatch() {
		final WatorSimulation theSimulation = create( 8, 6, 12, 4, 42 );
		final List<String> theEvents = new ArrayList<>();
		theSimulation.subscribeObserver( new CheckerboardObserver<>() {
			@Override
			public void onCheckerboardEvent( CheckerboardEvent<WatorAnimal, WatorSpecies> aEvent ) {
				if ( aEvent.getAction() == CheckerboardEvent.Action.UPDATED ) {
					theEvents.add( "updated" );
				}
			}

			@Override
			public void onPlayerEvent( PlayerEvent<WatorAnimal> aEvent, org.zalmerel.checkerboard.Checkerboard<WatorAnimal, WatorSpecies> aSource ) {
				// Every player event of a step must arrive while the board is inside its update
				// batch.
				assertTrue( aSource.isUpdating() );
			}

			@Override
			public void onGridDimensionChangedEvent( GridDimensionChangedEvent<WatorAnimal, WatorSpecies> aEvent ) {
				theEvents.add( aEvent.getGridWidth() + "x" + aEvent.getGridHeight() );
			}
		} );
		theSimulation.step();
		// The same dimension again is no change; only the new one is told.
		theSimulation.reset( theSimulation.getConfiguration() );
		theSimulation.reset( WatorConfiguration.builder().withGridWidth( 10 ).withGridHeight( 6 ).build() );
		theSimulation.destroy();
		theSimulation.step();
		// One "updated" for the step, one for each reset, the new size only for 10x6, and nothing
		// for the step after destroy, which unsubscribes the observer.
		assertEquals( List.of( "updated", "updated", "10x6", "updated" ), theEvents );
	}

	private static WatorSimulation create( int aWidth, int aHeight, int aFish, int aSharks, long aSeed ) {
		final WatorSimulation theSimulation = new WatorSimulation();
		// Fish breed at 2, sharks not within the tests, and a shark starves after one generation
		// without food.
		theSimulation.reset( WatorConfiguration.builder().withGridWidth( aWidth ).withGridHeight( aHeight ).withFishCount( aFish ).withSharkCount( aSharks ).withFishBreedAge( 2 ).withSharkBreedAge( 100 ).withStarvationAge( 1 ).withSeed( aSeed ).build() );
		return theSimulation;
	}

	/**
	 * Each animal becomes the first letter of its species name, then x, y and age, e.g. "F2,0,1",
	 * kept in player list order.
	 */
	private static List<String> toWorld( WatorSimulation aSimulation ) {
		return aSimulation.getPlayers().stream().map( e -> e.getStatus().name().charAt( 0 ) + "" + e.getPositionX() + "," + e.getPositionY() + "," + e.getAge() ).toList();
	}
}
