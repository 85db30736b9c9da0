/*
 * Renders the visible part of an isometric tile map. drawTiles turns the player position into a
 * 16-by-5 grid of linear map indices, paintAllTiles draws each grid row's floor frames and object
 * sprites into an off-screen image, and paint copies that image shifted by the scroll offsets. Map
 * data lives in three static byte tables indexed [row][col], with linear index row*mapCols+col. A
 * cell value of 0 means nothing is drawn, and a value v selects frame v-1. The static needsRedraw
 * flag lets other code ask for a full buffer repaint on the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView {
	public static int tileWidth = 8;
	public static int focusOffset = 2;
	public static byte[][] floorMap;
	public static byte[][] objectMap;
	public static byte[][] zoneMap;
	public int offsetX = -6;
	public int offsetY = 0;
	public int stepX = 32;
	public int stepY = 16;
	private Image buffer;
	private Graphics bufferGraphics;
	public int rows = 16;
	public int cols = 5;
	/**
	 * Grid of [screen row][column] holding linear map indices, or -1 where the cell falls off the
	 * map.
	 */
	public static int[][] tileIndex;
	public int bufferWidth = 138;
	public int bufferHeight = 105;
	public int originX;
	public int originY;
	private Sprite floorSprite;
	public static boolean needsRedraw = false;
	public SpriteSet sprites;
	public GameCanvas game;
	public MapView(GameCanvas p) {
	this.game = p;
		tileIndex = new int[rows][cols]; 
		 if (buffer == null) {
			buffer = Image.createImage( bufferWidth ,  bufferHeight);
		 }
		bufferGraphics = buffer.getGraphics();
		// The origin (-16,-8) puts the first cell half a tile up and left of the buffer corner.
		setOrigin(-16 , -8);
		
		floorSprite = new Sprite(GameCanvas.createFrameImage(0,p.frameSizes,p.tileBuffer),30 ,16 );
	
		
	}
	public void unloadSprites() {
		
		sprites = null;
		
	}
	public void loadSprites() {
	
		// sprites must be loaded before any painting, since paintColumnSprites and paintPlayer use
		// it without a null check.
		sprites = new SpriteSet(game.itemBuffer,game.spriteSizes,game);
	}
	public void resetScroll() {
			offsetX = -6;
		offsetY = 0;
	}
	public void redrawBuffer() {
		bufferGraphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
		bufferGraphics.setColor(0,0,0);
		bufferGraphics.fillRect(0, 0,buffer.getWidth() , buffer.getHeight());
		
		paintAllTiles(bufferGraphics);
	}
	/**
	 * An offsetY of 4 or -4 lies halfway through the 8-pixel vertical step that moveView applies.
	 */
	public boolean isStepping() {
		return ( offsetY == 4 || offsetY == -4 );
	}
	/**
	 * Each pass fills two grid rows: even row 2i starts at map cell (startX+i, startY+i), and odd
	 * row 2i+1 starts one map row further on. This gives the staggered layout that tileX shifts by
	 * half a step.
	 */
	public void drawTiles() {
		int startX = screenStartX();
		int startY = screenStartY();
		
		for (int i = 0; i < rows / 2; i++ ) {
			fillTileIndices(startX + i, startY + i, 2 * i, tileIndex);
		fillTileIndices(startX + i + 1 ,startY + i , 2 * i + 1,tileIndex); 
		}
	}
	/**
	 * Each direction moves the image by one isometric step, 16 pixels across and 8 up or down, and
	 * then repaints the buffer from the current tileIndex.
	 */
	public  void moveView(int directionX, int directionY) {
		if (directionX == -1 && directionY ==  0) {
			offsetX = offsetX - 16;
		offsetY = offsetY - 8;
		} else if (directionX == 1 && directionY == 0) {
			offsetX = offsetX + 16;
		offsetY = offsetY + 8;
		} else if (directionY == -1 && directionX == 0)  {
	offsetX = offsetX + 16;
		offsetY = offsetY - 8;
		} else if (directionY == 1 && directionX == 0) {
		offsetX = offsetX - 16;
		offsetY = offsetY + 8;
		}
		

		GameCanvas.fillBox(bufferGraphics ,0,0,0,bufferWidth, bufferHeight);
		
	paintAllTiles(bufferGraphics);
	}
	/**
	 * With tileWidth 8 and focusOffset 2 this gives playerX - 2 - 4 = playerX - 6, and
	 * screenStartY gives playerY + 2 - 4 = playerY - 2.
	 */
	public int screenStartX() {
		if (focusOffset % 2 == 0) {
			return GameCanvas.playerX - focusOffset - tileWidth / 2;
		} else {
			return GameCanvas.playerX - focusOffset - (tileWidth + 1) / 2 ;
		}
	}
	public int  screenStartY() {
		return GameCanvas.playerY + focusOffset - tileWidth / 2;
	}
	public void fillTileIndices(int startX, int startY, int rowIndex, int[][] tiles) {
		for (int i = 0; i < cols; i++ ) {
			
		 	// Moving along a grid row, the map row rises by one and the map column falls by one.
		 	// For example, startX 3, startY 5 and mapCols 10 give 35 and then 44.
		 	if (((startX + i >= 0) &  (startY - i >= 0)) & ((startX + i < GameCanvas.mapRows) & (startY - i < GameCanvas.mapCols))) {
				tiles[ rowIndex][ i] = (startX + i) * GameCanvas.mapCols + startY - i;
			} else {
				tiles[ rowIndex][ i] = -1;
			}
		}
	}
	public void scroll(int dx, int dy) {
		offsetX += dx;
		offsetY +=dy;
	}
	/**
	 * Out-of-range indices read as 0, the empty value, so the -1 cells and off-map indices draw
	 * nothing.
	 */
	public static byte getFloor(int index) {
		if (isValidIndex(index)) {
			return floorMap[index / GameCanvas.mapCols][index % GameCanvas.mapCols];
		} else	{
			return 0;
		}
	}
	
	public static byte getObject(int index) {
		if (isValidIndex(index)) {
			return objectMap[index/ GameCanvas.mapCols][index % GameCanvas.mapCols];
		} else {
			return 0;
		}
	}
	
	public static byte getZone(int index) {
		if (isValidIndex(index)) {
			return zoneMap[index / GameCanvas.mapCols][index % GameCanvas.mapCols];
		} else {
			return 0;
		}
	}
	public static boolean isValidIndex(int index) {
		if ((index < 0 ) | (index >=  GameCanvas.mapRows * GameCanvas.mapCols)) {
			return false;
		}
		return true;
	}
	public void paint(Graphics g) {
		if (needsRedraw) {
		redrawBuffer();
	needsRedraw = false;
		}
			// Only a 128-by-105 area is shown, although the buffer is 138 pixels wide.
			g.setClip(0,0,128,105); 
	g.drawImage(buffer, offsetX ,offsetY ,  0);
		
	}
	/**
	 * Screen position of a cell is its buffer position plus the scroll offset plus a half-tile of
	 * 16 by 8.
	 */
	public int spriteX(int i,int j) {
		return offsetX + tileX(i, j) + 16;
	}
	public  int spriteY(int i ,int j) {
	return offsetY + tileY(i, j) + 8;
	} 
	/**
	 * Odd rows shift right by half a step. With origin (-16,-8), row 3 column 1 gives x =
	 * -16+32+16 = 32, and tileY gives -8+3*16/2 = 16.
	 */
	public int tileX(int i,int j) {
		if (i % 2 != 0) {
	return 	originX  + j * stepX + stepX / 2;
} else {
	return 	originX  + j * stepX ;
}
	}
	public int tileY(int i,int j) {
			return originY + i* stepY / 2;
	}
	public void setOrigin(int m,int n) {
originX = m;
originY = n;
	}
	public void paintAllTiles(Graphics g) {
		for (int i = 0;  i < tileIndex.length; i++) {
			paintColumn(g,i,0, tileIndex[i].length - 1);
		}
	}
	/**
	 * Redraws the objects of six cells in rows 9 to 12 around the focus column straight onto g,
	 * inside the narrow clip of clipMode 1. The mode is reset afterwards because
	 * paintColumnSprites draws through the same SpriteSet.
	 */
	public void paintPlayer(Graphics g) {
		sprites.clipMode = 1;
			paintTileSprite(g,tileWidth + 1, focusOffset-1);
			paintTileSprite(g,tileWidth + 1, focusOffset);
			paintTileSprite(g,tileWidth + 2, focusOffset );
			paintTileSprite(g,tileWidth + 3, focusOffset-1);
			paintTileSprite(g,tileWidth + 3, focusOffset);
			paintTileSprite(g,tileWidth + 4, focusOffset );
		sprites.clipMode = 0;
	}
	public void paintTileSprite(Graphics g,int row,int col) {
		if (tileIndex[row][col] != -1 && getObject(tileIndex[row][col]) > 0) {
		// The -1 and +9 on top of spriteX and spriteY reproduce the +15 and +17 used in the
		// buffer, here in screen coordinates.
		sprites.drawImage(g,spriteX(row, col) - 1,spriteY(row,col) + 9, getObject(tileIndex[row][col])  - 1 );
		}
	}
	public void paintColumn(Graphics g,int row,int firstCol, int lastCol) {
		// Floors are skipped for the last two grid rows, but their objects are still drawn.
		if (row < tileIndex.length - 2) {
		for (int i = firstCol; i < lastCol + 1; i++) {
			if (tileIndex[row][i] != -1 && getFloor(tileIndex[row][i]) > 0) {
				floorSprite.drawAt(g,tileX(row,i),tileY(row,i),getFloor(tileIndex[row][i])-1);
			}
		}

		}
paintColumnSprites(g, row,firstCol, lastCol);
	}
	public void paintColumnSprites(Graphics g,int row,int firstCol, int lastCol) {
		for (int i = firstCol; i < lastCol + 1; i++) {
			if (tileIndex[row][i] != -1 && getObject(tileIndex[row][i]) > 0) {
				sprites.drawImage(g, tileX(row, i) + 15 , tileY(row,i) + 8 + 9,getObject(tileIndex[row][i])-1);
			}
		}
	}
}
