/*
 * Caches sprite frames built lazily from one shared byte buffer, one Image per entry of positions,
 * and draws them anchored at their bottom centre.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet {
	public Image[] images;
	public byte[] data;
	public int[][] positions;
	public boolean[] loaded;
	public GameCanvas game;
	public int clipMode = 0;
	public SpriteSet(byte[] buffer,int[][] positions,GameCanvas game) {
		int count = positions.length;
		this.game = game;
		this.data = buffer;
		this.positions = positions;
		images = new Image[count];

		loaded = new boolean[count];
	}
	public void loadImage(int index) {
		
		if (images[index] == null) {

			images[index] = GameCanvas.createFrameImage(index,positions,data);
		}
		loaded[index] = true;
	}
	/**
	 * Out-of-range indices draw nothing. clipMode 1 limits drawing to a 22-by-33 window at (49,34)
	 * and restores a 200-by-200 clip afterwards.
	 */
	public void drawImage(Graphics g,int x,int y,int index) {
		if (index >= loaded.length || index < 0) return;
		if (!loaded[index]) {
			loadImage(index);
		}
		if (clipMode == 1) {
			
			g.setClip(49,34,22,33);

		} else {
		g.setClip(0,0,200,200);
		}
		g.drawImage(images[index], x, y , 33);
		if (clipMode == 1) {
			g.setClip(0,0,200,200);
		}
	}
}
