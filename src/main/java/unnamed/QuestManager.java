/*
 * Runs scripted quests from three tables of four-byte records loaded from resources: per-quest
 * state, trigger conditions, and ordered results. findQuest matches a trigger by mode, level and
 * zone, and startQuest gathers that quest's result rows. Each advanceQuest call then carries out
 * one row through applyResult until the rows run out and the quest is marked done. Quest ids are
 * 1-based and stored as signed bytes, so the readers add 256 to negative ids. applyResults replays
 * the map-changing results of flagged quests.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class QuestManager {	
	public static int questCount;
	public static int conditionCount;
	public static int resultCount;
	/**
	 * Quest n owns bytes (n-1)*4 to (n-1)*4+3. Byte 1 is the state tested by isQuestActive, byte 2
	 * the flag tested by isQuestReady, and byte 3 the flag tested by isQuestComplete.
	 */
	public static byte[] questStates;
public GameCanvas game;
	/**
	 * Records are [quest id, mode, level, zone]. Rows with mode 0 instead hold [quest id, 0, item
	 * id, count] prerequisites.
	 */
	public static byte[] conditions;
	/**
	 * Records are [quest id, result type, num1, num2], run in table order.
	 */
	public static byte[] results;
	/**
	 * Positions in results of the active quest's rows, consumed in order from nextIndex.
	 */
	public int[] questRows;
	public static int nextIndex = 0;
	public static int activeQuest = 0;
	public QuestManager(GameCanvas game) {
		this.game = game;
	}
	public void loadQuests() {
		System.out.println("loadquest");
		// every table is stored as records of four bytes
		questCount = readResourceValue("/data/quests.tgm");
		questStates = null;
		questStates = new byte[questCount*4];
		// The data starts after the two count bytes, hence the 2.
		game.readResource("/data/quests.tgm", 2, questStates.length,questStates);

		conditionCount = readResourceValue("/data/qConditions.tgm");
		conditions = null;
		conditions = new byte[conditionCount*4];
		game.readResource("/data/qConditions.tgm",2,conditions.length,conditions);

		resultCount = readResourceValue("/data/qResults.tgm");
	    results = null;
		results = new byte[resultCount*4];
		game.readResource("/data/qResults.tgm", 2,results.length,results);
		System.out.println("out loadquest");
	}
	/**
	 * The first two bytes form a count in base 100, not 256: bytes 1 and 23 give 123. A read error
	 * leaves any unread part at 0.
	 */
	public int readResourceValue(String resource) {
	   
	    InputStream stream = null;
	    int upper = 0;
	int lower = 0;
	    try {
	        stream = this.getClass().getResourceAsStream(resource);
	        
	         upper = stream.read();
	
	         lower = stream.read();
	      
	    } catch (IOException e) {
	
	    } finally {
	        if (stream != null) {
	            try { 
	            	stream.close();
	            } catch (IOException e) {}  
	        }
	    }
	    return upper * 100 + lower;
	}
	/**
	 * Re-applies the map edits (types 1 and 4) of every quest whose byte-2 flag is set, passing
	 * true so that no nextFrame call follows.
	 */
	public void applyResults() {
		for (int i = 0; i < resultCount; i++) {
			if (isQuestReady(results[i*4]) && (results[i*4+1] == 1 || results[i*4+1] == 4)) {
				System.out.println("  ok");
				System.out.println(" " + results[i*4+1] +"  "+ results[i*4+2] +"  "+ results[i*4+3]);
			  applyResult(results[i*4],results[i*4+1],results[i*4+2],results[i*4+3], true); 
			}
			
		}
	}
	public boolean tryStartQuest(int levelNumber,int zone,int mode) {
		
		
			int questid = findQuest(levelNumber,zone,mode); 
			System.out.println("  questid==" + questid);
			if (questid != 0) {
				startQuest(questid);
		return true;
			}else {
				return false;
			}
				
		
		
	}
	/**
	 * Two passes over results: the first counts the quest's rows to size questRows, and the second
	 * stores their positions in table order.
	 */
	public void startQuest(int questId) {
		game.newGaming = true;
			activeQuest = questId;
		int count = 0;
		for (int i = 0; i < resultCount; i++) {
			if (results[i*4] == activeQuest) {
				count++;
			}
		}
		questRows = new int[ count];
	   int n = 0;
	   for (int i1 = 0; i1 < resultCount; i1++) {
		   if (results[i1*4] == activeQuest) {
			   questRows[n] = i1;
			   n++;
		   }
	   }
	   nextIndex = 0;
	}
	/**
	 * startQuest must run first to build questRows. Each call runs one row, and the call after the
	 * last row ends the quest.
	 */
	public void advanceQuest(int questId) {
		
		// Unless byte 3 marks the quest complete, its state is cleared and its byte-2 flag set, so
		// findQuest skips it from then on.
		if (nextIndex == questRows.length) {
			game.newGaming = false;
			if (!isQuestComplete(questId)) {
				setQuestState(questId, (byte)0);
				setQuestFlag(questId,true);
			}
			
			return;
		}
		int row = questRows[nextIndex];
		applyResult(questId, results[row * 4 + 1],results[row * 4 + 2] ,results[row * 4 + 3], false);
		nextIndex++;
	}
	public int findQuest(int levelNumber,int zone,int mode) {
		for (int i = 0; i < conditionCount; i++) {
		if ( conditions[i*4+1] == mode && conditions[i*4+2] == levelNumber &&   conditions[i*4+3] == zone) {
			// Since | binds tighter than &&, this reads active && (not ready | complete).
			if (isQuestActive(conditions[i*4]) && !isQuestReady(conditions[i*4]) | isQuestComplete(conditions[i*4])) {
				if (checkPrerequisites(conditions[i*4])) {
			return conditions[i*4];
				}
				
			}
			
		} 
		}
		return 0;
	}
	/**
	 * Every mode-0 row for the id must pass the item count check. A quest with no such rows
	 * passes.
	 */
	public boolean checkPrerequisites(int id) {
		for (int i = 0; i < conditionCount; i++) {
	if (conditions[i*4] == id && conditions[i*4+1] == 0 ) {
		if (!game.itemManager.hasCount(conditions[i*4+2], conditions[i*4+3], true)) {
			return false;
		}
	} 
		}
		return true;
	}
	public boolean isQuestActive(int id) {
		// A byte id of 200 arrives as -56, and adding 256 restores 200.
		if (id < 0) {
			id += 256;
		}
		if (id == 0) {return false;}
		if (questStates[(id - 1) * 4 + 1] != 0) {
			System.out.println("questactive  ok");
			return true;
		}
		return false;
	}
	public boolean isQuestComplete(int id)
	{
		if (id < 0) {
			id += 256;
		}
		if (id == 0) {return false;}
		if (questStates[(id - 1) * 4 + 3] != 0) {
			return true;
		}
		return false;
}
	public boolean isQuestReady(int id)
	{
		if (id < 0) {
			id += 256;
		}
		if (id == 0) {return false;}
		if (questStates[(id - 1) * 4 + 2] != 0) {
			return true;
		}
		return false;
	}
