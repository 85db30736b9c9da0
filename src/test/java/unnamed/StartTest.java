/*
 * Watches a fresh launch from the splash screens to the main menu, then checks how the cursor
 * wraps. menuState -2 marks the splash. The title holds splashTimer at 25 until FIRE, and the
 * loading bar counts it down to 0.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashCountsDownToTheTitleAndFireLoadsTheMainMenu() {
		start();
		assertEquals(-2, GameCanvas.menuState);
		waitFor("the title screen", () -> canvas().splashTimer == 25);
		sleep(300);
		assertEquals("the title waits for 5", 25, canvas().splashTimer);
		press(FIRE);
		waitFor("the loading bar", () -> canvas().splashTimer < 25);
		waitFor("the main menu", () -> GameCanvas.menuState == 0 && canvas().splashTimer == 0);
		assertNotNull(GameCanvas.itemManager);
		assertNotNull(canvas().playerSprite);
		assertEquals("\u5F00\u59CB\u6E38\u620F", canvas().mainMenu[0]);

		// The main menu has items 0 to 4, and UP from 0 wraps to the last one.
		press(UP);
		assertEquals("up from the first item wraps to 退出", 4, canvas().menuCursor);
		press(DOWN);
		assertEquals(0, canvas().menuCursor);
		press(DOWN, DOWN);
		assertEquals(2, canvas().menuCursor);
	}
}
