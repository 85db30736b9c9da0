/*
 * Fights random encounters in the hills level through the real key handling and checks the numbers
 * each battle produces. Class setup starts one new game and walks to (11, 6), which leads into
 * level 3. Before each test the hero paces on the spot until a step-driven encounter starts. All
 * tests share that one running game, so each must end back in free play (gameState 0) in the
 * hills; the defeat test walks back there itself.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Random encounters in 南时后山; each test walks until one starts. */
public class BattleTest {

	@BeforeClass
	public static void toTheHills() {
		start();
		newGame();
		closeText();
		walkTo(11, 6);
		waitFor("南时后山", () -> GameCanvas.currentLevel == 3 && GameCanvas.gameState == 0);
	}

	@Before
	public void untilAnEncounter() {
		GameCanvas game = canvas();
		game.refreshPlayer();
		// Three steps up, then three down (steps / 3 % 2: 0, 1 and 2 give UP, 3, 4 and 5 give
		// DOWN), so the hero paces without leaving the area. The 40 steps bound the wait, and
		// waitFor below fails if no battle came.
		for (int steps = 0; steps < 40 && GameCanvas.gameState == 0; steps++) {
			press(steps / 3 % 2 == 0 ? UP : DOWN);
			// The next press waits until moveCounter is back at 0, the end of the step.
			waitFor("the step", () -> game.moveCounter == 0);
		}
		// A battle counts as ready only once the monster image is loaded, since the tests read its
		// width.
		waitFor("a battle", () -> GameCanvas.gameState == 3 && game.monsterSprite != null && game.monsterSprite.image != null);
	}

	@Test
	public void encounterBringsMonster0WithItsUnpackedStats() {
		GameCanvas game = canvas();
		// The encounter table in use is itemDrops row 3, matching currentLevel 3.
		assertArrayEquals(GameCanvas.dataTable.itemDrops[3], GameCanvas.levelData);
		assertEquals(0, game.monsterIndex);
		// HP sits at index 0, attack at 4 and defence at 6, as RulesTest uses them: 25 HP, attack
		// 6 and defence 4, worth 4 experience.
		assertArrayEquals(new int[] {25, 0, 25, 0, 6, 0, 4}, game.monsterStats);
		assertEquals(4, game.monsterExp);
		assertEquals(60, game.monsterSprite.image.getWidth());
		assertTrue(game.canRun);
		// The cursor may still be where an earlier fight left it, so it is first brought back to
		// 0.
		while (game.menuSelection != 0)
			press(RIGHT);
		// The commands are 0 attack, 1 skill, 2 item and 3 run; LEFT from 0 wraps to 3.
		press(LEFT);
		assertEquals("left wraps to run", 3, game.menuSelection);
		press(FIRE);
		assertEquals(6, game.animState);
		assertEquals("\u9003\u79BB\u6210\u529F", game.resultLines[0]);
		press(FIRE);
		assertEquals(0, GameCanvas.gameState);
	}

