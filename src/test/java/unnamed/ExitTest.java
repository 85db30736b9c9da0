/*
 * Chooses main menu item 4, the exit, and checks three results: the game thread stops, running
 * goes false, and the emulator drops the MIDlet and its canvas.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet() {
		start();
		mainMenu();
		// The thread is read before choosing, because canvas() returns null once the MIDlet is
		// gone.
		Thread loop = canvas().gameThread;
		choose(4);
		waitFor("the game loop to end", () -> !loop.isAlive());
		assertFalse(GameCanvas.running);
		waitFor("the MIDlet to be destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof src.Midlet) && canvas() == null);
	}
}
