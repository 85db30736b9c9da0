/*
 * Plays the village 南时村 from a new game in each test: the opening, walking and blocking, the old
 * man's gift, the shop, the doctor and the village edge. One emulator runs for the class, and
 * newGame resets the hero and the level before each test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each test plays from a new game in 南时村. */
public class VillageTest {

	@BeforeClass
	public static void startPhone() {
		start();
	}

	/**
	 * Reads a quest's state from questStates, which holds four entries per quest with the state at
	 * offset 1; for quest 8 that is entry 29.
	 */
	static int questState(int quest) {
		return QuestManager.questStates[(quest - 1) * 4 + 1];
	}

	/**
	 * Presses a key, waits until a hint appears and returns it.
	 */
	static String hintAfter(int key) {
		GameCanvas game = canvas();
		press(key);
		waitFor("a hint", () -> game.hintText != null);
		return game.hintText;
	}

	@Test
	public void newGameResetsTheHeroAndPlaysTheOpening() {
		// Gold is set first so the test can show that newGame puts it back to 250.
		GameCanvas.gold = 7;
		newGame();
		assertEquals(250, GameCanvas.gold);
		assertEquals(1, GameCanvas.level);
		assertEquals(2, GameCanvas.itemManager.itemCounts[20]);
		assertArrayEquals(new int[] {-1, -1, -1, -1}, GameCanvas.itemManager.equipped);
		assertEquals(0, GameCanvas.currentLevel);
		assertEquals(6, GameCanvas.playerX);
		assertEquals(6, GameCanvas.playerY);
		assertEquals("\u5B87\u6587\u7EEA: \u8001\u7239\u53C8\u5728\u53EB\u6211\u4E86\uFF0C\u6211\u5148\u53BB\u770B\u770B\u5427",
				text());
		press(FIRE);
		waitFor("the script to end", () -> !GameCanvas.newGaming);
		assertFalse(GameCanvas.textShowing);
		// The opening script leaves quest 2 active.
		assertEquals(1, questState(2));
	}

	@Test
	public void arrowsTurnThenWalkAndTheViewFollows() {
		newGame();
		closeText();
		GameCanvas game = canvas();
		assertEquals(2, game.direction0);
		// The hero starts facing direction 2 (down), so the first RIGHT only turns him and the
		// second RIGHT steps.
		press(RIGHT);
		assertEquals("the first press turns", 4, game.direction0);
		assertEquals(6, GameCanvas.playerX);
		press(RIGHT);
		waitFor("the step", () -> GameCanvas.playerX == 7 && game.moveCounter == 0);
		assertEquals(6, GameCanvas.playerY);
		// tileIndex[8][2] holds the hero's cell as playerX * 12 + playerY: 7 * 12 + 6.
		assertEquals("the hero's cell is at the view's focus", 7 * 12 + 6, MapView.tileIndex[8][2]);

		walkTo(5, 9);
		// face turns the hero first, so the DOWN press tries the blocked cell rather than only
		// turning.
		face(2);
		press(DOWN);
		assertEquals("water at (5,10) stops him", 9, GameCanvas.playerY);
		walkTo(6, 0);
		face(1);
		press(UP);
		assertEquals("the map edge stops him", 0, GameCanvas.playerY);
		walkTo(1, 1);
		// Stepping onto (1, 1) shows that object 17 does not block.
		assertEquals("object 17 can be walked over", 17, MapView.objectMap[1][1]);
		assertEquals(1 * 12 + 1, MapView.tileIndex[8][2]);
	}

	@Test
	public void oldManTalksGivesTheIronSwordOnceAndBlocksTheWay() {
		newGame();
		closeText();
		walkTo(6, 3);
		walkTo(4, 3);
		// Arriving beside the old man does not start the talk; FIRE does.
		assertFalse("walked up to him, facing him", GameCanvas.textShowing);
		press(FIRE);
		GameCanvas game = canvas();
		assertTrue(text().startsWith("\u5B87\u6587\u7EEA: \u8001\u7239\uFF01"));
		press(FIRE);
		assertTrue("the next line", text().startsWith("\u95FB\u8001\u7239: "));
		for (int presses = 0; presses < 40 && GameCanvas.textShowing; presses++)
			press(FIRE);
		waitFor("the gift", () -> "\u5F97\u5230\u94C1\u52511\u4E2A".equals(game.hintText));
		waitFor("the script to end", () -> !GameCanvas.newGaming);
		// The gift is one of item 1, and quest 8 becomes active.
		assertEquals(1, GameCanvas.itemManager.itemCounts[1]);
		assertEquals(1, questState(8));

		// FIRE again and LEFT towards him start nothing. He blocks the way, so playerX stays at 4.
		press(FIRE);
		press(LEFT);
		assertFalse("facing him again starts nothing", GameCanvas.textShowing || GameCanvas.newGaming);
		assertEquals(4, GameCanvas.playerX);
		assertEquals(1, GameCanvas.itemManager.itemCounts[1]);
	}

	@Test
	public void shopSellsForThePriceAndBuysBackAtAQuarter() {
		newGame();
		closeText();
		walkTo(6, 8);
		walkTo(4, 8);
		press(FIRE);
		closeText();
		assertEquals("the buy list", 4, GameCanvas.gameState);
		InventoryMenu bag = GameCanvas.itemManager;
		// The buy list is sceneEvents row 0.
		assertArrayEquals(GameCanvas.dataTable.sceneEvents[0], bag.currentList);
		// Two buys of item 0 cost 100 each, so 250 becomes 50, and a third buy is refused.
		press(LEFT_SOFT, LEFT_SOFT);
		assertEquals(50, GameCanvas.gold);
		press(LEFT_SOFT);
		assertEquals("too little gold buys nothing", 50, GameCanvas.gold);
		assertEquals(2, bag.itemCounts[0]);

		// The right soft key switches to the sell list, which shows owned items 0 and 20.
		press(RIGHT_SOFT);
		waitFor("the sell list", () -> GameCanvas.gameState == 6);
		assertArrayEquals(new int[] {0, 20}, bag.currentList);
		// Selling item 0 pays a quarter of its 100: 50 becomes 75.
		press(LEFT_SOFT);
		assertEquals(75, GameCanvas.gold);
		assertEquals(1, bag.itemCounts[0]);
		press(RIGHT_SOFT);
		waitFor("free play", () -> GameCanvas.gameState == 0 && !GameCanvas.newGaming);
	}

	@Test
	public void doctorTakes100GoldAndRestoresHp() {
		newGame();
		closeText();
		GameCanvas game = canvas();
		// HP is dropped to 5 so the doctor's healing shows; his fee of 100 gold leaves 150.
		game.statsA[0] = 5;
		walkTo(6, 3);
		walkTo(7, 3);
		press(FIRE);
		closeText();
		assertEquals(150, GameCanvas.gold);
		assertEquals(game.statsA[2], game.statsA[0]);
	}

	@Test
	public void walkingOffTheVillageEdgeSaysItIsNotYetTime() {
		newGame();
		closeText();
		walkTo(0, 6);
		// From (0, 6), stepping left off the edge shows a line instead of moving the hero.
		press(LEFT);
		assertTrue(GameCanvas.textShowing);
		assertEquals("\u5B87\u6587\u7EEA: \u73B0\u5728\u8FD8\u4E0D\u662F\u51FA\u53D1\u7684\u65F6\u5019", text());
		closeText();
		assertEquals(0, GameCanvas.playerX);
		assertEquals(0, GameCanvas.currentLevel);
	}
}
