/*
 * Builds the game canvas in the constructor and shows it at once; the lifecycle callbacks do
 * nothing, and exitApp ends the MIDlet through notifyDestroyed.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class Midlet extends MIDlet {

	public Midlet() {
		GameCanvas canvas = new GameCanvas(this);		
		Display display = Display.getDisplay(this);
		display.setCurrent(canvas);
		
	}

	public void startApp() {

	}

	public void pauseApp() {
		

	}

	public void destroyApp(boolean b) {
	

	}
	
	public void exitApp() {
		System.out.println("Exit App");
		System.gc();
	    notifyDestroyed(); 
	}


	

}
