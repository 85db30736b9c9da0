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

	public static void press(int... codes) {
		for (int code : codes) {
			DisplayAccess display = display();
			display.keyPressed(code);
			sleep(60);
			display.keyReleased(code);
			sleep(200);
		}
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

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
