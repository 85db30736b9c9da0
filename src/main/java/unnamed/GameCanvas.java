/*
 * Runs a small tile-map role-playing game on a 128×128 full-screen canvas, driven by one
 * background thread. Each turn of that thread drains the key bits collected by the platform key
 * callbacks, routes them by gameState (map play, menus, inventory, battle, shop lists, loading),
 * then advances that state and repaints synchronously with a per-frame millisecond floor. paint
 * hands the drawing to drawState, which draws the screen gameState selects. Much of the state is
 * static and shared with MapView, QuestManager, InventoryMenu and GameData, and those helpers are
 * created in stages by the splash countdown in drawMenuScreen, so no game can start before it
 * finishes. Progress is saved as one serialized record in a RecordStore and read back field by
 * field in the same order.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import src.Midlet;

public class GameCanvas extends FullCanvas implements Runnable {
	
	/**
	 * Fills tileBuffer and itemBuffer from the start of two packed resource files, reading exactly
	 * each buffer's length; createFrameImage later cuts PNG images out of tileBuffer by the
	 * offsets in frameSizes.
	 */
	public void loadResources()
	{
		readResource("/res/m.f", 0, tileBuffer.length, tileBuffer);
		readResource("/res/item.f", 0, itemBuffer.length, itemBuffer);
	}
	
	/**
	 * Puts the world back at its starting point: 250 gold, tile (8,8), level 0, and spawnMarker 4
	 * so the next loadLevel moves the player onto marker 4 of that level. It calls questManager
	 * and itemManager, so it only works after the splash countdown has created them.
	 */
	public void resetGame()
	{
		gold = 250;
		pendingDirection = 0;
		playerY = 8;
		playerX = 8;
		currentLevel = 0;
		spawnMarker = 4;
		counter = 0;
		questManager.loadQuests();
		itemManager.reset();
		resetPlayer();
	}
	
	 //构造函数
	public GameCanvas(Midlet midlet)
	{
		// Each row is {offset, length} into tileBuffer; the rows are contiguous (0+469=469,
		// 469+1918=2387, 2387+687=3074) and end exactly at tileBuffer's 3074 bytes; row 1 is the
		// map walking sheet, row 2 the battle hero sheet.
		frameSizes = new int[][] {
			{
				0, 469
			}, {
				469, 1918
			}, {
				2387, 687
			}
		};
		// Same {offset, length} layout; the rows run back to back and the last ends at
		// 7680+373=8053, the size of itemBuffer.
		spriteSizes = new int[][] {
			{
				0, 455
			}, {
				455, 526
			}, {
				981, 674
			}, {
				1655, 485
			}, {
				2140, 294
			}, {
				2434, 396
			}, {
				2830, 474
			}, {
				3304, 428
			}, {
				3732, 460
			}, {
				4192, 390
			}, {
				4582, 346
			}, {
				4928, 332
			}, {
				5260, 392
			}, {
				5652, 392
			}, {
				6044, 427
			}, {
				6471, 369
			}, {
				6840, 240
			}, {
				7080, 304
			}, {
				7384, 296
			}, {
				7680, 373
			}
		};
		deltaY = 0;
		scale = 1;
		frameStartTime = 0L;
		frameEndTime = 0L;
		frameElapsed = 0L;
		currentKeys = 0;
		messageTimer = 0;
		textX = 156;
		linesPerPage = 0;
		textOffset = 0;
		direction = 0;
		moveCounter = 0;
		moving = false;
		finalExp = 0;
		animIndex = 0;
		animState = 0;
		animCounter = 5;
		menuSelection = 0;
		battleResult = 0;
		// drawBattle reads row 0 as the hero's anchor and row 1 as the monster's anchor; damage
		// numbers and attack offsets are placed relative to these points.
		iconPositions = new int[][] {
			{
				90, 68
			}, {
				10, 10
			}, {
				30, 27
			}, {
				70, 120
			}
		};


		resultLineCount = 0;
		monsterGold = new int[] {
			24, 54, 78, 198, 90, 100, 120, 150
		};
		scrollOffset = 0;
		listLength = 1;
		selectedSkill = 0;
		playerAlive = true;
		levelExp = 0;
		// One {base, per-level} pair for each of statsA[2..6]; setBaseStats computes base +
		// (level-1)*per-level, so at level 3 the first stat is 23 + 2*9 = 41.
		statIncrements = new byte[][] {
			{
				23, 9
			}, {
				18, 6
			}, {
				6, 3
			}, {
				12, 4
			}, {
				3, 3
			}
		};
		// These values equal the literal animState numbers used by drawBattle, updateBattle and
		// handleBattleKey (0 pause after the hero's hit, 1 command menu, 2 hero attack, 3 monster
		// turn, 4 skill list, 5 item list, 6 result).
		STATE_WAIT = 0;
		STATE_COMMAND = 1;
		STATE_PLAYER_ATTACK = 2;
		STATE_MONSTER_ATTACK = 3;
		STATE_SKILL_MENU = 4;
		STATE_ITEM_MENU = 5;
		STATE_RESULT = 6;
		lastDamageDealt = 0;
		// Clamp ranges {min, max} for statsA[2..6] applied by recalcStats; the minimum of 1 for
		// the first one keeps hpPercent(0) from dividing by zero.
		statRanges = (new int[][] {
			{
				1, 999
			}, {
				0, 999
			}, {
				0, 999
			}, {
				0, 99
			}, {
				0, 99
			}
		});
		hpLossTimer = 0;
		monsterAlive = true;
		monsterStats = new int[7];
		monsterSkillChoice = -1;
		monsterHitTimer = 0;
		menuCursor = 0;
		// Number of painted frames the splash countdown in drawMenuScreen runs; it halts at 25
		// until a key press moves it on.
		splashTimer = 120;
 		// Five entries whose order matches selectMenuItem's menuCursor cases 0 to 4 and the count
 		// of 5 in moveMenuCursor.
 		mainMenu = new String[] {
			"\u5F00\u59CB\u6E38\u620F", "\u8F7D  \u5165", "\u6E38\u620F\u5E2E\u52A9", "\u5173  \u4E8E",
			"\u9000  \u51FA"
		};
		// Four entries matching the in-game branch of selectMenuItem (cases 0 to 3) and the count
		// of 4 in moveMenuCursor.
		pauseMenu = new String[] {
			"\u8FD4\u56DE\u6E38\u620F", "\u4FDD  \u5B58", "\u6E38\u620F\u5E2E\u52A9", "\u8FD4\u56DE\u4E3B\u83DC\u5355"
		};
		// The first three entries select helpTexts by menuCursor; entry 3 returns to menu state 0.
		helpMenu = new String[] {
			"\u6E38\u620F\u7B80\u4ECB", "\u4F7F\u7528\u89C4\u5219", "\u63A7 \u5236", "\u8FD4 \u56DE"
		};
		menuDirty = true;
		settingsEnabled = true;
		saveSlot = 0;
		// Indexed by saveSlot: 0 saves, 1 loads, 2 returns to the main menu; menu state 2 shows
		// only saveMenu[saveSlot] plus a return entry.
		saveMenu = new String[] {
			"\u4FDD \u5B58", "\u8F7D \u5165", "\u8FD4\u56DE\u4E3B\u83DC\u5355"
		};
		infoPageOpen = false;
		// Line breaks here are the two characters "/" and "n", not a newline, because wrapText
		// splits on that two-character sequence.
		aboutText = "\u5251\u4FA0\u60C5\u7F18/n\u7248\u672C\uFF1A 1.1.0/n \u8FD0\u8425\u5546\uFF1A/n\u793A\u4F8B\u8FD0\u8425\u6709\u9650\u516C\u53F8/n\u516C\u53F8\u7F51\u5740\uFF1A/nwww.operator.example/n\u5BA2\u670D\u7535\u8BDD\uFF1A/n000-0000000/n\u5BA2\u670DE-mail\uFF1A/nservice@operator.example/n\u5F00\u53D1\u5546\uFF1A/n\u793A\u4F8B\u5F00\u53D1\u6709\u9650\u516C\u53F8/n\u5F00\u53D1\uFF1AExampleStudio/n\u7F51\u5740\uFF1A/nwww.studio.example";
		helpTexts = new String[] {
			"\u6E38\u620F\u4ECB\u7ECD\uFF1A\u4E3B\u4EBA\u516C\u5B87\u6587\u7EEA\u4ECE\u5C0F\u5411\u5F80\u8FC7\u7740\u6C5F\u6E56\u5251\u5BA2\u6E38\u5386\u6C5F\u6E56\u5FEB\u610F\u6069\u4EC7\u7684\u751F\u6D3B\uFF0C\u4E00\u6B21\u5168\u771F\u6559\u7684\u62DC\u5E08\u5927\u4F1A\u5F15\u8D77\u4E86\u4ED6\u7684\u6D53\u539A\u5174\u8DA3\uFF0C\u4ED6\u80FD\u5426\u5982\u613F\uFF0C\u5C3D\u5728\u4ED9\u5251\u60C5\u7F18\u4E2D\u7ED9\u4F60\u89E3\u7B54.",
			"\u6E38\u620F\u89C4\u5219\uFF1A\u6B66\u4FA0RPG\u6E38\u620F\u6309\u5267\u60C5\u53D1\u5C55\u9010\u6B65\u8FDB\u884C",
			"\u64CD\u4F5C\u65B9\u6CD5\uFF1A\u65B9\u5411\u952E:\u63A7\u5236\u79FB\u52A8/n5\u952E:\u653B\u51FB\u654C\u4EBA,\u8FD8\u53EF\u4EE5\u4E0Enpc\u5BF9\u8BDD\u54E6"
		};
		
        // The thread starts only after initCanvas, so the first loop iteration already has the
        // font, text buffer and splash images it needs.
        this.midlet = midlet;
        //初始化canvas
        initCanvas();
        
        gameThread = null;
        gameThread = new Thread(this);
        //线程开始
        gameThread.start();
        
	}
	
	//paint函数
	public void paint(Graphics g)
	{
        drawState(g);
	}
	
	/**
	 * Returns the held-key mask, then clears the bits released since the last call; a key pressed
	 * and released between two loop turns is therefore still seen once. Synchronized against the
	 * callbacks that run on the UI event thread.
	 */
	public synchronized int takeKeyState()
	{
		int i = keyState;
		keyState = keyState & ~keyReleased;
		keyReleased = 0;
		return i;
	}
	//run函数
	public void run()
	{
		System.out.println("GameCanvas run start");
		// The loop has no sleep of its own; pacing comes from limitFrameRate inside update.
		// stopGame ends it and the midlet is asked to exit.
		while(running)
		{
			handleInput();
			update();
		}
		midlet.exitApp();
        
	}
	/**
	 * The argument is a minimum frame time in milliseconds, not a rate. serviceRepaints makes
	 * paint finish before timing, so with 30 and a 12 ms paint the thread sleeps 18 ms; a paint
	 * slower than the budget gets no sleep.
	 */
	public void limitFrameRate(int fps)
	{
		frameStartTime = System.currentTimeMillis();
		repaint();
		serviceRepaints();
		frameEndTime = System.currentTimeMillis();
		frameElapsed = frameEndTime - frameStartTime;
		if(frameElapsed < fps)
			try
			{
				Thread.sleep(fps - frameElapsed);
			}
			catch(InterruptedException _ex) { }		
	}
	/**
	 * When the application is hidden during plain map play (no text box, no scripted sequence), it
	 * switches to the pause screen (menu state 6), which selectMenuItem leaves with resumePlay.
	 */
	public void hideNotify()
	{
		if(gameState == 0  && !textShowing  && !newGaming){
			menuState = 6;
			gameState = 1;
			messageTimer = 0;
		}
			
	}
	/**
	 * Handles just one key per turn, in the priority up, down, left, right, 5. A handler returning
	 * true has the key cleared so it acts once; false leaves it held, which is how holding a
	 * direction keeps walking. With nothing held, the handler gets 0, which stops pending
	 * movement.
	 */
	public void handleInput()
	{
		currentKeys = takeKeyState();
		if((currentKeys & _UP) != 0)
		{
			if(handleKeyPress(currentKeys, _UP))
				releaseKey(_UP);
			return;
		}
		if((currentKeys & _DOWN) != 0)
		{
			if(handleKeyPress(currentKeys, _DOWN))
				releaseKey(_DOWN);
			return;
		}
		if((currentKeys & _LEFT) != 0)
		{
			if(handleKeyPress(currentKeys, _LEFT))
				releaseKey(_LEFT);
			return;
		}
		if((currentKeys & _RIGHT) != 0)
		{
			if(handleKeyPress(currentKeys, _RIGHT))
				releaseKey(_RIGHT);
			return;
		}
		if((currentKeys & _5) != 0)
		{
			if(handleKeyPress(currentKeys, _5))
				releaseKey(_5);
			return;
		}
		if(currentKeys == 0)
			handleKeyPress(currentKeys, 0);
	}
	
	/**
	 * The two soft-key codes are dispatched at once on the event thread; other keys become bit (1
	 * << game action), e.g. UP 1 gives 2 (_UP), DOWN 6 gives 64, LEFT 2 gives 4, RIGHT 5 gives 32,
	 * FIRE 8 gives 256 (_5).
	 */
	public void keyPressed(int i)
	{
		if(i == -6)
			handleKeyPress(currentKeys, _LSK);
		else if(i == -7)
			handleKeyPress(currentKeys, _RSK);
		else
		{
			int j = getGameAction(i);
			if(j != 0)
				pressKey(0x1 << j);
		
		}
	}

	/**
	 * Setting the held bit also cancels any queued release, so a key re-pressed within one frame
	 * stays held.
	 */
	public synchronized void pressKey(int i)
	{
		keyState = keyState | i;
		keyReleased = keyReleased & ~i;
	}

	/**
	 * A release is only queued; the held bit remains until the next takeKeyState, so even a very
	 * short tap is read once.
	 */
	public void keyReleased(int i)
	{
		int j = getGameAction(i);
		if(j != 0)
			queueKeyRelease(0x1 << j);
	}

	/**
	 * Clears the bit now and also queues it as released, so a press the handler has already
	 * consumed is not processed again.
	 */
	public synchronized void releaseKey(int i)
	{
		keyState = keyState & ~i;
		keyReleased = keyReleased | i;
	}

	public synchronized void queueKeyRelease(int i)
	{
		keyReleased = keyReleased | i;
	}
	
	/**
	 * loadMenuAssets also sets gameState 1, and menuState starts at -2, so the first frames show
	 * the splash screen.
	 */
	public void initCanvas()
	{
        messageIndex = 0;
        messageId = 0;
        loadMenuAssets();
        // Face 0, style 0 and size 8 are the system face, plain style and small size of the MIDP
        // font API.
        font = Font.getFont(0, 0, 8);
		fontHeight = font.getHeight();
		textBuffer = new Vector();
        mapView = true;
	}
	/**
	 * Runs first in the splash sequence (timer 20): creates the game data table, fills the
	 * resource buffers, then builds the map view.
	 */
	public void loadGameObjects()
	{
		healthImage = loadImage("health");
		dataTable = new GameData();
		loadResources();
		mapManager = new MapView(this);
	}
	/**
	 * Runs at splash timer 12. The font sprite holds digit frames 0 to 9 and a padding frame 10
	 * that drawNumber uses.
	 */
	public void loadSprites()
	{
		fontSprite = new Sprite(loadImage("fonts"), 4, 5);
		itemManager = new InventoryMenu(this);
		System.out.println("loadmanager over");
        buttonSprite = new Sprite(loadImage("button"), 25, 15);
	}
	
	/**
	 * Runs last in the splash sequence (timer 5). The four walk sequences are chosen by direction0
	 * - 1, so sequence 0 is used when moving up (direction 1); each cycles stand, step, stand,
	 * step with 2/scale ticks per frame.
	 */
	public void initHero()
	{
		playerSprite = new Sprite(18, 25);
        playerSprite.setOrigin(11, 25);
        playerSprite.setFrames(new int[][] {
                 {
                           0, 1, 0, 2
                 }, {
                           3, 4, 3, 5
                 }, {
                           6, 7, 6, 8
                 }, {
                           9, 10, 9, 11
                 }
        }, new int[] {
                 2 / scale, 2 / scale, 2 / scale, 2 / scale
        });
        playerSprite.setImage(createFrameImage(1, frameSizes, tileBuffer));
        
        questManager = new QuestManager(this);
        loadBattleImages();
	}
	
	/**
	 * gameState 5 runs the loading sequence in update, which finishes by switching to map play.
	 */
	public void resumeGame() {
		running = true;
		gameState = 5;
	}

	public void update()
	{
        switch(gameState)
        {
        case 0: // 游戏界面
			// Wraps the frame counter into 0 to 119.
			tick++;
			
			if(tick == 120)
				tick = 0;
			// During a scripted sequence, each frame at a tile boundary with no text open advances
			// the active quest script instead of reading player movement.
			if(moveCounter == 0 && newGaming && !textShowing && !helpPageOpen)
			{
				questManager.advanceQuest(QuestManager.activeQuest);
				break;
			}
			if(!textShowing && !helpPageOpen)
				updateMovement();
				
			nextFrame();
			break;

		case 3: // 战斗
			updateBattle();
			limitFrameRate(60);
			break;
            
        case 5: // 加载
        	System.out.println("in transfor");
            // Runs load steps 8 down to 1 and repaints after each, so the bar drawn by
            // drawLoading(g, loadStep, 10) grows; at step 6 it is (10-6)*50/10 = 20 px. The order
            // matters: clear tile state and read the new map (6), unload old sprites (5), load new
            // sprites and quest results (4), finally reset scrolling and place the player sprite
            // (1).
            for(int i = 8; i > 0; i--)
            {
                loadStep = i;
                switch(loadStep)
                {
                case 1:
                    mapManager.resetScroll();
                    mapManager.redrawBuffer();
                    System.out.println("1.1");
                    setPlayerFrame(mapManager.spriteX(MapView.tileWidth, MapView.focusOffset), mapManager.spriteY(MapView.tileWidth, MapView.focusOffset));
                    
                    System.out.println("1.2");
                    break;

                case 4:
                	mapManager.loadSprites();
                    questManager.applyResults();
                    System.out.println("quest reset");
                    break;

                case 5:
                	mapManager.unloadSprites();
                    System.out.println("mark item");
                    sleepMillis(40);
                    
                    break;

                case 6:
                	clearTile();
                    System.out.println("7.2");
                    loadLevel(currentLevel);
                    mapManager.drawTiles();
                    break;
                    
                default:
                	break;
                }
               
                nextFrame();
            }

            gameState = 0;
            break;
           
         default:
        	nextFrame();
        	break;
        }
	}
	
	/**
	 * Frame tick with a 30 ms minimum, used by map play, loading and scripted walks.
	 */
	public void nextFrame()
	{
		limitFrameRate(30);
	}
	
	/**
	 * Paints the map, the player (only while mapView is set), mapManager's own player layer, the
	 * message box, the HUD, then the current level's location name in white at the top left.
	 */
	public void drawGameScene(Graphics g)
	{
		mapManager.paint(g);
        if(mapView)
            drawPlayer(g);
        mapManager.paintPlayer(g);
        drawMessageBox(g);
        drawHud(g);
        g.setColor(255, 255, 255);
        g.drawString(dataTable.locationNames[currentLevel], 5, 5, 0);
	}
	public void drawState(Graphics g)
	{
		g.setFont(font);
		switch(gameState)
		{
		/*
		 * 游戏界面
		 */
		case 0: 
			// An open dialogue replaces the whole map view with a 40 px box at the bottom holding
			// the current text page.
			if(textShowing) //文字框
			{
                g.fillRect(0, 89, 128, 40);
                drawTextLines(g, 1, 90);
                break;
			}
			if(helpPageOpen)
			{
				drawTextBox(g);
				break;
			}
			drawGameScene(g);
			break;
		/*
		 * 显示菜单
		 */
        case 1:  
            // The pause menu is drawn over the live map; the main menu and any info page paint
            // their own background.
            if(inGameMenu && !infoPageOpen)
            {
            	drawGameScene(g);
            }
            drawMenuScreen(g);    //菜单
            break;
            
		case 2: 
			drawMessageBox(g);
            itemManager.paint(g);
			break;
		/*
		 * 显示战斗画面
		 */
        case 3: 
            drawBattle(g);
            break;

        case 4:
        	drawMessageBox(g);
            itemManager.paintBuyList(g);
            break;
            
		case 5://显示loading界面
            drawLoading(g, loadStep, 10);
            break;

		case 6:
			drawMessageBox(g);
			itemManager.paintSellList(g);
			break;
			
		default:
			break;
		}
        	
	    // The clip is reset to the full 128×128 screen before the hint, and hints are not drawn
	    // over dialogue text or battle.
	    g.setClip(0, 0, 128, 128);
    	if(!textShowing  && gameState != 3 )
    		drawHint(g);
    }
	
	/**
	 * The dialogue id indexes GameData's line, speaker and name tables; messagePending makes
	 * handleKeyPress send key 5 to nextMsg until the dialogue ends.
	 */
	public void startMessage(int dialogueId)
	{
		messagePending = true;
		messageId = dialogueId;
		messageIndex = 0;
		nextMsg();
	}
	
	public void nextMsg()
	{
		if(textShowing)
		{
			if(!isTextFinished())
			{
				dropTopLines();
				
				return;
			}
			clearText();
		}
		
		if(messageIndex < GameData.dialogueLines[messageId].length)
			showText(new StringBuffer(String.valueOf(GameData.speakerNames[GameData.dialogueSpeakers[messageId][messageIndex]])).append(": ").append(GameData.dialogueLines[messageId][messageIndex]).toString(), 115, 2);
		if(messageIndex == GameData.dialogueLines[messageId].length)
			messagePending = false;
		else
			messageIndex++;
	}
	/**
	 * A negative frame index leaves that side empty; the left button is drawn at x 1 and the right
	 * at x 100, both at y 113.
	 */
	public void drawSoftKeys(Graphics g, int i, int j)
	{
		if(i >= 0)
			buttonSprite.drawAt(g, 1, 113, i);
		if(j >= 0)
			buttonSprite.drawAt(g, 100, 113, j);
	}
	/**
	 * Draws |i| at (j,k) from the digit sprite, 5 px per glyph, padding with frame 10 up to width
	 * l; for 7 with width 3, two padding glyphs come first. Digit frames are the character code
	 * minus 48 ('0'). No sign is drawn.
	 */
	public void drawNumber(Graphics g, int i, int j, int k, int l)
	{
		String s = String.valueOf(Math.abs(i));
		
		
		if(s.length() < (i >= 0 ? l : l - 1))
		{
			for(int i1 = 0; i1 < l - s.length(); i1++)
			{
				fontSprite.drawAt(g, j, k, 10);
				j += 5;
			}
		}
		for(int j1 = 0; j1 < s.length(); j1++)
		{
			int k1 = s.charAt(j1) - 48;
			fontSprite.drawAt(g, j + 5 * j1, k, k1);
		}
	}
	
	/**
	 * The run loop exits after its current turn and then asks the midlet to exit.
	 */
	public void stopGame()
	{
		running = false;
	}
	/**
	 * Fills the bottom 25 px strip in the current colour, then adds a white rounded border,
	 * leaving the colour white.
	 */
	public void drawMessageBox(Graphics g)
	{
		g.setClip(0, 0, 128, 128);
        g.fillRect(0, 103, 128, 25);
        g.setColor(255, 255, 255);
        g.drawRoundRect(3, 104, 122, 23, 6, 6);
	}
	
	/**
	 * Each 70 px bar starting at x 53 is shown by painting its empty part black: at 60% HP the
	 * black rectangle starts at 53 + 42 = 95 and is 28 px wide. Rows are HP (y 111), MP (115) and
	 * experience (119), moved by deltaY.
	 */
	public void drawHud(Graphics g)
	{
		g.drawImage(healthImage, 4, 108 + deltaY, 0);
	    g.setColor(0);
	    g.fillRect(53 + 70 * hpPercent(0) / 100, 111 + deltaY, 70 * (100 - hpPercent(0)) / 100, 3);
	    g.fillRect(53 + 70 * hpPercent(1) / 100, 115 + deltaY, 70 * (100 - hpPercent(1)) / 100, 3);
	    g.fillRect(53 + 70 * expPercent() / 100, 119 + deltaY, 70 * (100 - expPercent()) / 100, 3);
	    drawNumber(g, level, 37, 119 + deltaY, 0);
	}
	/**
	 * i is the steps left and j the total; the bar is (j - i) * 50 / j px wide, so splash timer 20
	 * of 25 gives 10 px.
	 */
	public void drawLoading(Graphics g, int i, int j)
	{
		g.setColor(1705474);
		g.fillRect(0, 0, 128, 128);
	    g.setColor(0, 255, 255);
	    g.drawString("\u52A0\u8F7D\u4E2D", 64, 50, 17);
	    g.drawRect(41, 79, 50, 4);
	    g.setColor(255, 70, 255);
	    g.fillRect(42, 80, (j - i) * 50 / j, 3);
	}
	/**
	 * Fields are written in a fixed order with no header or lengths, so loadSaveData must read the
	 * same order and the array lengths must match those at save time. DataOutputStream writes
	 * straight through to the byte array, so the bytes are complete even though the byte stream is
	 * closed first.
	 */
	private byte[] buildSaveData()
		throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(gold);
		dos.writeInt(levelExp);
		dos.writeByte(level);
		for(int i = 0; i < statsA.length; i++)
			dos.writeInt(statsA[i]);

		for(int i = 0; i < itemManager.itemCounts.length; i++)
			dos.writeInt(itemManager.itemCounts[i]);

		for(int i = 0; i < itemManager.equipped.length; i++)
			dos.writeInt(itemManager.equipped[i]);

		dos.write(QuestManager.questStates);
		for(int i = 0; i < itemManager.recipeCounts.length; i++)
			dos.writeInt(itemManager.recipeCounts[i]);

		dos.writeInt(playerX);
		dos.writeInt(playerY);
		dos.writeInt(currentLevel);
		dos.writeBoolean(mapView);
		bos.close();
		dos.close();
		return bos.toByteArray();
	}
	/**
	 * Reads fields in the same order as buildSaveData, into arrays that must already exist
	 * (resetGame runs first). spawnMarker -1 makes the next loadLevel keep the saved coordinates
	 * instead of moving the player to a marker.
	 */
	public void loadSaveData(byte data[])
		throws IOException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		gold = dis.readInt();
		levelExp = dis.readInt();
		level = dis.readByte();
		for(int i = 0; i < statsA.length; i++)
			statsA[i] = dis.readInt();

		for(int i = 0; i < itemManager.itemCounts.length; i++)
			itemManager.itemCounts[i] = dis.readInt();

		for(int i = 0; i < itemManager.equipped.length; i++)
			itemManager.equipped[i] = dis.readInt();

		dis.read(QuestManager.questStates);
		for(int i = 0; i < itemManager.recipeCounts.length; i++)
			itemManager.recipeCounts[i] = dis.readInt();

		playerX = dis.readInt();
		playerY = dis.readInt();
		currentLevel = dis.readInt();
		mapView = dis.readBoolean();
		spawnMarker = -1;
		bis.close();
		dis.close();
	}

	/**
	 * The save always lives in record 1: an empty store (next id 1) gets it added, otherwise
	 * record 1 is overwritten.
	 */
	public void saveGame() {
		try {
			rs = RecordStore.openRecordStore("GameRecord", true);
			byte data[] = buildSaveData();
			if(rs.getNextRecordID() == 1)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
			rs = null;
		} catch(Exception e) {
			e.printStackTrace();
			try { rs.closeRecordStore(); } catch(Exception e1) {}
			rs = null;
		}
	}

	/**
	 * Opening with create set means a missing store is created empty; an empty store reports next
	 * record id 1, which counts as no save.
	 */
	public boolean hasSaveGame ()
	{
		try
		{
			rs = RecordStore.openRecordStore("GameRecord", true);
			if(rs.getNextRecordID() == 1)
			{
				rs.closeRecordStore();
				rs = null;
				return false;
			}
			rs.closeRecordStore();
			rs = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Overwrites the current state with record 1; the caller resets the game first so the arrays
	 * loadSaveData fills exist.
	 */
	public boolean loadGame() {
		try
		{
			rs = RecordStore.openRecordStore("GameRecord", true);
			if(rs.getNextRecordID() == 1)
			{
				rs.closeRecordStore();
				rs = null;
				return false;
			}
			byte data[] = rs.getRecord(1);
			loadSaveData(data);
			rs.closeRecordStore();
			rs = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}

	
	/**
	 * The hint stays for 20 painted frames, counted down in drawHint.
	 */
	public void showHint(String s)
	{
		messageTimer = 20;
		hintText = s;
	}
	/**
	 * Draws the hint centred in green at y 30 and counts down once per paint; at zero the text is
	 * dropped.
	 */
	public void drawHint(Graphics g)
	{
		
		if(messageTimer > 0)
		{
			if(hintText != null)
			{
				g.setColor(0xff00);
				g.drawString(hintText, 64, 30, 17);
			}
            messageTimer--;
            
            if(messageTimer == 0)
                hintText = null;
        }
        
	}
	/**
	 * i is the wrap width in pixels and j the lines per page. wrapText appends to textBuffer, so
	 * callers clear it first; a null string just reopens whatever is already in the buffer.
	 */
	public void showText(String s, int i, int j)
	{
		textOffset = 0;
		textX = i;
		linesPerPage = j;
		if(s != null)
			wrapText(s, i);
		textShowing = true;
	}
	/**
	 * Opens a full-screen narration page wrapped at width j; key 5 closes it through clearText.
	 */
	public void showNarration(int i, int j)
	{
		wrapText(dataTable.narrationLines[i], j);
        helpPageOpen = true;
	}
	/**
	 * Draws every buffered line centred, 20 px apart from y 30, with no paging.
	 */
	public void drawTextBox(Graphics g)
	{
		g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xffffff);
        for(int i = 0; i < textBuffer.size(); i++)
			g.drawString((String)textBuffer.elementAt(i), 64, 30 + i * 20, 17);
	}
	public void drawTextLines(Graphics g, int i, int j)
	{
		g.setFont(font);
        g.setColor(255, 255, 255);
        for(int k = textOffset; k < (textBuffer.size() - textOffset < linesPerPage ? textBuffer.size() : linesPerPage + textOffset); k++)
            g.drawString((String)textBuffer.elementAt(k), 6 + i, j + (fontHeight + 1) * (k - textOffset), 0);

	}
	// 按 "/n" 和显示宽度把文字拆成多行
	public void wrapText(String s, int i)
	{
		
		// Grows a prefix one character at a time. When the prefix ends in "/n", the text before it
		// becomes a line; when it gets wider than i, all but its last character becomes a line.
		// Either way the rest restarts at offset 0, which the loop increments to 1. Example:
		// "ab/ncd" emits "ab" at offset 4, and "cd" is added after the loop.
		int offset = 1;
		for(; offset <= s.length(); offset++)
		{
			if(offset > 1 && s.substring(offset - 2, offset).equals("/n"))
			{
				String line = s.substring(0, offset - 2);
				textBuffer.addElement(line);
				s = s.substring(offset);
				offset = 0;
			}
			if(offset != 0 && font.stringWidth(s.substring(0, offset)) > i)
			{
				String line = s.substring(0, offset - 1);
				textBuffer.addElement(line);
				s = s.substring(offset - 1);
				offset = 0;
			}
		}
		
		if(s.length() > 0)
			textBuffer.addElement(s);
	}
	/**
	 * True once the page has been scrolled forward.
	 */
	public boolean hasPrevPage()
	{
		return textOffset > 0;
	}
	/**
	 * True while lines remain beyond the current page.
	 */
	public boolean hasNextPage()
	{
	    return textBuffer.size() - textOffset > linesPerPage;
	}
	/**
	 * 1 pages forward only when more lines exist; -1 pages back and clamps at 0.
	 */
	public void scrollText(int i)
	{
		if(hasNextPage() && i == 1)
			textOffset += linesPerPage;
		if(hasPrevPage() && i == -1)
		{
			textOffset -= linesPerPage;
			if(textOffset < 0)
				textOffset = 0;
		}
	}
	/**
	 * nextMsg pages by deleting lines from the front rather than moving textOffset, so a buffer
	 * holding a page or less means the last page is on screen.
	 */
	public boolean isTextFinished()
	{
		return textBuffer.size() <= linesPerPage;
	}
	/**
	 * Only called when the buffer holds more than a page, so it never removes from an empty
	 * buffer.
	 */
	public void dropTopLines()
	{
		for(int i = 0; i < linesPerPage; i++)
			textBuffer.removeElementAt(0);

	}
	/**
	 * Closes both the dialogue box and the narration page.
	 */
	public void clearText()
	{
		textBuffer.removeAllElements();
	    textShowing = false;
	    helpPageOpen = false;
	}
	/**
	 * Builds the path "/res/<name>.png"; on an IOException it prints the trace and returns null.
	 */
	public static Image loadImage(String fileName)
	{
		Image sprImg = null;
		try {
			sprImg = Image.createImage((new StringBuffer("/res/")).append(fileName).append(".png").toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
        return sprImg;
	}
	/**
	 * Requests garbage collection before the pause; used right after dropping images.
	 */
	public static void sleepMillis(int i)
	{
		System.gc();
		try
		{
			Thread.sleep(i);
		}
		catch(Exception _ex) { }
	}
	/**
	 * Returns a value below i; a bound of zero or less returns 0.
	 */
	public static int randomInt(int i)
	{
		if(i <= 0)
		{
			return 0;
		}
		else
		{
			
			return Math.abs(random.nextInt()) % i;
		}
	}
	/**
	 * True with about percentage-in-100 odds; chance(50) is a coin flip.
	 */
	public static boolean chance(int percentage)
	{
		
        if(randomInt(100) < percentage)
        	return true;
        else
        	return false;
		
	}
	/**
	 * Decodes the image stored at frameSizeTable[id] = {offset, length} inside buffer; an id
	 * outside the table prints an error and returns null.
	 */
	public static Image createFrameImage(int id, int[][] frameSizeTable, byte[] buffer)
	{
		if(id > -1 & id < frameSizeTable.length)
		{
		    return Image.createImage(buffer, frameSizeTable[id][0], frameSizeTable[id][1]);
		}
		System.out.println("ImageID Error");
		return null;
	}
	
	/**
	 * Skips start bytes, then reads exactly length bytes into the buffer; on an IOException it
	 * prints an error and the buffer may be only partly filled.
	 */
	public void readResource(String fileName, int start, int length, byte []buffer)	
	{
		
		DataInputStream is = null;
		try{
			is = new DataInputStream(getClass().getResourceAsStream(fileName));
			if(start != 0)
				is.skipBytes(start);
			is.readFully(buffer, 0, length);	
		}
		catch (IOException e) {
			System.out.println("read "+ fileName +" error");
		}
		finally
		{
		 if(is!=null)
		  try {
			is.close();
			System.out.println("read "+ fileName +" pass");
			
		} catch (IOException e) {
			
		}
		}
	}
	
	//加载.m文件
	public void loadLevel(int level)
	{
		// File layout: rows, columns, marker count (one byte each), then for each cell in
		// row-major order a floor byte and an object byte, then one (id, row, column) triple per
		// marker. Each marker id goes into zoneMap at its cell and its triple into markerTable
		// slot (id - 1) * 3.
		InputStream in = null;
		try
		{
			System.out.println("start to read");
			in = getClass().getResourceAsStream((new StringBuffer("/data/")).append(level).append(".m").toString());
			System.out.println("readok");
			// Read as signed bytes, so a dimension byte above 127 becomes negative.
			mapRows = (byte)in.read();
			mapCols = (byte)in.read();
			System.out.println("r==" + mapRows + "  c==" +mapCols);
			
			markerCount = in.read();
			System.out.println("itemMarkes==" + markerCount);
			MapView.floorMap = null;
			MapView.objectMap = null;
			MapView.zoneMap = null;
		
			MapView.floorMap = new byte[mapRows][mapCols];
			MapView.objectMap = new byte[mapRows][mapCols];
			MapView.zoneMap = new byte[mapRows][mapCols];
			
			System.out.println("cc");

				for(int i=0;i < mapRows; i++)
					for(int j=0; j<mapCols;j++)
					{
						MapView.floorMap[i][j] = (byte)in.read();
						MapView.objectMap[i][j] = (byte)in.read();
						MapView.zoneMap[i][j] = 0;
					}
			 if(markerTable != null)
			     markerTable =null;
		
			 
			// 39 bytes hold 13 triples, matching the 13 slots markerCount is set to below; a fresh
			// table each level drops the previous level's markers.
			markerTable = new byte[39];
			            
			byte markers[] = new byte[markerCount * 3];
			new DataInputStream(in).readFully(markers, 0, markerCount * 3);
		
			for(int i = 0; i < markerCount; i++)
				MapView.zoneMap[markers[i * 3 + 1]][markers[i * 3 + 2]] = markers[i * 3];
			for(int i = 0; i < markerCount; i++)
				for(int j = 0; j < 3; j++) 
		    		markerTable[((markers[i * 3] - 1) * 3) + j] = markers[i * 3 + j];
			
			// From here markerCount is the fixed number of marker slots, not the count read from the
			// file.
			markerCount = 13;
			
			// With spawnMarker 4, bytes 10 and 11 (row and column of marker 4) become playerX and
			// playerY; -1 after a load keeps the saved position.
			if(spawnMarker > 0)
			{
				playerX = markerTable[(spawnMarker - 1) * 3 + 1];
				playerY = markerTable[(spawnMarker - 1) * 3 + 2];
			} 
			
			// The level's list of monster ids, from which updateMovement starts random battles; an
			// empty list means no encounters.
			levelData = dataTable.itemDrops[level];
			levelDataLength = levelData.length;
	
        return;    
        
		}
		
		catch (IOException e)
		{
			
		}
		finally
		{
			if(in != null)
				try
				{
					in.close();
				}
				catch(IOException _ex) { }
		}
	}
	
	/**
	 * The walk animation only advances during map play, so the sprite stays still under menus.
	 */
	public void drawPlayer(Graphics g)
	{
		updatePlayerFrame();
        playerSprite.drawCurrent(g);
        if(gameState == 0)
            playerSprite.tick();
        
	}
	/**
	 * Only facing values 1 to 4 pick a walk sequence.
	 */
	public void updatePlayerFrame()
	{
		if(direction0 > 0 && direction0 < 5)
            playerSprite.setSequence(direction0 - 1);
	}
	/**
	 * Directions: 1 up (y-1), 2 down (y+1), 3 left (x-1), 4 right (x+1). Each call scrolls the map
	 * one sub-step of 2 px horizontally and 1 px vertically, times scale; moving up scrolls by
	 * (-2, +1).
	 */
	public void movePlayer (int dir, int walkSteps)
	{
		direction0 = dir;
		switch (dir)
		{
		case 1: 
		    tryMove(2 * scale, -1 * scale, walkSteps, 0, -1);
		    break;

		case 2: 
		    tryMove(-2 * scale, 1 * scale, walkSteps, 0, 1);
		    break;

		case 3: 
		    tryMove(-2 * scale, -1 * scale, walkSteps, -1, 0);
		    break;

		case 4: 
		    tryMove(2 * scale, 1 * scale, walkSteps, 1, 0);
		    break;  
		    
		default:
			break;
		}
		
	}
	/**
	 * The grid position changes only when mapManager reports that the scroll has reached a step
	 * boundary; then the tiles are redrawn and the view moves by one cell.
	 */
	private void tryMove(int absX, int absY, int movePhase, int directionX, int directionY)
	{
		mapManager.scroll(-absX, -absY);
        if(mapManager.isStepping())
        {
        	  playerX += directionX;
              playerY += directionY;
              mapManager.drawTiles();
              mapManager.moveView(directionX, directionY);
        }
	}
	
	public void resetPlayerFrame()
	{
		playerSprite.setFrame(0);
	}
	
	public void setPlayerFrame(int x, int y)
	{
		playerSprite.setPosition(x, y);
	}
	
	/**
	 * A blocking scripted walk on the game thread: each tile takes 8/scale sub-steps with a frame
	 * between them, X is walked first, then Y. From x 5 to x 2 it walks three tiles left.
	 */
	public void walkToTarget(int targetValueX, int targetValueY)
	{
		while(targetValueX < playerX)
	        for(int i1 = 8 / scale; i1 > 0; i1--)
	        {
	            movePlayer(3, i1);
	            nextFrame();
	        }

	    while(targetValueX > playerX)
	        for(int j1 = 8 / scale; j1 > 0; j1--)
	        {
	            movePlayer(4, j1);
	            nextFrame();
	        }

	    while(targetValueY < playerY)
	        for(int k1 = 8 / scale; k1 > 0; k1--)
	        {
	            movePlayer(1, k1);
	            nextFrame();
	        }

	    while(targetValueY > playerY)
	        for(int l1 = 8 / scale; l1 > 0; l1--)
	        {
	            movePlayer(2, l1);
	            nextFrame();
	        }

	    moveCounter = 0;
		
	}
	
	
	public void updateMovement()
	{
		if(stepCount >= 220)
            stepCount = 0;
		// Input is only read at tile boundaries (moveCounter full or zero), so each step finishes
		// before the direction can change.
		if(moveCounter == 8 / scale | moveCounter == 0)
		{
            // Standing on a zone cell gives the quest manager a type-3 trigger; if it starts
            // something, movement is skipped this frame.
            if(MapView.getZone(playerX * mapCols + playerY) > 0 && questManager.tryStartQuest(currentLevel + 1, MapView.getZone(playerX * mapCols + playerY), 3))
            	return; 
            if(pendingDirection != 0)
            {
                direction = pendingDirection;
                checkTile(direction);
                
                // A step needs a floor value above 0 other than 3, an object byte of 0 or above 16
                // (1 to 16 block), and the player already facing that way; the first press in a
                // new direction only turns the player.
                if(tileType > 0 && tileType != 3 && (tileEvent <= 0 || tileEvent > 16) && direction == direction0)
                {
                    moving = true;
                    moveCounter = 8 / scale;
                } else
                {
                    moving = false;
                }
                direction0 = direction;
            }
        }
        
        if(moving)
        {
        	movePlayer(direction, moveCounter);
            stepCount++;
            moveCounter--;
            // 走够步数后遇敌
            if(stepCount >= 120 && levelDataLength > 0)
            {
                stepCount = 0;
                enterBattle(levelData, true);
            }
        }
        // At the end of a step the sprite returns to the standing frame and movement stops until
        // input is read again.
        if(moveCounter == 0)
        {
        	resetPlayerFrame();
            direction = 0;
            moving = false;
        }
		
	}
	
	/**
	 * X changes only for left (3) and right (4); the maps are indexed x * mapCols + y, so x is the
	 * row.
	 */
	public int dxFor(int dir)
    {
        if(dir == 3)
            return -1;
        return dir != 4 ? 0 : 1;
    }

    /**
     * Y changes only for up (1) and down (2); y is the column.
     */
    public int dyFor(int dir)
    {
        if(dir == 1)
            return -1;
        return dir != 2 ? 0 : 1;
    }

    /**
     * Loads the floor, object and zone bytes of the neighbouring cell into tileType, tileEvent and
     * tileZone; an object in a zone raises a type-1 quest trigger. Off the map the tile state is
     * cleared, which blocks the step, and a zone under the player raises a type-2 trigger.
     */
    public void checkTile(int dir)
    {
    	
    	targetX = playerX + dxFor(dir);
        targetY = playerY + dyFor(dir);
        if(targetX >= 0 && targetX < mapRows && targetY >= 0 && targetY < mapCols)
        {
        	tileType = MapView.getFloor(targetX * mapCols + targetY);
            tileEvent = MapView.getObject(targetX * mapCols + targetY);
            tileZone = MapView.getZone(targetX * mapCols + targetY);
           
        	
            if(tileZone > 0 && tileEvent != 0 && !newGaming)
                questManager.tryStartQuest(currentLevel + 1, tileZone, 1);
        }
        
        else
        {
        	
        	clearTile();
        	
        	if(MapView.getZone(playerX * mapCols + playerY) > 0)
        	 {
        		    System.out.println("in");
        		 	if(!newGaming)
        		 		questManager.tryStartQuest(currentLevel + 1, MapView.getZone(playerX * mapCols + playerY), 2);
        		 	System.out.println("out");
        		 	return;
        	 }
        }
    
    }
	
	/**
	 * Key 5 handler: re-reads the faced cell, and while standing still, an object in a zone raises
	 * a type-1 quest trigger.
	 */
	public void triggerTile()
    {	
        checkTile(direction0);
        if(moveCounter == 0 && tileEvent > 0 && tileZone > 0)
        {
        	System.out.println("zone==" + tileZone);
        	if(!newGaming)
        		questManager.tryStartQuest(currentLevel + 1, tileZone, 1);
        }
    }


    /**
     * Clearing tileType to 0 also makes the next step check fail until the cell is read again.
     */
    public void clearTile()
    {
    	moveCounter = 0;
        moving = false;
        tileType = 0;
        tileEvent = 0;
        tileZone = 0;
    }
    
    /**
     * Opens menu state 0; canPause true (from map play) shows the pause menu drawn over the live
     * map.
     */
    public void startNewGame(boolean canPause) {
		menuState = 0;
		gameState = 1;
		menuDirty = true;
		clearText();
		inGameMenu = canPause;
	}
    
    /**
     * Directions return false so the key stays held and walking continues; 5 and the soft keys
     * return true so they act once. A call with no key (0) clears the pending direction, stopping
     * the player at the next tile boundary. During a scripted sequence only directions have an
     * effect.
     */
    public boolean handleGameKey(int i, int j)
    {
    	switch(j)
    	{
    	case _UP: 
    		setPending(1);
    		return false;

    	case _LEFT: 
    		setPending(3);
    		return false;

    	case _RIGHT: 
    		setPending(4);
    		return false;

    	case _DOWN: 
    		setPending(2);
    		return false;

    	case _5: 
    		if(!newGaming)
    			triggerTile();
    		return true;
    		
    	case _LSK: 
    		if(!newGaming)
    			startNewGame(true);
    		return true;

    	case _RSK: 
    		if(!newGaming)
    		{
    			// Opens the inventory screen at its first tab with the cursor and scrolling at the
    			// top.
    			gameState = 2;
    			itemManager.cursor = 0;
    			itemManager.scrollOffset = 0;
    			itemManager.tab = 0;
    		}
    		return true;
    		
    	default:
    		if(j == 0)
    		{
    			pendingDirection = 0;
    			return false;
    		}
    		return false;
    	}
    }
    
    public void setPending(int i)
    {
        pendingDirection = i;
    }
    
    
    /**
     * Routes the key to the handler for the current screen; the return value tells handleInput
     * whether to release the key. Loading (state 5) ignores keys.
     */
    public boolean handleKeyPress(int i, int j)
    {
    	switch(gameState)
    	{
    	case 0: 
			
			// An open dialogue or narration page takes every key; only 5 advances or closes it.
			if(messagePending)
			{
				// While a dialogue is pending, every other key is swallowed.
				if(j == _5)
					nextMsg();
				return true;
				
			}
			if(helpPageOpen)
			{
				if(j == _5)
					clearText();
				return true;
			}
			return handleGameKey(i, j);
		
		case 1: 
			return handleMenuKey(i, j);

		case 2: 
			return itemManager.handleKey(j);

		case 3: 
			return handleBattleKey(j);

		case 4: 
			return itemManager.handleShopKey(j);
		

		case 6: 
			return itemManager.handleShopKey(j);

		default:
			return false;
    	}
    }
    
    /**
     * Leaves the colour set to color for later drawing.
     */
    public static void fillBox(Graphics g, int color, int x, int y, int w, int h)
    {
    	g.setColor(color);
    	g.fillRect(x, y, w, h);
    }
    
    public static void drawBox(Graphics g, int color, int x, int y, int w, int h)
    {
    	g.setColor(color);
    	g.drawRect(x, y, w, h);
    }
    
    /**
     * Starts a battle in the command menu (animState 1) with a two-frame monster sprite loaded
     * from "boss/boss-" plus id + 1; canRun decides whether the run command works.
     */
    public void enterBattle(byte[] monsters, boolean canRun)
    {
    	this.canRun = canRun;
    	// Picks one id at random from the list. Ids also index monsterGold, whose 8 entries
    	// limit which monsters can be won against.
    	loadMonster(monsters[randomInt(monsters.length)]);
    	animCounter = 5;
    	animState = 1;
    	gameState = 3;
    	animIndex = 0;
    	monsterSprite = new Sprite(30, 36);
    	monsterSprite.addSequence(new int[] {
    		0, 1
    	}, 4);
    	monsterSprite.setImage(loadImage("boss/boss-" + (monsterIndex + 1)));
    }
    
    /**
     * Hero battle sequences: 0 for standing, 1 for the plain attack (frames 0, 2, 3, 3), both at 2
     * ticks per frame.
     */
    public void loadBattleImages()
    {
    	messageTimer = 0;
    	menuImage = loadImage("warmenu");
    	backgroundImage = loadImage("wb");
    	heroSprite = new Sprite(createFrameImage(2, frameSizes, tileBuffer), 20, 27);
    	heroSprite.setFrames(new int[][] {
    		{
    			0, 1, 1, 1
    		}, {
    			0, 2, 3, 3
    		}
    	}, new int[] {
    		2, 2
    	});
    	heroSprite.setOrigin(19, 30);
    }
    
    // 战斗画面
    public void drawBattle(Graphics g)
    {
    	g.setColor(0, 0, 0);
    	g.fillRect(0, 0, 176, 208);
    	g.drawImage(backgroundImage, 64, 17, 17);
    	drawMessageBox(g);
    	if(animCounter > 0)
    		animCounter--;
    	switch(animState)
    	{
    	case 0:
    		drawHud(g);
    		drawHero(g, iconPositions[0][0], iconPositions[0][1]);
    		drawMonster(g, iconPositions[1][0], iconPositions[1][1]);
    		break;
    		
    	case 1:
    		drawHud(g);
    		drawHero(g, iconPositions[0][0], iconPositions[0][1]);
    		g.setColor(255, 255, 0);
    		g.drawImage(menuImage, 64, 83, 17);
    		// Highlights the chosen command; selection 2 puts the box at x 64.
    		g.drawRect(menuSelection * 15 + 34, 84, 13, 13);
    		drawMonster(g, iconPositions[1][0], iconPositions[1][1]);
    		break;
    		
    	case 2:
    		drawHud(g);
    		drawMonster(g, iconPositions[1][0], iconPositions[1][1]);
    		drawDamage(g, iconPositions[1][0], iconPositions[1][1] + 8);
    		drawHeroAttack(g, iconPositions[0][0], iconPositions[0][1], animIndex);
    		break;
    		
    	case 3:
    		drawHud(g);
    		// The monster's attack plays on animIndex 10 to 18; before and after that it stands
    		// still. Both hero branches draw the same thing.
    		if(animIndex >= 10 && animIndex < 19)
    		{
    			drawMonsterAttack(g, iconPositions[1][0], iconPositions[1][1], animIndex - 10);
    			if(skillAnim >= 0)
    				drawHero(g, iconPositions[0][0], iconPositions[0][1]);
    			else
    				drawHero(g, iconPositions[0][0], iconPositions[0][1]);
    		}
    		else
    		{
    			drawMonster(g, iconPositions[1][0], iconPositions[1][1]);
    			drawHero(g, iconPositions[0][0], iconPositions[0][1]);
    		}
    		drawDamage(g, iconPositions[0][0], iconPositions[0][1]);
    		break;
    		
    	case 4:
    		drawHud(g);
    		itemManager.paintItemList(g, 1, listCursor, scrollOffset, usableItems);
    		itemManager.bagFrame.drawAt(g, 46 + itemManager.offsetX, 16 + itemManager.offsetY, 2);
    		break;
    		
    	case 5:
    		g.setClip(0, 0, 128, 128);
    		itemManager.paintItemList(g, 0, listCursor, scrollOffset, usableItems);
    		if(usableItems.length > 0)
    		{
    			// The item detail is only drawn for a cursor inside the list whose item count is
    			// above zero.
    			if(listCursor < usableItems.length && itemManager.itemCounts[usableItems[listCursor]] > 0)
    				itemManager.paintItemDetail(g, usableItems[listCursor], itemManager, 0);
    			if(itemManager.itemCounts[usableItems[listCursor]] != 0)
    				drawSoftKeys(g, 7, -1);
    		}
    		itemManager.bagFrame.drawAt(g, 46 + itemManager.offsetX, 16 + itemManager.offsetY, 3);
    		break;
    		
    	case 6:
    		drawHud(g);
    		drawMonster(g, iconPositions[1][0], iconPositions[1][1]);
    		drawHero(g, iconPositions[0][0], iconPositions[0][1]);
    		g.setColor(7942656);
    		g.fillRect(10, 10, 108, 90);
    		g.setColor(16777215);
    		for(int i = 0; i < resultLineCount; i++)
    			g.drawString(resultLines[i], 10, 10 + 18 * i, 0);
    		break;
    		
    	default:
    		break;
    	}
    }
    
    /**
     * Advances the battle by animIndex each frame. Hero attack: damage at 4, end at 8, then state
     * 0 starting at 28, so the pause is 2 frames before the monster's turn. Monster turn: skill
     * chosen at 10, damage at 14, back to the command menu at 19. Using an item starts the monster
     * turn at -10, giving 20 frames before the pick.
     */
    public void updateBattle()
    {
    	switch(animState)
    	{
    	case 0:
    		animIndex++;
    		if(animIndex >= 30)
    		{
    			animIndex = 0;
    			animState = 3;
    		}
    		break;
    		
    	case 2:
    		if(animIndex == 4)
    			damageMonster(playerAttack(selectedSkill));
    		animIndex++;
    		if(animIndex >= 8)
    		{
    			animState = 0;
    			animIndex = 28;
    			// A win goes straight to the result screen, overriding the state 0 pause set
    			// above.
    			if(!monsterAlive)
    			{
    				System.out.println("monster dont alive");
    				endBattle(1);
    			}
    		}
    		break;
    		
    	case 3:
    		animIndex++;
    		if(animIndex == 10)
    			skillAnim = chooseMonsterSkill();
    		if(animIndex == 14)
    			takeDamage(monsterAttack());
    		if(animIndex == 19)
    		{
    			animState = 1;
    			if(!playerAlive)
    				endBattle(2);
    		}
    		break;
    		
    	default:
    		break;
    	}
    }
    
    // 1 胜利, 2 失败, 3 逃离
    public void endBattle(int battleResult)
    {
    	// animState 6 shows the result lines, and the next 5 or left-soft press calls leaveBattle.
    	animState = 6;
    	this.battleResult = battleResult;
    	animIndex = 0;
    	buildResult(this.battleResult);
    }
    
    private void buildResult(int result)
    {
    	// Holds at most five lines (title, level up, new skill, experience, gold) in ten slots.
    	resultLines = new String[10];
    	resultLines[0] = battleResult == 1 ? "\u6218\u6597\u80DC\u5229" : battleResult == 2 ? "\u6218\u6597\u5931\u8D25" : "\u9003\u79BB\u6210\u529F";
    	resultLineCount = 1;
    	if(battleResult == 1)
    	{
    		if(gainExp(monsterExp))
    		{
    			resultLines[resultLineCount] = "\u606D\u559C\u4F60\u5347\u7EA7\u5566";
    			resultLineCount++;
    			// On even levels with little leftover experience a skill is learned: at level 4,
    			// skill 2 is marked in recipeCounts, which the skill list in handleBattleKey is
    			// built from.
    			if(level % 2 == 0 && levelExp < 13)
    			{
    				resultLines[resultLineCount] = new StringBuffer("\u5B66\u4F1A").append(dataTable.skillNames[level / 2]).toString();
    				resultLineCount++;
    				itemManager.recipeCounts[level / 2] = 1;
    			}
    		}
    		resultLines[resultLineCount] = new StringBuffer("\u83B7\u5F97").append(finalExp).append("\u70B9\u7ECF\u9A8C\u503C").toString();
    		resultLineCount++;
    		// monsterGold has 8 entries indexed by monster id.
    		int reward = monsterGold[monsterIndex];
    		if(reward > 0)
    		{
    			addGold(reward);
    			resultLines[resultLineCount] = new StringBuffer("\u83B7\u5F97").append(reward).append("\u6587\u94B1").toString();
    			resultLineCount++;
    		}
    	}
    }
    
    /**
     * In the command menu, left and right (±2) move one slot through i/2 and wrap: from 0, left
     * gives (0 + 4 - 1) % 4 = 3; up and down give i/2 = 0 and do nothing. In the lists, up and
     * down move the cursor and scroll a 5-row window.
     */
    public void moveBattleCursor(int i)
    {
    	if(animState == 1)
    		menuSelection = (menuSelection + 4 + i / 2) % 4;
    	if(animState == 4 || animState == 5)
    	{
    		if(i == -1 && listCursor > 0)
    		{
    			listCursor--;
    			if(listCursor - scrollOffset < 0)
    				scrollOffset--;
    			System.out.println(scrollOffset);
    		}
    		else if(i == 1 && listCursor < listLength - 1)
    		{
    			listCursor++;
    			if(listCursor - scrollOffset >= 5)
    				scrollOffset++;
    			System.out.println(scrollOffset);
    		}
    	}
    }
    
    /**
     * Returns to map play; a defeat goes instead to the restart screen (menu state 8) and ends any
     * scripted sequence. HP is not restored here.
     */
    public void leaveBattle()
    {
    	monsterSprite = null;
    	sleepMillis(50);
    	animState = 1;
    	gameState = 0;
    	playerAlive = true;
    	if(battleResult == 2)
    	{
    		gameState = 1;
    		menuState = 8;
    		newGaming = false;
    	}
    }
    
    /**
     * Returns true in every case, so each press acts once. Command 0 is a plain attack, 1 lists
     * skills from recipeCounts (bounds 0 and 13), 2 lists items from itemCounts starting at id 20,
     * 3 runs if allowed. A skill needs enough MP (statsA[1]), an item hands the turn to the
     * monster, and the right soft key backs out of either list.
     */
    public boolean handleBattleKey(int j)
    {
    	switch(j)
    	{
    	case _UP:
    		moveBattleCursor(-1);
    		break;
    		
    	case _LEFT:
    		moveBattleCursor(-2);
    		break;
    		
    	case _RIGHT:
    		moveBattleCursor(2);
    		break;
    		
    	case _DOWN:
    		moveBattleCursor(1);
    		break;
    		
    	case _5:
    	case _LSK:
    		if(animState == 1)
    		{
    			switch(menuSelection)
    			{
    			case 0:
    				selectedSkill = -1;
    				skillAnim = -1;
    				animState = 2;
    				animIndex = 0;
    				break;
    				
    			case 1:
    				animState = 4;
    				usableItems = itemManager.indexesWithCount(itemManager.recipeCounts, 0, 13);
    				listLength = usableItems.length;
    				listCursor = 0;
    				scrollOffset = 0;
    				break;
    				
    			case 2:
    				animState = 5;
    				usableItems = itemManager.indexesWithCount(itemManager.itemCounts, 20, itemManager.itemCounts.length);
    				listLength = usableItems.length;
    				listCursor = 0;
    				scrollOffset = 0;
    				break;
    				
    			case 3:
    				if(canRun)
    					endBattle(3);
    				break;
    				
    			default:
    				break;
    			}
    			break;
    		}
    		if(animState == 4 && usableItems.length > 0 && statsA[1] >= dataTable.skillCosts[usableItems[listCursor]])
    		{
    			selectedSkill = usableItems[listCursor];
    			skillAnim = dataTable.skillAnimations[selectedSkill];
    			animIndex = 0;
    			animState = 2;
    			break;
    		}
    		if(animState == 5 && usableItems.length > 0)
    		{
    			itemManager.consume(usableItems[listCursor]);
    			animState = 3;
    			animIndex = -10;
    			break;
    		}
    		if(animState == 6)
    			leaveBattle();
    		break;
    		
    	case _RSK:
    		if(animState != 4 && animState != 5)
    			break;
    		animState = 1;
    		break;
    		
    	default:
    		break;
    	}
    	return true;
    }
    
    /**
     * statsA holds current HP (0) and MP (1), their maximums (2, 3) and the stats used as attack
     * base (4) and defence (6); slot 5 is set with the rest.
     */
    public void resetPlayer()
    {
    	level = 1;
    	levelExp = 0;
    	statsA = new int[7];
    	refreshPlayer();
    }
    
    public void refreshPlayer()
    {
    	playerAlive = true;
    	recalcStats();
    	restoreHp();
    	restoreMp();
    }
    
    public void restoreHp()
    {
    	statsA[0] = statsA[2];
    }
    
    public void restoreMp()
    {
    	statsA[1] = statsA[3];
    }
    
    /**
     * Also loads nextLevelExp from the table for the current level field, not for lvl.
     */
    public void setBaseStats(int lvl)
    {
    	for(int i = 0; i < 5; i++)
    		statsA[i + 2] = statIncrements[i][0] + (lvl - 1) * statIncrements[i][1];
    	nextLevelExp = dataTable.levelUpExp[level - 1];
    	lastDamageDealt = 0;
    }
    
    /**
     * index 0 or 1, capped at the maximum two slots later; the amount is shown as a positive
     * (green) number.
     */
    public void restoreStat(int index, int amount)
    {
    	statsA[index] += amount;
    	if(statsA[index] > statsA[2 + index])
    		statsA[index] = statsA[2 + index];
    	showDamage(amount);
    }
    
    /**
     * With 6 of 15 experience the bar reads 40.
     */
    public int expPercent()
    {
    	return levelExp * 100 / nextLevelExp;
    }
    
    /**
     * index 0 is HP and 1 is MP; HP pushed below zero by damage reads as 0.
     */
    public int hpPercent(int index)
    {
    	int percent = statsA[index] * 100 / statsA[2 + index];
    	if(percent < 0)
    		return 0;
    	return percent;
    }
    
    // 等级基础值加上装备属性, 再限制在范围内
    public void recalcStats()
    {
    	setBaseStats(level);
    	for(int i = 0; i < 4; i++)
    	{
    		if(itemManager.equipped[i] >= 0)
    		{
    			for(int j = 0; j < 5; j++)
    				statsA[j + 2] += itemManager.getStat(itemManager.equipped[i], j);
    		}
    	}
    	for(int i = 0; i < 5; i++)
    	{
    		if(statsA[i + 2] > statRanges[i][1])
    			statsA[i + 2] = statRanges[i][1];
    		if(statsA[i + 2] < statRanges[i][0])
    			statsA[i + 2] = statRanges[i][0];
    	}
    }
    
    /**
     * Excess experience carries over (18 of 15 leaves 3); one call gains only one level, then HP
     * and MP are refilled.
     */
    public void levelUp()
    {
    	level++;
    	levelExp -= nextLevelExp;
    	nextLevelExp = dataTable.levelUpExp[level - 1];
    	recalcStats();
    	restoreHp();
    	restoreMp();
    	System.out.println("66");
    }
    
    public void drawHeroAttack(Graphics g, int x, int y, int frame)
    {
    	// Sequence 1 (plain attack, skillAnim -1) is drawn shifted (-40, -23) toward the monster
    	// on frames 2 to 6; skills play sequence 0 in place.
    	int seq = skillAnim >= 0 ? 0 : 1;
    	if(frame == 0)
    	{
    		heroSprite.resetFrame(0);
    		heroSprite.resetFrame(1);
    	}
    	if(frame >= 2 && frame <= 6 && seq == 1)
    		heroSprite.drawSequenceFrame(g, x - 40, y - 23, seq);
    	else
    		heroSprite.drawSequenceFrame(g, x, y, seq);
    	heroSprite.advanceFrame(seq);
    }
    
    /**
     * For one frame after a hit the hero is drawn hpLossTimer px to the right; nothing is drawn
     * once the monster is dead.
     */
    public void drawHero(Graphics g, int x, int y)
    {
    	heroSprite.resetFrame(0);
    	if(monsterAlive)
    		heroSprite.drawSequenceFrame(g, x + (hpLossTimer > 0 ? hpLossTimer : 0), y, 0);
    	if(hpLossTimer > 0)
    		hpLossTimer--;
    }
    
    /**
     * Half the defence stat blocks damage, never more than the hit itself: a 10-point hit against
     * defence 6 blocks 3 and costs 7 HP.
     */
    public void takeDamage(int damage)
    {
    	damageTaken = damage;
    	int blocked = statsA[6] / 2;
    	if(blocked > damage)
    		blocked = damage;
    	damageTaken -= blocked;
    	if(damageTaken < 0)
    		damageTaken = 0;
    	statsA[0] -= damageTaken;
    	if(damageTaken > 0)
    		hpLossTimer = 1;
    	showDamage(-damageTaken);
    	if(statsA[0] <= 0)
    		playerAlive = false;
    }
    
    /**
     * A monster at or above the player's level gives its full experience; more than 2 levels below
     * divides it by the gap + 1 (30 exp, monster level 2, player 6 gives 30/5 = 6); 1 or 2 below
     * gives 1. From level 20 on no experience is added.
     */
    public boolean gainExp(int exp)
    {
    	System.out.println("8");
    	if(dataTable.monsterLevels[monsterIndex] >= level)
    		finalExp = monsterExp;
    	else if(dataTable.monsterLevels[monsterIndex] - level < -2)
    		finalExp = monsterExp / (level - dataTable.monsterLevels[monsterIndex] + 1);
    	else
    		finalExp = 1;
    	if(level < 20)
    		levelExp += finalExp;
    	if(levelExp >= nextLevelExp)
    	{
    		levelUp();
    		return true;
    	}
    	return false;
    }
    
    /**
     * Gold is capped at 9999.
     */
    public void addGold(int amount)
    {
    	gold += amount;
    	if(gold > 9999)
    		gold = 9999;
    }
    
    /**
     * -1 is a plain attack using statsA[4]; a skill adds its power and costs MP, with the cost
     * checked again here. The monster's defence is subtracted later in damageMonster.
     */
    public int playerAttack(int skill)
    {
    	System.out.println("skill==" + skill);
    	int cost = 0;
    	int power = 0;
    	if(skill >= 0)
    	{
    		cost = dataTable.skillCosts[skill];
    		power = dataTable.skillLevels[skill];
    	}
    	if(skill >= 0 && statsA[1] >= cost)
    	{
    		statsA[1] -= cost;
    		return lastDamageDealt = statsA[4] + power;
    	}
    	return lastDamageDealt = statsA[4];
    }
    
    // 从打包的怪物数据中解出各项属性
    public void loadMonster(int id)
    {
    	System.out.println("in monster");
    	monsterIndex = id;
    	int[] data = dataTable.monsterData[id];
    	monsterStats[2] = data[0] >> 12;
    	monsterStats[3] = data[0] & 0xfff;
    	monsterStats[4] = data[1] >> 16;
    	monsterStats[5] = (data[1] & 0xff00) >> 8;
    	monsterStats[6] = data[1] & 0xff;
    	monsterStats[0] = monsterStats[2];
    	monsterStats[1] = monsterStats[3];
    	monsterSkill = data[2] & 0xf;
    	monsterExp = data[2] >> 4;
    	monsterAlive = true;
    	damageTimer = 0;
    }
    
    /**
     * Half of the turns use the monster's one skill if it has the MP; returns that skill's
     * animation id, or -1 for a plain attack.
     */
    public int chooseMonsterSkill()
    {
    	if(chance(50) && monsterStats[1] >= dataTable.skillCosts[monsterSkill])
    		monsterSkillChoice = monsterSkill;
    	else
    		monsterSkillChoice = -1;
    	if(monsterSkillChoice == -1)
    		return -1;
    	return dataTable.skillAnimations[monsterSkillChoice];
    }
    
    /**
     * For one frame after a hit the monster is drawn monsterHitTimer px to the left.
     */
    public void drawMonster(Graphics g, int x, int y)
    {
    	monsterSprite.resetFrame(0);
    	if(monsterAlive)
    		monsterSprite.drawSequenceFrame(g, x - (monsterHitTimer > 0 ? monsterHitTimer : 0), y, 0);
    	if(monsterHitTimer > 0)
    		monsterHitTimer--;
    }
    
    public void drawMonsterAttack(Graphics g, int x, int y, int frame)
    {
    	if(frame == 0)
    		monsterSprite.resetFrame(0);
    	// A plain monster attack is drawn shifted (+30, +20) toward the hero on frames 2 to 6.
    	if((frame < 2 || frame > 6) || monsterSkillChoice != -1)
    		monsterSprite.drawSequenceFrame(g, x, y, 0);
    	else
    		monsterSprite.drawSequenceFrame(g, x + 30, y + 20, 0);
    	monsterSprite.advanceFrame(0);
    }
    
    /**
     * A chosen skill spends MP and uses the skill base plus the skill's power; otherwise the plain
     * attack value is used.
     */
    public int monsterAttack()
    {
    	int cost = 0;
    	int power = 0;
    	if(monsterSkillChoice >= 0)
    	{
    		cost = dataTable.skillCosts[monsterSkillChoice];
    		power = dataTable.skillLevels[monsterSkillChoice];
    	}
    	if(monsterSkillChoice >= 0 && monsterStats[1] >= cost)
    	{
    		monsterStats[1] -= cost;
    		return monsterStats[5] + power;
    	}
    	return monsterStats[4];
    }
    
    /**
     * The number shows for 3 painted frames.
     */
    public void showDamage(int value)
    {
    	damageTimer = 3;
    	damageValue = value;
    }
    
    /**
     * Zero draws a fixed text; positive values are green and negative red, drawn rising as the
     * timer falls (y - 20 + timer).
     */
    public void drawDamage(Graphics g, int x, int y)
    {
    	if(damageTimer > 0)
    	{
    		if(damageValue == 0)
    			g.drawString("\u8EB2\u907F", x, y - 20 + damageTimer, 0);
    		else if(damageValue > 0)
    			g.setColor(65280);
    		else
    			g.setColor(16711680);
    		if(damageValue != 0)
    			g.drawString(String.valueOf(damageValue), x + 5, y - 20 + damageTimer, 0);
    		damageTimer--;
    	}
    }
    
    /**
     * Defence is subtracted with a floor of 0: a 12-point hit against defence 5 removes 7.
     */
    public void damageMonster(int damage)
    {
    	System.out.println("monster been touch " + damage);
    	int dealt = damage - monsterStats[6];
    	if(dealt < 0)
    		dealt = 0;
    	monsterStats[0] = monsterStats[0] - dealt;
    	showDamage(-dealt);
    	if(dealt > 0)
    		monsterHitTimer = 1;
    	if(monsterStats[0] <= 0)
    		monsterAlive = false;
    }
    
    public void loadMenuAssets()
    {
    	gameState = 1;
    	inGameMenu = false;
    	arrowImage = loadImage("arrow-l");
    	movingImage = loadImage("yidong");
    	movingImageAlt = loadImage("yidong0");
    	arrowSprite = new Sprite(loadImage("scroll-arrows"), 11, 6);
    }
    
    public void drawMenuScreen(Graphics g)
    {
    	// An open info page covers every menu state.
    	if(infoPageOpen)
    	{
    		fillBox(g, 1705474, 0, 0, 128, 128);
    		fillBox(g, 5588547, 5, 5, 118, 108);
    		drawBox(g, 10261650, 5, 5, 118, 108);
    		drawTextLines(g, 3, 7);
    		if(hasPrevPage())
    			arrowSprite.drawAt(g, 64, 0, 1);
    		if(hasNextPage())
    			arrowSprite.drawAt(g, 64, 119, 3);
    		return;
    	}
    	switch(menuState)
    	{
    	case -2: // 启动画面, 倒计时中分步加载资源
    		// The timer runs 120 to 91 on one image and 90 to 26 on the other, then stops at 25 on
    		// the title until selectMenuItem steps past it. From 24 to 1 the loading bar runs
    		// while resources load at 24 (splash images dropped), 20, 12 and 5; at 0 the main menu
    		// opens. The countdown only moves when this paints.
    		if(splashTimer > 25)
    			fillBox(g, 16777215, 0, 0, 128, 128);
    		if(splashTimer > 90)
    			g.drawImage(movingImageAlt, 0, 0, 0);
    		else if(splashTimer > 25)
    			g.drawImage(movingImage, 0, 0, 0);
    		if(splashTimer == 25)
    		{
    			g.setColor(16775905);
    			fillBox(g, 1705474, 0, 0, 128, 128);
    			g.setColor(255, 255, 255);
    			g.drawString("\u4ED9\u5251\u60C5\u7F18", 64, 5, 17);
    			g.drawString("5\u952E\u8FDB\u5165", 64, 50, 17);
    		}
    		if(splashTimer < 25 && splashTimer > 0)
    		{
    			drawLoading(g, splashTimer, 25);
    			g.drawString("\u4ED9\u5251\u60C5\u7F18", 64, 5, 17);
    			switch(splashTimer)
    			{
    			case 5:
    				initHero();
    				break;
    				
    			case 12:
    				loadSprites();
    				break;
    				
    			case 20:
    				loadGameObjects();
    				break;
    				
    			case 24:
    				if(movingImageAlt != null)
    					movingImageAlt = null;
    				if(movingImage != null)
    					movingImage = null;
    				sleepMillis(40);
    				break;
    				
    			default:
    				break;
    			}
    		}
    		if(splashTimer > 0 && splashTimer != 25)
    			splashTimer--;
    		if(splashTimer == 0)
    			setMenuState(0);
    		break;
    		
    	case 0:
    		if(inGameMenu)
    		{
    			drawMenuList(g, pauseMenu);
    			break;
    		}
    		drawMenuList(g, mainMenu);
    		break;
    		
    	case 2:
    		drawMenuList(g, new String[] {
    			saveMenu[saveSlot], "\u8FD4 \u56DE"
    		});
    		break;
    		
    	case 5:
    		drawMenuList(g, helpMenu);
    		break;
    		
    	case 6:
    		g.setColor(255, 255, 255);
    		g.drawString("\u6E38\u620F\u6682\u505C", 64, 64, 17);
    		break;
    		
    	case 8:
    		g.setColor(255, 255, 255);
    		g.drawString("\u8BF7\u91CD\u65B0\u6765\u8FC7", 64, 64, 17);
    		g.drawString("\u5DE6\u952E\u8FD4\u56DE\u4E3B\u83DC\u5355", 64, 84, 17);
    		break;
    		
    	default:
    		break;
    	}
    	menuDirty = false;
    }
    
    /**
     * Rows are 18 px apart from y 7 with the arrow beside the cursor row; outside the game a full
     * background is painted first.
     */
    public void drawMenuList(Graphics g, String[] items)
    {
    	if(!inGameMenu)
    		fillBox(g, 1705474, 0, 0, 128, 128);
    	fillBox(g, 5588547, 5, 5, 117, 110);
    	drawBox(g, 10261650, 5, 5, 117, 110);
    	g.setColor(16777215);
    	for(int i = 0; i < items.length; i++)
    		g.drawString(items[i], 64, i * 18 + 7, 17);
    	g.drawImage(arrowImage, 5, menuCursor * 18 + 7 + 3, 20);
    }
    
    /**
     * Up and down wrap within the menu's entry count: with 5 entries, up from 0 gives (0 - 1 + 5)
     * % 5 = 4. Left and right only mark the menu dirty; on an info page up and down scroll the
     * text.
     */
    public void moveMenuCursor(int i)
    {
    	if(infoPageOpen)
    	{
    		if(i == 1 || i == -1)
    			scrollText(i);
    		return;
    	}
    	int count = 1;
    	switch(menuState)
    	{
    	case 0:
    		if(inGameMenu)
    		{
    			count = 4;
    			break;
    		}
    		count = 5;
    		break;
    		
    	case 2:
    		count = 2;
    		break;
    		
    	case 4:
    		count = 2;
    		break;
    		
    	case 5:
    		count = 4;
    		break;
    		
    	default:
    		break;
    	}
    	if(i == -1 | i == 1)
    		menuCursor = (menuCursor + i + count) % count;
    	menuDirty = true;
    }
    
    private void showInfoPage(String s)
    {
    	// Wraps at 116 px with 7 lines per page.
    	showText(s, 116, 7);
    	infoPageOpen = true;
    }
    
    /**
     * Acts on menu states -2 (splash), 0 (main or pause), 2 (save submenu chosen by saveSlot), 5
     * (help), 6 (paused), 8 (defeat) and 10 and 11; an open info page blocks selection.
     */
    public void selectMenuItem()
    {
    	if(infoPageOpen)
    		return;
    	switch(menuState)
    	{
    	case -2:
    		if(splashTimer == 25)
    			splashTimer--;
    		break;
    		
    	case 0:
    		if(inGameMenu)
    		{
    			switch(menuCursor)
    			{
    			case 0:
    				resumePlay();
    				break;
    				
    			case 1:
    				openSaveMenu(0);
    				break;
    				
    			case 2:
    				setMenuState(5);
    				break;
    				
    			case 3:
    				openSaveMenu(2);
    				break;
    				
    			default:
    				break;
    			}
    			break;
    		}
    		switch(menuCursor)
    		{
    		case 0:
    			newGame();
    			break;
    			
    		case 1:
    			openSaveMenu(1);
    			break;
    			
    		case 2:
    			setMenuState(5);
    			break;
    			
    		case 3:
    			showInfoPage(aboutText);
    			break;
    			
    		case 4:
    			stopGame();
    			break;
    			
    		default:
    			break;
    		}
    		break;
    		
    	case 2:
    		switch(menuCursor)
    		{
    		case 0:
    			switch(saveSlot)
    			{
    			case 0:
    				saveGame();
    				setMenuState(0);
    				break;
    				
    			case 1:
    				// Loading resets first so that loadGame overwrites fresh arrays, recalculates
    				// the maximum stats (they are not saved) and goes through the loading
    				// sequence, where spawnMarker -1 keeps the saved position.
    				if(hasSaveGame())
    				{
    					resetGame();
    					loadGame();
    					inGameMenu = true;
    					setMenuState(-3);
    					recalcStats();
    					resumeGame();
    					break;
    				}
    				showHint("\u65E0\u5B58\u6863");
    				break;
    				
    			case 2:
    				inGameMenu = false;
    				setMenuState(0);
    				break;
    				
    			default:
    				break;
    			}
    			break;
    			
    		case 1:
    			setMenuState(0);
    			break;
    			
    		default:
    			break;
    		}
    		break;
    		
    	case 5:
    		if(menuCursor == 3)
    		{
    			setMenuState(0);
    			break;
    		}
    		showInfoPage(helpTexts[menuCursor]);
    		break;
    		
    	case 6:
    		resumePlay();
    		break;
    		
    	case 8:
    		inGameMenu = false;
    		setMenuState(0);
    		break;
    		
    	case 10:
    		resumePlay();
    		clearText();
    		break;
    		
    	case 11:
    		inGameMenu = false;
    		setMenuState(0);
    		clearText();
    		break;
    		
    	default:
    		break;
    	}
    	menuDirty = true;
    }
    
    /**
     * Starts from a reset world in the loading sequence and gives two of item 20; menu state -3
     * draws no menu.
     */
    public void newGame()
    {
    	inGameMenu = true;
    	menuState = -3;
    	resetGame();
    	resumeGame();
    	menuDirty = true;
    	itemManager.addItem(20, 2);
    }
    
    public void resumePlay()
    {
    	gameState = 0;
    	menuCursor = 0;
    }
    
    public void openSaveMenu(int saveSlot)
    {
    	this.saveSlot = saveSlot;
    	setMenuState(2);
    }
    
    public void setMenuState(int state)
    {
    	menuState = state;
    	menuCursor = 0;
    	menuDirty = true;
    }
    
    /**
     * Returns true in every case so each press acts once; on the defeat screen only the left soft
     * key confirms, and the right soft key closes an info page.
     */
    public boolean handleMenuKey(int i, int j)
    {
    	switch(j)
    	{
    	case _UP:
    		moveMenuCursor(-1);
    		break;
    		
    	case _LEFT:
    		moveMenuCursor(-2);
    		break;
    		
    	case _RIGHT:
    		moveMenuCursor(2);
    		break;
    		
    	case _DOWN:
    		moveMenuCursor(1);
    		break;
    		
    	case _5:
    		if(menuState != 8)
    			selectMenuItem();
    		break;
    		
    	case _LSK:
    		selectMenuItem();
    		break;
    		
    	case _RSK:
    		if(menuState != 8 && infoPageOpen)
    		{
    			clearText();
    			infoPageOpen = false;
    		}
    		break;
    		
    	default:
    		break;
    	}
    	return true;
    }
    
    public static boolean soundEnabled = true;
    /**
     * While true the dialogue box replaces the map view and movement stops.
     */
    public static boolean textShowing;
    public static boolean helpPageOpen = false;
    /**
     * 0 map play, 1 menus, 2 inventory, 3 battle, 4 buy list, 5 loading, 6 sell list.
     */
    public static int gameState = 1;
    public static boolean mapView = true;
    /**
     * First index into the map arrays (the row); playerY is the column.
     */
    public static int playerY;
    public static int playerX;
    public static int currentLevel = 0;
    /**
     * 0 for none, otherwise 1 to 4 as used by movePlayer.
     */
    public static int pendingDirection;
	public static MapView mapManager;
    public Font font;
    private Image healthImage;
    public Sprite fontSprite;
    public static QuestManager questManager;
    public static GameData dataTable;
    public static InventoryMenu itemManager;
	public static boolean messagePending;
    public Sprite buttonSprite;
    /**
     * Facing direction; a step is only taken when the pending direction already equals it.
     */
    public int direction0 = 0;
	public int messageIndex;
	public int messageId;
    public Sprite playerSprite;
	public static byte levelData[];
    /**
     * Three bytes (id, row, column) per marker; loadLevel replaces it with a 39-byte table for
     * each level.
     */
    public static byte[] markerTable = { 1, 6, 11, 2, 9, 1, 3, 3, 4 };
    public static int mapRows;
    public static int mapCols;
	public static int levelDataLength;
    public static int markerCount;
	/**
	 * Positive values name the marker loadLevel places the player on; -1 keeps the current
	 * coordinates.
	 */
	public static int spawnMarker;
    /**
     * Sized to the sum of the frameSizes rows.
     */
    public byte tileBuffer[] = new byte[3074];
    public byte itemBuffer[] = new byte[8053];
    public int frameSizes[][];
    public int spriteSizes[][];
    public static int gold;
    public static int counter = 0;
	public int deltaY;
    public int scale;
    public static int tick = 0;
    public Midlet midlet;
	/**
	 * Bit masks of held and released keys, changed only through the synchronized methods.
	 */
	public int keyState;
	public int keyReleased;
    public long frameStartTime;
	public long frameEndTime;
	public long frameElapsed;
	public Thread gameThread;
	public int currentKeys;
	public static boolean running = true;
    /**
     * Set during scripted sequences; it blocks action keys and quest triggers from the map.
     */
    public static boolean newGaming = false;
	public static int loadStep = 10;
	private RecordStore rs;
	public Vector textBuffer;
	public int messageTimer;   // 提示显示的帧数
	public int textX;
	public int fontHeight;
	public int linesPerPage;
	public int textOffset;  
	public String hintText;
	public static Random random = new Random();
	public int direction;
    /**
     * Sub-steps left in the current tile step, counting down from 8/scale to 0.
     */
    public int moveCounter;
    public boolean moving;
    public byte tileType;
    public byte tileEvent;
    public byte tileZone;
    public int targetX;
    public int targetY;
    /**
     * Walked sub-steps since the last battle.
     */
    public int stepCount;
	public Sprite heroSprite;
	public Image backgroundImage;
	public Image menuImage;
    public int finalExp;
    public int animIndex;
    public int animState;
    public int skillAnim;
    public int animCounter;
    public int menuSelection;
    public int battleResult;
    public int iconPositions[][];
    public boolean canRun;
    public String resultLines[];
    public int resultLineCount;
    public int monsterGold[];
    public int listCursor;
    public int scrollOffset;
    public int listLength;
    public int usableItems[];
    public int selectedSkill;
    /**
     * Saved as a single byte.
     */
    public static byte level = 1;    
    public boolean playerAlive;
    public int levelExp;
    public static int nextLevelExp = 15;
    public byte statIncrements[][];
    
    // 战斗状态
    public final int STATE_WAIT;
    public final int STATE_COMMAND;
    public final int STATE_PLAYER_ATTACK;
    public final int STATE_MONSTER_ATTACK;
    public final int STATE_SKILL_MENU;
    public final int STATE_ITEM_MENU;
    public final int STATE_RESULT;
    
    public int lastDamageDealt;
    /**
     * See resetPlayer for the slot layout; monsterStats uses the same slots 0 to 6.
     */
    public int statsA[];
    public final int statRanges[][];
    public int hpLossTimer;
    public int damageTaken;
    public Sprite monsterSprite;
    public boolean monsterAlive;
    public int monsterIndex;
    public int monsterExp;
    public int monsterStats[];
    public int monsterSkill;
    public int monsterSkillChoice;
    public int monsterHitTimer;
    public int damageTimer;
    public int damageValue;
    public static boolean inGameMenu;	 //判断是在开始游戏之前的Menu screen（false）还是在开始游戏之后（true）
    public int menuCursor;
	public int splashTimer;  //游戏初始化画面持续时间
    /**
     * Starts at -2 so the splash countdown runs first.
     */
    public static int menuState = -2;
    public String mainMenu[];
    public String pauseMenu[];
    public String helpMenu[];
    public Sprite arrowSprite;
	public boolean menuDirty;
	public Image arrowImage;
	public Image movingImage;
	public Image movingImageAlt;
	public boolean settingsEnabled;
	public int saveSlot;
	public String[] saveMenu;
	public boolean infoPageOpen;
	public String aboutText;
	public String helpTexts[];
	
	/**
	 * Direction and fire bits are 1 << game action; the two soft-key bits lie above any
	 * game-action bit.
	 */
	static final int _UP = 2;
	static final int _DOWN = 64;
	static final int _LEFT = 4;
	static final int _RIGHT = 32;
	static final int _5 = 256;
	static final int _LSK = 8192;
	static final int _RSK = 16384;

}
