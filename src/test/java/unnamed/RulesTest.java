/*
 * Calls the game's rule methods directly on the one canvas waiting in the main menu, without
 * pressing keys. resetGame before each test restores the hero, so tests overwrite stats, gold and
 * the bag freely. The test that swaps statIncrements puts the table back in a finally block, and
 * the quest-result test clears the text it leaves.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs, called on the running game while it waits in the main menu. */
public class RulesTest {
	static GameCanvas game;
	static InventoryMenu bag;

	@BeforeClass
	public static void startPhone() {
		start();
		mainMenu();
		game = canvas();
		bag = GameCanvas.itemManager;
	}

	@Before
	public void freshHero() {
		game.resetGame();
	}

	@Test
	public void attackLessTheMonsterDefenceNeverHeals() {
		// Monster HP is index 0 and defence is index 6.
		game.monsterStats[0] = 20;
		game.monsterStats[6] = 5;
		game.monsterAlive = true;
		// Damage is attack less defence: 12 - 5 = 7, so 20 becomes 13.
		game.damageMonster(12);
		assertEquals(13, game.monsterStats[0]);
		// An attack of 3 against defence 5 leaves HP at 13 rather than adding 2.
		game.damageMonster(3);
		assertEquals(13, game.monsterStats[0]);
		assertTrue(game.monsterAlive);
		// 18 - 5 = 13 takes all 13 HP left, and the monster dies.
		game.damageMonster(18);
		assertFalse(game.monsterAlive);
	}

	@Test
	public void defenceBlocksHalfItsValueButNoMoreThanTheHit() {
		game.statsA[0] = 20;
		game.statsA[6] = 8;
		// Defence blocks half its value: 8 blocks 4, so a hit of 10 takes 6 and 20 becomes 14.
		game.takeDamage(10);
		assertEquals(14, game.statsA[0]);
		game.statsA[6] = 30;
		// Half of 30 is 15, more than the hit of 10, so nothing is taken and nothing is healed.
		game.takeDamage(10);
		assertEquals(14, game.statsA[0]);
		game.statsA[6] = 0;
		// With no defence, a hit of 14 takes the last 14 HP.
		game.takeDamage(14);
		assertFalse(game.playerAlive);
		game.statsA[0] = -5;
		assertEquals("the HP bar floors at 0", 0, game.hpPercent(0));
	}

	@Test
	public void aSkillWithoutEnoughMpIsAPlainAttack() {
		// Skill 0 costs 12 MP. With 11, the call returns the bare attack stat and spends nothing.
		game.statsA[1] = 11;
		assertEquals(game.statsA[4], game.playerAttack(0));
		assertEquals(11, game.statsA[1]);
		// With exactly 12, the skill's power is added and MP drops to 0.
		game.statsA[1] = 12;
		assertEquals(game.statsA[4] + GameCanvas.dataTable.skillLevels[0], game.playerAttack(0));
		assertEquals(0, game.statsA[1]);
	}

	@Test
	public void experienceDependsOnTheMonsterLevelAgainstTheHero() {
		// Monster 1 is worth 12 experience; finalExp holds what was granted.
		game.monsterIndex = 1;
		game.monsterExp = 12;
		GameCanvas.level = 4;
		// At level 4 the hero gains the full 12, and gainExp returns false because there is no
		// level-up.
		assertFalse(game.gainExp(0));
		assertEquals("at or above the hero's level: all of it", 12, game.finalExp);
		GameCanvas.level = 6;
		game.gainExp(0);
		assertEquals("two levels below: 1", 1, game.finalExp);
		// Three levels below the hero, the grant is divided by four: 12 / 4 = 3.
		GameCanvas.level = 7;
		game.gainExp(0);
		assertEquals("three below: divided by four", 3, game.finalExp);
		// From level 20 on nothing is added, which the test checks on levelExp.
		GameCanvas.level = 20;
		game.levelExp = 0;
		game.gainExp(0);
		assertEquals("none from level 20 on", 0, game.levelExp);

		GameCanvas.level = 1;
		game.recalcStats();
		game.levelExp = 10;
		// 10 + 12 = 22. Leaving 7 means the level-1 threshold is 15, and level 2 needs 25.
		assertTrue(game.gainExp(0));
		assertEquals(2, GameCanvas.level);
		assertEquals("the surplus carries over", 7, game.levelExp);
		assertEquals(25, GameCanvas.nextLevelExp);
	}

	@Test
	public void statsStayInTheirRanges() {
		byte[][] increments = game.statIncrements;
		try {
			// These increments push each stat past its range, so recalcStats must clamp: max HP at
			// least 1, index 3 at 0, and indexes 5 and 6 at 99.
			game.statIncrements = new byte[][] {{-10, 0}, {-10, 0}, {0, 0}, {120, 0}, {100, 0}};
			game.recalcStats();
			assertEquals("max HP floors at 1", 1, game.statsA[2]);
			assertEquals(0, game.statsA[3]);
			assertEquals(99, game.statsA[5]);
			assertEquals(99, game.statsA[6]);
			// With max HP at 1, restoring HP fills the bar to 100 percent.
			game.restoreHp();
			assertEquals(100, game.hpPercent(0));
		} finally {
			// statIncrements belongs to the shared canvas, so the original table is put back for
			// later tests.
			game.statIncrements = increments;
		}
	}

	@Test
	public void potionsRestoreUpToTheMaximum() {
		// HP starts 5 short of full, and potion 21 fills it exactly to the maximum.
		game.statsA[0] = game.statsA[2] - 5;
		bag.addItem(21, 1);
		bag.consume(21);
		assertEquals("金疮药 gives 24, capped", game.statsA[2], game.statsA[0]);
		game.statsA[1] = 0;
		bag.addItem(23, 1);
		// Potion 23 gives 25 MP, cut to the maximum of 18, and is used up.
		bag.consume(23);
		assertEquals("康复药 gives 25 MP, capped at 18", 18, game.statsA[1]);
		assertEquals(0, bag.itemCounts[23]);
	}

