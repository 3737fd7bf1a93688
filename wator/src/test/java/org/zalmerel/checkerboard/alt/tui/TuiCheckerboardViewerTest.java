/*
 * Renders a 30 by 8 board through TuiCheckerboardViewer in a Lanterna window on a 10 by 5 virtual
 * terminal and checks which fields show and how keys move the viewport. A fish sits at the top
 * left and a shark at the bottom right, drawn as 'f' and 's'. press sends each key to the active
 * window, redraws after each, and returns the viewport offsets, which are negative once scrolled.
 */
package org.zalmerel.checkerboard.alt.tui;

import static org.junit.jupiter.api.Assertions.*;

import com.googlecode.lanterna.TerminalSize;
import com.googlecode.lanterna.TextCharacter;
import com.googlecode.lanterna.gui2.BasicWindow;
import com.googlecode.lanterna.gui2.MultiWindowTextGUI;
import com.googlecode.lanterna.gui2.Window;
import com.googlecode.lanterna.input.KeyStroke;
import com.googlecode.lanterna.input.KeyType;
import com.googlecode.lanterna.screen.TerminalScreen;
import com.googlecode.lanterna.terminal.virtual.DefaultVirtualTerminal;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.zalmerel.checkerboard.AbstractCheckerboard;

import club.gardatec.wator.WatorAnimal;
import club.gardatec.wator.WatorSpecies;

class TuiCheckerboardViewerTest {

	@Test
	void drawsAndScrollsABoardLargerThanTheTerminal() throws Exception {
		final AbstractCheckerboard<WatorAnimal, WatorSpecies> theBoard = new AbstractCheckerboard<>( 30, 8 ) {};
		theBoard.putPlayer( new WatorAnimal( WatorSpecies.FISH, 0, 0, 1 ) );
		theBoard.putPlayer( new WatorAnimal( WatorSpecies.SHARK, 29, 7, 1 ) );
		// fromCharacter returns an array; the single character is its first element.
		final TuiCheckerboardViewer<WatorAnimal, WatorSpecies> theViewer = new TuiCheckerboardViewer<>( theBoard, ( aSpecies, aViewer ) -> TextCharacter.fromCharacter( aSpecies == WatorSpecies.FISH ? 'f' : 's' )[0] );
		theViewer.initialize();
		final TerminalScreen theScreen = new TerminalScreen( new DefaultVirtualTerminal( new TerminalSize( 10, 5 ) ) );
		theScreen.startScreen();
		final MultiWindowTextGUI theGui = new MultiWindowTextGUI( theScreen );
		final BasicWindow theWindow = new BasicWindow();
		// Full screen without decorations gives the viewer the whole terminal, so screen cell 0,0
		// shows field 0,0.
		theWindow.setHints( List.of( Window.Hint.FULL_SCREEN, Window.Hint.NO_DECORATIONS ) );
		theWindow.setComponent( theViewer.getComponent() );
		theGui.addWindow( theWindow );
		theGui.updateScreen();
		assertEquals( "f", theScreen.getFrontCharacter( 0, 0 ).getCharacterString() );
		// The scroll bars take a column and a row, so 9 by 4 fields show and End scrolls to the
		// far corner; further arrows stay there.
		assertEquals( List.of( -21, -4 ), press( theGui, theViewer, KeyType.End, KeyType.ArrowRight, KeyType.ArrowDown ) );
		// The shark at 29,7 shows at 29 - 21 = 8 and 7 - 4 = 3.
		assertEquals( "s", theScreen.getFrontCharacter( 8, 3 ).getCharacterString() );
		// Each arrow moves one field back: from -21, -4 to -20, -3.
		assertEquals( List.of( -20, -3 ), press( theGui, theViewer, KeyType.ArrowLeft, KeyType.ArrowUp ) );
		// Home brings both offsets back to 0, and a left arrow there leaves them at 0.
		assertEquals( List.of( 0, 0 ), press( theGui, theViewer, KeyType.Home, KeyType.ArrowLeft ) );
		theViewer.destroy();
		theScreen.stopScreen();
	}

	private static List<Integer> press( MultiWindowTextGUI aGui, TuiCheckerboardViewer<?, ?> aViewer, KeyType... aKeys ) throws Exception {
		for ( KeyType eKey : aKeys ) {
			aGui.getActiveWindow().handleInput( new KeyStroke( eKey ) );
			aGui.updateScreen();
		}
		return List.of( aViewer.getViewportOffsetX(), aViewer.getViewportOffsetY() );
	}
}