	@Test
	public void commandsAttackUseASkillAndAnItemThenTheMonsterHitsBack() {
		GameCanvas game = canvas();
		while (game.menuSelection != 0)
			press(LEFT);
		press(RIGHT);
		assertEquals(1, game.menuSelection);
		press(LEFT);
		assertEquals(0, game.menuSelection);
		press(FIRE);
		waitFor("the monster's turn", () -> game.animState == 3);
		// A plain attack deals 6 - 4 = 2, so 25 becomes 23.
		assertEquals("attack 6 less defence 4", 23, game.monsterStats[0]);
		waitFor("the monster's blow", () -> game.animIndex >= 15);
		assertEquals("6 less half of defence 3", 18, game.statsA[0]);
		assertEquals(-5, game.damageValue);
		waitFor("the commands", () -> game.animState == 1);

		// The cursor stays on the last command used, so RIGHT from attack opens the skill list.
		press(RIGHT, FIRE);
		assertEquals("no skill learned yet", 0, game.usableItems.length);
		press(RIGHT_SOFT);
		// Teaching skill 0 mid-battle makes the reopened list hold it.
		GameCanvas.itemManager.recipeCounts[0] = 1;
		press(FIRE);
		assertArrayEquals(new int[] {0}, game.usableItems);
		press(FIRE);
		waitFor("the monster's turn", () -> game.animState == 3);
		assertEquals("MP 18 less 通背拳's 12", 6, game.statsA[1]);
		// The skill hit is 6 + 5 - 4 = 7, so 23 becomes 16; 5 is the skill's power.
		assertEquals("attack 6 and power 5 less defence 4", 16, game.monsterStats[0]);
		waitFor("the commands", () -> game.animState == 1);
		// The skill is chosen again with 6 MP; its cost of 12 is refused, and animState 4 shows
		// the refusal.
		press(FIRE);
		press(FIRE);
		assertEquals("MP 6 does not cover 12", 4, game.animState);
		press(RIGHT_SOFT);

		// One more RIGHT from skill reaches the item command.
		press(RIGHT, FIRE);
		assertArrayEquals("owned items from id 20", new int[] {20}, game.usableItems);
		press(FIRE);
		assertEquals(23, game.statsA[0]);
		assertEquals(1, GameCanvas.itemManager.itemCounts[20]);
		waitFor("the commands", () -> game.animState == 1);
		// From items, RIGHT reaches run, and the second FIRE closes its result box.
		press(RIGHT, FIRE, FIRE);
		assertEquals(0, GameCanvas.gameState);
	}

	@Test
	public void winGivesExperienceGoldAndALevelUp() {
		GameCanvas game = canvas();
		// 11 experience plus this monster's 4 makes 15, exactly the level-1 threshold, so levelExp
		// ends at 0. Wielding piece 1 in slot 0 and recalculating raises attack from 6 to 14, as
		// in PlayMenuTest.
		game.levelExp = 11;
		GameCanvas.itemManager.equipped[0] = 1;
		game.recalcStats();
		fight();
		assertEquals(1, game.battleResult);
		assertEquals("\u6218\u6597\u80DC\u5229", game.resultLines[0]);
		assertEquals("\u606D\u559C\u4F60\u5347\u7EA7\u5566", game.resultLines[1]);
		assertEquals(2, GameCanvas.level);
		assertEquals(0, game.levelExp);
		assertEquals(25, GameCanvas.nextLevelExp);
		assertEquals(32, game.statsA[2]);
		assertEquals("refilled", 32, game.statsA[0]);
		assertEquals(24, game.statsA[1]);
		assertEquals(1, GameCanvas.itemManager.recipeCounts[1]);
		// Gold is the new game's 250 plus 24 from this win.
		assertEquals(250 + 24, GameCanvas.gold);
		press(FIRE);
		assertEquals(0, GameCanvas.gameState);
	}

	@Test
	public void defeatLeavesOnlyByTheLeftSoftKey() {
		GameCanvas game = canvas();
		// At 1 HP, the monster's first blow defeats the hero.
		game.statsA[0] = 1;
		fight();
		assertEquals("\u6218\u6597\u5931\u8D25", game.resultLines[0]);
		press(FIRE);
		// The defeat screen is menuState 8; FIRE and the right soft key leave it there.
		assertEquals(8, GameCanvas.menuState);
		press(FIRE, RIGHT_SOFT);
		assertEquals(8, GameCanvas.menuState);
		press(LEFT_SOFT);
		assertEquals(0, GameCanvas.menuState);
		assertFalse(GameCanvas.inGameMenu);
		// Class setup ran only once, so the later tests in this class need a new game and the walk
		// back into the hills.
		newGame();
		closeText();
		walkTo(11, 6);
		waitFor("南时后山", () -> GameCanvas.currentLevel == 3 && GameCanvas.gameState == 0);
	}
}
