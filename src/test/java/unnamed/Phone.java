package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, in this JVM, and presses its keys as the
 * phone's user does. GameCanvas keeps static state, so each test class gets its own JVM.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public interface Condition {
		boolean holds();
	}

	public static void start() {
		new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "src.Midlet"})).start();
		waitFor("the game canvas", () -> canvas() != null);
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	/** The canvas on the phone's screen, or null when the game is not shown. */
	public static GameCanvas canvas() {
		DisplayAccess display = display();
		Object current = display == null ? null : display.getCurrent();
		return current instanceof GameCanvas ? (GameCanvas) current : null;
	}

	/** A tap: pressed and released within one frame, so the game sees the key once. */
	public static void press(int... codes) {
		for (int code : codes) {
			DisplayAccess display = display();
			display.keyPressed(code);
			display.keyReleased(code);
			sleep(200);
		}
	}

	/** The text on screen, its wrapped lines joined. */
	public static String text() {
		StringBuffer text = new StringBuffer();
		for (int line = 0; line < canvas().textBuffer.size(); line++)
			text.append(canvas().textBuffer.elementAt(line));
		return text.toString();
	}

	public static void waitFor(String what, Condition condition) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; sleep(20))
			if (condition.holds())
				return;
		fail("timed out waiting for " + what);
	}

	/** From the splash screens, through the title and the loading bar, to the main menu. */
	public static void mainMenu() {
		waitFor("the title screen", () -> canvas().splashTimer == 25);
		press(FIRE);
		waitFor("the main menu", () -> GameCanvas.menuState == 0 && canvas().splashTimer == 0);
	}

	/** Moves the menu cursor down to an item and presses 5 on it. */
	public static void choose(int item) {
		for (int presses = 0; presses < 5 && canvas().menuCursor != item; presses++)
			press(DOWN);
		assertEquals("the menu cursor", item, canvas().menuCursor);
		press(FIRE);
	}

	/** Starts a new game from the title, the main menu or free play, and waits for its opening dialogue. */
	public static void newGame() {
		if (GameCanvas.menuState == -2)
			mainMenu();
		else if (GameCanvas.inGameMenu) {
			waitFor("free play", () -> GameCanvas.gameState == 0 && !GameCanvas.newGaming);
			press(LEFT_SOFT);
			choose(3);
			press(FIRE);
		}
		waitFor("the main menu", () -> GameCanvas.gameState == 1 && GameCanvas.menuState == 0 && !GameCanvas.inGameMenu);
		choose(0);
		waitFor("the opening dialogue", () -> GameCanvas.gameState == 0 && GameCanvas.textShowing);
	}

	/** Presses 5 until the dialogue or text page and the script behind it are over. */
	public static void closeText() {
		for (int presses = 0; presses < 40 && (GameCanvas.textShowing || GameCanvas.helpPageOpen); presses++)
			press(FIRE);
		waitFor("the script to end", () -> !GameCanvas.newGaming || GameCanvas.gameState != 0);
	}

	/** Walks a tile a press, the row (playerX) first, then the column (playerY). */
	public static void walkTo(int row, int col) {
		GameCanvas game = canvas();
		for (int presses = 0; presses < 40 && (GameCanvas.playerX != row || GameCanvas.playerY != col); presses++) {
			press(GameCanvas.playerX != row ? (GameCanvas.playerX > row ? LEFT : RIGHT) : (GameCanvas.playerY > col ? UP : DOWN));
			waitFor("the step", () -> game.moveCounter == 0);
		}
		assertEquals(row * 100 + col, GameCanvas.playerX * 100 + GameCanvas.playerY);
	}

	/** Turns to a direction, 1 up, 2 down, 3 left, 4 right; against a blocked cell the press only turns. */
	public static void face(int direction) {
		if (canvas().direction0 != direction)
			press(-direction);
		assertEquals(direction, canvas().direction0);
	}

	/** Plays a battle with plain attacks up to its result box. */
	public static void fight() {
		GameCanvas game = canvas();
		for (int turns = 0; turns < 200 && game.animState != 6; turns++) {
			if (game.animState == 1) {
				while (game.menuSelection != 0)
					press(LEFT);
				press(FIRE);
			} else
				sleep(50);
		}
		assertEquals("the result box", 6, game.animState);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