	@Test
	public void sellingPaysAQuarterRoundedDownAndNeedsTheItems() {
		GameCanvas.gold = 0;
		bag.addItem(20, 3);
		// Three of item 20 pay 18, or 6 apiece. Selling one more with none left pays nothing.
		bag.sell(20, 3);
		assertEquals(18, GameCanvas.gold);
		bag.sell(20, 1);
		assertEquals(18, GameCanvas.gold);
		assertEquals(0, bag.itemCounts[20]);
	}

	@Test
	public void anItemCountStopsAt999() {
		// 999 is the cap. One more by gain is refused, and buy is refused without charging the
		// 1000 gold.
		assertTrue(bag.addItem(20, 999));
		assertFalse(bag.gain(20, 1));
		GameCanvas.gold = 1000;
		assertFalse(bag.buy(20, 1));
		assertEquals(1000, GameCanvas.gold);
		assertEquals(999, bag.itemCounts[20]);
	}

	@Test
	public void bagTabsWrapAndListsScrollInAWindowOfFour() {
		bag.tab = 0;
		bag.cursor = 0;
		// On tab 0 the cursor moves over four slots and wraps: -1 from 0 lands on 3.
		bag.navigate(-1);
		assertEquals("slots wrap", 3, bag.cursor);
		// navigate(2) switches one tab forward, so three calls from 0 reach the item tab 3.
		bag.navigate(2);
		bag.navigate(2);
		bag.navigate(2);
		assertEquals(3, bag.tab);
		for (int item = 20; item < 26; item++)
			bag.addItem(item, 1);
		// Switching away and back rebuilds currentList with the six added items.
		bag.navigate(2);
		bag.navigate(-2);
		assertEquals(6, bag.currentList.length);
		// Seven downs end on the last item, 5. The four-row window then starts at 2, showing rows
		// 2 to 5.
		for (int step = 0; step < 7; step++)
			bag.navigate(1);
		assertEquals(5, bag.cursor);
		assertEquals(2, bag.scrollOffset);
		// Four ups reach row 1, above the window, so the window scrolls up to start there.
		bag.navigate(-1);
		bag.navigate(-1);
		bag.navigate(-1);
		bag.navigate(-1);
		assertEquals(1, bag.cursor);
		assertEquals(1, bag.scrollOffset);
	}

	@Test
	public void questsStartByModeZoneAndLevelAndRepeatOnlyWhenComplete() {
		QuestManager quests = GameCanvas.questManager;
		assertEquals(10, QuestManager.questCount);
		assertEquals(32, QuestManager.resultCount);
		// With its state at 0, quest 2 is not found.
		assertEquals("inactive", 0, quests.findQuest(1, 1, 1));
		quests.setQuestState(2, (byte) 1);
		// A third argument of 3 does not match quest 2; a third argument of 1 does.
		assertEquals(0, quests.findQuest(1, 1, 3));
		assertEquals(2, quests.findQuest(1, 1, 1));
		// Once quest 2's flag is set it is not found again, but quest 3, the shop, is found even
		// with its flag set.
		quests.setQuestFlag(2, true);
		assertEquals("done", 0, quests.findQuest(1, 1, 1));
		quests.setQuestFlag(3, true);
		assertEquals("the shop is complete, so it repeats", 3, quests.findQuest(1, 2, 1));
		quests.setQuestState(8, (byte) 1);
		// Quest 8 also needs item 21 in the bag.
		assertEquals("8 needs 金疮药", 0, quests.findQuest(4, 3, 1));
		bag.addItem(21, 1);
		assertEquals(8, quests.findQuest(4, 3, 1));
	}

	@Test
	public void questResultsGiveGoldAndCreditEachLineToItsSpeaker() {
		GameCanvas.gold = 100;
		// Result type 3 with item 0 and value 2 adds 2 × 100 gold: 100 becomes 300.
		GameCanvas.questManager.applyResult(5, 3, (byte) 0, (byte) 2, true);
		assertEquals("type 3 with item 0 gives gold in hundreds", 300, GameCanvas.gold);
		// A text result puts the speaker's name before the line. The text and the pending message
		// are then cleared, so the game is left waiting in the menu as before.
		GameCanvas.questManager.applyResult(5, 8, (byte) 9, (byte) 0, true);
		assertTrue(text().startsWith("\u5F20\u5927\u5A76: "));
		game.clearText();
		GameCanvas.messagePending = false;
	}

	@Test
	public void textWrapsAtItsMarksAndItsWidth() {
		game.textBuffer.removeAllElements();
		// The /n mark breaks the line even though width 100 would fit it.
		game.wrapText("ab/ncd", 100);
		assertEquals("ab", game.textBuffer.elementAt(0));
		assertEquals("cd", game.textBuffer.elementAt(1));
		game.textBuffer.removeAllElements();
		// At width 60 each wrapped line fits the font width, and joining the lines gives back the
		// text with nothing lost.
		game.wrapText(GameCanvas.dataTable.narrationLines[3], 60);
		assertTrue(game.textBuffer.size() > 1);
		StringBuffer joined = new StringBuffer();
		for (int line = 0; line < game.textBuffer.size(); line++) {
			assertTrue(game.font.stringWidth((String) game.textBuffer.elementAt(line)) <= 60);
			joined.append(game.textBuffer.elementAt(line));
		}
		assertEquals(GameCanvas.dataTable.narrationLines[3], joined.toString());
		game.textBuffer.removeAllElements();
	}
}
