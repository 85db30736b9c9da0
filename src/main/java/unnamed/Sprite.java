/*
 * Draws cells of a sprite sheet cut into fixed-size frames and plays frame sequences. A frame
 * number n maps to column n % columns and row n / columns, and drawCell clips to one frame and
 * offsets the whole image so that cell lands on the target point. A sequence holds frame numbers
 * plus its own delay; frameIndex counts ticks, and the frame shown is frameIndex / delay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    public Image image;
    public int frameWidth;
    public int columns;
    public int rows;
    public int clipMode;
    public int drawY;
    public int drawX;
    public int originX;
    public int originY;
    public int frameHeight;
    public int currentSequence;
    public int sequenceCount;
    /**
     * By default there is room for 10 sequences, each an array of frame numbers.
     */
    public int frames[][];
    public int[] frameIndex;
    public int[] frameDelay;

    public Sprite(Image image1, int width, int height)
    {
        this(width, height);
        setImage(image1);
    }

    public Sprite(int width, int height)
    {
        clipMode = 0;
        originX = 0;
        originY = 0;
        sequenceCount = 0;
        currentSequence = 0;
        frameWidth = width;
        frameHeight = height;
        frames = new int[10][];
        frameIndex = new int[10];
        frameDelay = new int[10];
    }

    public void setImage(Image image1)
    {
        if(image != null)
            image = null;
        image = image1;
        // columns and rows come from integer division, so partial frames at the sheet's edge are
        // ignored.
        columns = image.getWidth() / frameWidth;
        rows = image.getHeight() / frameHeight;
    }

    public void drawFrame(Graphics g, int frame)
    {
        drawCell(g, drawX, drawY, frame % columns, frame / columns);
    }

    public void drawCell(Graphics g, int x, int y, int col, int row)
    {
        g.setClip(x, y, frameWidth, frameHeight);
        if(clipMode == 1)
            g.clipRect(49, 34, 22, 33);
        // Anchor 20 is TOP | LEFT. With 4 columns, frame 6 is column 2, row 1, so the image is
        // drawn two frame widths left and one frame height up.
        g.drawImage(image, x - col * frameWidth, y - row * frameHeight, 20);
        // The clip is reset to a 176 by 208 area afterwards.
        g.setClip(0, 0, 176, 208);
    }

    public void drawAt(Graphics g, int x, int y, int frame)
    {
        drawCell(g, x - originX, y - originY, frame % columns, frame / columns);
    }

    public void setFrames(int[][] frames1, int[] frameDelay1)
    {
        frameDelay = frameDelay1;
        frames = frames1;
        sequenceCount = frames1.length;
    }

    public void addSequence(int sequence[], int delay)
    {
        frameDelay[sequenceCount] = delay;
        frames[sequenceCount] = sequence;
        frameIndex[sequenceCount] = 0;
        sequenceCount++;
    }

    public void resetFrame(int sequence)
    {
        frameIndex[sequence] = 0;
    }

    public void drawSequenceFrame(Graphics g, int x, int y, int sequence)
    {
        drawAt(g, x, y, frames[sequence][frameIndex[sequence] / frameDelay[sequence]]);
    }

    public void setSequence(int sequenceIndex)
    {
        currentSequence = sequenceIndex;
    }

    public void drawCurrent(Graphics g)
    {
        drawFrame(g, frames[currentSequence][frameIndex[currentSequence] / frameDelay[currentSequence]]);
    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    public void setPosition(int x, int y)
    {
        // drawFrame uses this stored position, already shifted by the origin, while drawAt
        // subtracts the origin itself, so setOrigin must come before setPosition.
        drawX = x - originX;
        drawY = y - originY;
    }

    public void advanceFrame(int sequenceIndex)
    {
        // Wraps at length times delay: 3 frames with delay 2 count from 0 to 5, showing each frame
        // for two ticks.
        frameIndex[sequenceIndex] = (frameIndex[sequenceIndex] + 1) % (frames[sequenceIndex].length * frameDelay[sequenceIndex]);
    }

    public void tick()
    {
        advanceFrame(currentSequence);
    }

    public void setFrame(int i)
    {
        frameIndex[currentSequence] = i;
    }
}
