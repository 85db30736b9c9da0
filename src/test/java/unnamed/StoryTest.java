/*
 * Plays the story's quests in one game, one step per test: the Taoist in the hills, the village
 * chest, the skill he teaches and the bandit boss. Method names sort into run order, and each step
 * depends on the state the step before it left, such as the medicine from the chest. Setup first
 * gets piece 1 from the old man and wields it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One new game played through its story, a step a test, in order. Before each walk in 南时后山 the
 * step counter is cleared, so no random encounter comes in between.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	@BeforeClass
	public static void startTheStory() {
		start();
		newGame();
		closeText();
		walkTo(6, 3);
		walkTo(4, 3);
		press(FIRE);
		closeText();
		// Opens the bag, steps three tabs right to the item tab, wields its first entry (piece 1)
		// and closes the bag.
		press(RIGHT_SOFT, RIGHT, RIGHT, RIGHT, LEFT_SOFT, RIGHT_SOFT);
		assertEquals("the iron sword is wielded", 1, GameCanvas.itemManager.equipped[0]);
	}

	/**
	 * Walks to column 6 first, then to row 11, the exit into the hills. Clearing stepCount keeps
	 * the next walk free of random encounters.
	 */
	static void toTheHills() {
		walkTo(GameCanvas.playerX, 6);
		walkTo(11, 6);
		waitFor("南时后山", () -> GameCanvas.currentLevel == 3 && GameCanvas.gameState == 0);
		canvas().stepCount = 0;
	}

	/**
	 * stepCount is cleared before walking, since the walk starts inside the hills.
	 */
	static void backToTheVillage() {
		canvas().stepCount = 0;
		walkTo(9, GameCanvas.playerY);
		walkTo(9, 5);
		waitFor("南时村", () -> GameCanvas.currentLevel == 0 && GameCanvas.gameState == 0);
	}

	@Test
	public void step1TheTaoistWantsTheMedicineAndMarkersChangeTheLevel() {
		// Entering the hills puts the hero at (8, 5). Object 10 at (2, 7) is the cell that step 4
		// clears after the bandit fight.
		toTheHills();
		assertEquals(8, GameCanvas.playerX);
		assertEquals(5, GameCanvas.playerY);
		assertEquals(10, MapView.objectMap[2][7]);
		walkTo(8, 2);
		walkTo(3, 2);
		press(FIRE);
		// Without item 21, FIRE at the Taoist starts no dialogue and no script.
		assertFalse("without 金疮药 nothing starts", GameCanvas.textShowing || GameCanvas.newGaming);
		backToTheVillage();
		// Back in the village, the hero arrives at (10, 6).
		assertEquals(10, GameCanvas.playerX);
		assertEquals(6, GameCanvas.playerY);
	}

	@Test
	public void step2TheChestGivesMedicineAndStaysGone() {
		// The chest stands at (9, 9), faced from (8, 9). Opening it gives item 21 and clears its
		// cell.
		walkTo(7, 9);
		walkTo(8, 9);
		GameCanvas game = canvas();
		press(FIRE);
		waitFor("the hint", () -> GameCanvas.dataTable.hiddenMessages[1].equals(game.hintText));
		waitFor("the script to end", () -> !GameCanvas.newGaming);
		assertEquals(1, GameCanvas.itemManager.itemCounts[21]);
		assertEquals(0, MapView.objectMap[9][9]);
		toTheHills();
		backToTheVillage();
		// The cell stays cleared when the village is loaded again, so the chest's state survives
		// the level change.
		assertEquals("replayed after loading the village", 0, MapView.objectMap[9][9]);
	}

	@Test
	public void step3TheTaoistTakesTheMedicineTeachesASkillAndLeaves() {
		// With item 21 in the bag, talking to the Taoist starts his dialogue. He takes the item,
		// teaches skill 0 and clears his cell at (2, 2).
		toTheHills();
		walkTo(8, 2);
		walkTo(3, 2);
		press(FIRE);
		assertTrue(text().startsWith("\u9690\u5C45\u9053\u957F: "));
		GameCanvas game = canvas();
		closeText();
		waitFor("the skill hint", () -> "\u5B66\u4F1A \u901A\u80CC\u62F3".equals(game.hintText));
		assertEquals(0, GameCanvas.itemManager.itemCounts[21]);
		assertEquals(1, GameCanvas.itemManager.recipeCounts[0]);
		assertEquals(0, MapView.objectMap[2][2]);
		backToTheVillage();
		assertEquals(0, MapView.objectMap[9][9]);
		toTheHills();
		assertEquals("still gone after a level change", 0, MapView.objectMap[2][2]);
	}

	@Test
	public void step4TheBanditIsABossBattleAndTheStoryEnds() {
		GameCanvas game = canvas();
		walkTo(8, 7);
		walkTo(3, 7);
		press(FIRE);
		assertTrue(text().startsWith("\u5C71\u8D3C: "));
		closeText();
		assertEquals(3, GameCanvas.gameState);
		assertEquals(0, game.monsterIndex);
		assertFalse(game.canRun);
		// Choosing run against the boss keeps the command menu up (animState 1).
		press(LEFT);
		assertEquals(3, game.menuSelection);
		press(FIRE);
		assertEquals("no running from a boss", 1, game.animState);
		fight();
		assertEquals(1, game.battleResult);
		// After the win, the closing text shows with the hero hidden at (5, 5). FIRE then ends in
		// the main menu with the hero shown again.
		press(FIRE);
		waitFor("the closing text", () -> GameCanvas.helpPageOpen);
		assertEquals(0, MapView.objectMap[2][7]);
		assertEquals(5, GameCanvas.playerX);
		assertEquals(5, GameCanvas.playerY);
		assertFalse("the hero is hidden", GameCanvas.mapView);
		assertEquals(GameCanvas.dataTable.narrationLines[3], text());
		press(FIRE);
		waitFor("the main menu", () -> GameCanvas.gameState == 1 && GameCanvas.menuState == 0);
		assertFalse(GameCanvas.inGameMenu);
		assertTrue(GameCanvas.mapView);
	}
}