/**
 * levelNumber is 1-based here, as applyResult passes currentLevel+1. The mode is not checked.
 */
public boolean hasCondition(int questId,int levelNumber) {
	for (int i = 0; i < conditionCount;i++) {
if (conditions[4*i] == questId && conditions[4*i+2] == levelNumber) {
	return true;
	}
	}
	return false;
}
/**
 * index is the result type, and num1 and num2 arrive as signed bytes. A true isContinue suppresses
 * the nextFrame call after map edits.
 */
public void applyResult(int id, int index, byte num1 , byte num2, boolean isContinue ) {
	System.out.println("id :" + id + " index:" + index   + " num1:" + num1 + " num2:" + num2 + " isUpdate:" + isContinue);
	switch (index) {
	case 1:
		// num1 is a 1-based level and currentLevel is 0-based. num2 is a 1-based row of markerTable
		// with three entries per row, so num2=2 reads markerTable[4] and [5] as map coordinates.
		if (game.currentLevel == (num1-1)) {
			MapView.objectMap[game.markerTable[(num2-1)*3+1]][game.markerTable[(num2-1)*3+2]] = 0;
		MapView.needsRedraw = true;
		if (!isContinue) {
			game.nextFrame();
		}
		
		}
		break;
	// Gold moves in units of 100, so num2 = 3 takes 300. A nonzero num1 is an item id instead.
	case 2:
		if (num1 == 0) {
			game.gold -= num2 * 100;
		} else {
			game.itemManager.removeItem(num1, num2);
		}
		break;
	case 3:
		if (num1 == 0) {
			game.gold += num2 * 100;
		} else {
			game.itemManager.gain(num1, num2);
		}
		break;
	// num1 is a 1-based marker row and num2 the new object value, applied only if the quest has a
	// condition on the current level.
	case 4:
		if (hasCondition(id,game.currentLevel+1)) {
		MapView.objectMap[game.markerTable[(num1-1)*3+1]][game.markerTable[(num1-1)*3+2]] = num2;
		MapView.needsRedraw = true;
		if (!isContinue) {
			game.nextFrame();
		}
		}
		break;
	case 5:
		game.walkToTarget(num1,num2);
		break;
	case 6:
		if (num1 == 1) {
		game.itemManager.showCategory(num2);
		game.gameState = 4;
		} else {
			game.itemManager.refreshList();
			game.gameState = 6;
		}
		break;
	// Sets byte 1 of another quest, num1, to num2.
	case 7:
	if (num1 != 0) {
			setQuestState(num1, num2);
		}
		break;
	case 8:
		game.startMessage(num1);
		break;
	case 9:
		game.showNarration(num1,120);
		break;
		case 10:
		game.restoreHp();
	break;
	case 11:
		game.direction0 = num1;
		game.limitFrameRate(300);
		System.out.println("face==" + num1);
		break;
		case 12:
		game.enterBattle(new byte[]{num1},false);
		break;
		case 13:
		game.itemManager.recipeCounts[num1] = 1;
		game.showHint("学会 " + game.dataTable.skillNames[num1]);
	break;
	// Switches to level num1 (1-based), using marker num2, and resets the move counter.
	case 14:
	game.spawnMarker = num2;
		game.currentLevel = num1-1;
	game.moveCounter = 0;
		game.clearTile();
		game.gameState = 5;
		break;
	case 15:
		game.showHint(game.dataTable.hiddenMessages[num1]);
	game.limitFrameRate(60);
	break;
	case 16:
	game.mapView = (num1 == 1);
	
	break;
	case 17:
	
	game.startNewGame(false);
	game.newGaming = false;
	break;
	}
	
}

/**
 * Writes byte 1 and setQuestFlag writes byte 2 of the record, both taking 1-based ids.
 */
public void setQuestState(int id,byte value) {
	if (id < 0) {
		id +=256;
	}
			questStates[(id - 1) * 4 + 1] = value; 
}
public  void setQuestFlag(int id,boolean flag) {
	if (id < 0) {
		id +=256;
	}
	questStates[(id - 1) * 4 + 2] = flag ? (byte)1 : (byte)0;
	}
}
