/*
 * Exercises the menus reached from free play: the bag behind the right soft key, the pause menu
 * behind the left soft key, saving and loading, and the pause on hideNotify. One emulator runs for
 * the whole class, and each test starts its own new game, so the tests rely only on what newGame
 * resets.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The soft-key menus of free play; each test plays from a new game. */
public class PlayMenuTest {

	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Test
	public void bagEquipsUsesAndTakesOff() {
		newGame();
		closeText();
		GameCanvas game = canvas();
		InventoryMenu bag = GameCanvas.itemManager;
		// Adding pieces 0 and 1 and dropping HP to 3 gives the bag something to wield and
		// something to heal.
		bag.addItem(0, 1);
		bag.addItem(1, 1);
		game.statsA[0] = 3;
		press(RIGHT_SOFT);
		assertEquals(2, GameCanvas.gameState);
		assertEquals(0, bag.tab);
		// Tab 3 lists owned items in id order, with the two starting herbs (id 20) last.
		press(LEFT);
		assertEquals("left wraps to the items", 3, bag.tab);
		assertArrayEquals(new int[] {0, 1, 20}, bag.currentList);
		// LEFT_SOFT on an equipment piece wields it and takes it from the count: attack 6 becomes
		// 10.
		press(LEFT_SOFT);
		assertEquals(0, bag.equipped[0]);
		assertEquals(0, bag.itemCounts[0]);
		assertEquals("木剑 adds 4", 10, game.statsA[4]);
		// Piece 1 replaces piece 0 in slot 0 and raises attack to 14.
		press(DOWN, LEFT_SOFT);
		assertEquals(1, bag.equipped[0]);
		assertEquals("the replaced piece goes back", 1, bag.itemCounts[0]);
		assertEquals(0, bag.itemCounts[1]);
		assertEquals(14, game.statsA[4]);
		// Herb 20 heals 10, from 3 to 13, and leaves one of the two.
		press(DOWN, LEFT_SOFT);
		assertEquals("草药 heals 10", 13, game.statsA[0]);
		assertEquals(1, bag.itemCounts[20]);

		// From tab 3, two RIGHT presses wrap through 0 to 1. Tab 2 is the skill list, and two more
		// presses wrap back to the equipment tab 0.
		press(RIGHT, RIGHT);
		assertEquals(1, bag.tab);
		press(RIGHT);
		assertArrayEquals("no skill learned", new int[0], bag.currentList);
		press(RIGHT, RIGHT);
		assertEquals(0, bag.tab);
		// On tab 0, LEFT_SOFT takes off the wielded piece, returning it to the count and attack to
		// 6.
		press(LEFT_SOFT);
		assertEquals(-1, bag.equipped[0]);
		assertEquals(1, bag.itemCounts[1]);
		assertEquals(6, game.statsA[4]);
		press(RIGHT_SOFT);
		assertEquals(0, GameCanvas.gameState);
	}

	@Test
	public void pauseMenuResumesHelpsAndReturnsToTheMainMenu() {
		newGame();
		closeText();
		press(LEFT_SOFT);
		assertEquals(1, GameCanvas.gameState);
		assertTrue(GameCanvas.inGameMenu);
		// Pause item 0 resumes play. Item 2 opens help, and help's item 3 returns to the pause
		// menu.
		choose(0);
		assertEquals(0, GameCanvas.gameState);
		press(LEFT_SOFT);
		choose(2);
		assertEquals(5, GameCanvas.menuState);
		choose(1);
		assertEquals(canvas().helpTexts[1], text());
		press(RIGHT_SOFT);
		choose(3);
		assertEquals("back to the pause menu", 0, GameCanvas.menuState);
		assertTrue(GameCanvas.inGameMenu);
		// Pause item 3 asks for confirmation in menuState 2; FIRE confirms and lands in the main
		// menu.
		choose(3);
		assertEquals(2, GameCanvas.menuState);
		press(FIRE);
		assertEquals(0, GameCanvas.menuState);
		assertFalse(GameCanvas.inGameMenu);
	}

	@Test
	public void saveThenLoadRestoresTheGame() throws Exception {
		newGame();
		closeText();
		GameCanvas game = canvas();
		// Talking to the old man at (4, 3) gives piece 1, which the bag keys then wield before the
		// walk to the hills.
		walkTo(6, 3);
		walkTo(4, 3);
		press(FIRE);
		closeText();
		press(RIGHT_SOFT, LEFT, LEFT_SOFT, RIGHT_SOFT);
		walkTo(4, 6);
		walkTo(11, 6);
		waitFor("南时后山", () -> GameCanvas.currentLevel == 3 && GameCanvas.gameState == 0);
		GameCanvas.gold = 777;
		game.levelExp = 9;
		game.statsA[0] = 11;
		GameCanvas.itemManager.recipeCounts[3] = 1;
		// The bytes from buildSaveData after these changes are the reference the loaded game must
		// reproduce.
		byte[] saved = save(game);
		// Pause item 1 saves, FIRE confirms and returns to the pause menu, and item 0 resumes.
		press(LEFT_SOFT);
		choose(1);
		press(FIRE);
		assertEquals("back in the pause menu", 0, GameCanvas.menuState);
		choose(0);

		// A new game puts everything back in the village. Loading then goes from pause item 3 to
		// the main menu, then through main item 1 to load.
		newGame();
		closeText();
		assertEquals(0, GameCanvas.currentLevel);
		press(LEFT_SOFT);
		choose(3);
		press(FIRE);
		choose(1);
		press(FIRE);
		waitFor("play", () -> GameCanvas.gameState == 0);
		assertArrayEquals(saved, save(game));
		assertEquals(777, GameCanvas.gold);
		assertEquals(1, GameCanvas.itemManager.equipped[0]);
		assertEquals(14, game.statsA[4]);
		// Quest 8's state sits at (8 - 1) * 4 + 1 = 29 in questStates.
		assertEquals(1, QuestManager.questStates[(8 - 1) * 4 + 1]);
		assertEquals("the hills are loaded", 9, MapView.objectMap[2][2]);
	}

	static byte[] save(GameCanvas game) throws Exception {
		// buildSaveData is private, so reflection opens it.
		java.lang.reflect.Method build = GameCanvas.class.getDeclaredMethod("buildSaveData");
		build.setAccessible(true);
		return (byte[]) build.invoke(game);
	}

	@Test
	public void hidingTheCanvasPausesFreePlayOnly() {
		newGame();
		GameCanvas game = canvas();
		// While the opening dialogue shows, hideNotify leaves play running. Once the text is
		// closed, it pauses into menuState 6, which FIRE leaves.
		game.hideNotify();
		assertEquals("not while text shows", 0, GameCanvas.gameState);
		closeText();
		game.hideNotify();
		assertEquals(1, GameCanvas.gameState);
		assertEquals(6, GameCanvas.menuState);
		press(FIRE);
		assertEquals(0, GameCanvas.gameState);
	}
}
