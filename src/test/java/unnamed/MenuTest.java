/*
 * Drives the main menu's help, about and load items in one running game. Each test leaves at
 * menuState 0, so the next one starts from the main menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts and ends at the main menu. */
public class MenuTest {

	@BeforeClass
	public static void toMainMenu() {
		start();
		mainMenu();
	}

	@Test
	public void helpOpensEachTextPageAndGoesBack() {
		GameCanvas game = canvas();
		choose(2);
		assertEquals(5, GameCanvas.menuState);
		// Help pages 0 to 2 open as info pages. FIRE leaves a page open; only the right soft key
		// closes it, which also empties textBuffer.
		for (int page = 0; page < 3; page++) {
			choose(page);
			assertTrue(game.infoPageOpen);
			assertTrue(game.helpTexts[page].startsWith((String) game.textBuffer.elementAt(0)));
			press(FIRE);
			assertTrue("5 does not close a page", game.infoPageOpen);
			press(RIGHT_SOFT);
			assertFalse(game.infoPageOpen);
			assertEquals(0, game.textBuffer.size());
			assertEquals(5, GameCanvas.menuState);
		}
		// Page 2's text splits at its /n mark, so the first buffered line holds only the part
		// before the mark.
		assertEquals("控制 splits at its /n mark", "\u64CD\u4F5C\u65B9\u6CD5\uFF1A\u65B9\u5411\u952E:\u63A7\u5236\u79FB\u52A8",
				showAndClose(2));
		// Item 3 of the help menu goes back.
		choose(3);
		assertEquals(0, GameCanvas.menuState);
	}

	private static String showAndClose(int page) {
		choose(page);
		String first = (String) canvas().textBuffer.elementAt(0);
		press(RIGHT_SOFT);
		return first;
	}

	@Test
	public void aboutShowsItsLinesAndPagesThroughThem() {
		GameCanvas game = canvas();
		choose(3);
		assertTrue(game.infoPageOpen);
		// The about text has 15 lines, and any line wider than the page wraps into more.
		assertTrue("15 lines and more where a line is wider than the page", game.textBuffer.size() >= 15);
		assertEquals("\u5251\u4FA0\u60C5\u7F18", game.textBuffer.elementAt(0));
		assertEquals("\u7248\u672C\uFF1A 1.1.0", game.textBuffer.elementAt(1));
		assertFalse(game.hasPrevPage());
		// Each DOWN pages by 7 lines; with this text the offset stops at 14, the last page.
		press(DOWN);
		assertEquals(7, game.textOffset);
		press(DOWN);
		assertEquals(14, game.textOffset);
		press(DOWN);
		assertEquals("the last page stays", 14, game.textOffset);
		press(UP, UP, UP);
		assertEquals(0, game.textOffset);
		press(RIGHT_SOFT);
		assertFalse(game.infoPageOpen);
		assertEquals(0, GameCanvas.menuState);
	}

	@Test
	public void loadWithNoSavedGameHintsAndStaysInTheMenu() {
		GameCanvas game = canvas();
		choose(1);
		assertEquals(2, GameCanvas.menuState);
		press(FIRE);
		// The emulator keeps record stores in memory, so no saved game exists; FIRE shows a hint
		// and stays in the load menu.
		waitFor("the hint", () -> "\u65E0\u5B58\u6863".equals(game.hintText));
		assertEquals(1, GameCanvas.gameState);
		assertEquals(2, GameCanvas.menuState);
		// Item 1 of the load menu returns to the main menu.
		choose(1);
		assertEquals(0, GameCanvas.menuState);
	}
}
