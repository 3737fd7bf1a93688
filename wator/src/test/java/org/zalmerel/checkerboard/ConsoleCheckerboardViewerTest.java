/*
 * Checks that ConsoleCheckerboardViewer prints the whole board to standard output on initialize
 * and after each batch of board changes, and prints nothing once destroyed. Standard output is
 * swapped for a buffer and restored in finally.
 */
package org.zalmerel.checkerboard;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import club.gardatec.wator.WatorAnimal;
import club.gardatec.wator.WatorSpecies;

class ConsoleCheckerboardViewerTest {

	@Test
	void printsTheBoardWhenInitializedAndAfterEachBatch() {
		final AbstractCheckerboard<WatorAnimal, WatorSpecies> theBoard = new AbstractCheckerboard<>( 3, 2 ) {};
		final WatorAnimal theFish = new WatorAnimal( WatorSpecies.FISH, 0, 0, 1 );
		theBoard.putPlayer( theFish );
		theBoard.putPlayer( new WatorAnimal( WatorSpecies.SHARK, 2, 1, 1 ) );
		// Fish print as "." and sharks as "@"; each printed row of three fields is 8 characters,
		// which fits fields 2 wide with 1 space between.
		final ConsoleCheckerboardViewer<WatorAnimal, WatorSpecies> theViewer = new ConsoleCheckerboardViewer<>( theBoard, ( aSpecies, aViewer ) -> aSpecies == WatorSpecies.FISH ? "." : "@", 2, 1 );
		final ByteArrayOutputStream theOutput = new ByteArrayOutputStream();
		final PrintStream theStandardOut = System.out;
		System.setOut( new PrintStream( theOutput, true ) );
		try {
			theViewer.initialize();
			// A move outside a batch prints nothing; a removal is a batch of its own.
			theFish.setPosition( 1, 0 );
			theBoard.removePlayer( theFish );
			theViewer.destroy();
			theBoard.putPlayer( theFish );
		}
		finally {
			System.setOut( theStandardOut );
		}
		// Line separators become "|": the first board is printed on initialize, the second after
		// the removal, where the fish is gone.
		assertEquals( ".       |      @ |        |      @ |", theOutput.toString().replace( System.lineSeparator(), "|" ) );
	}
}
