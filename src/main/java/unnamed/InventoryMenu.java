/*
 * Keeps the player's bag of item counts, four equipment slots and recipe counts, and draws and
 * drives both the bag screen and the shop's buy and sell lists. The bag screen has four tabs:
 * equipment slots, character stats, recipe list and usable items. handleKey turns direction keys
 * into navigate calls and the left soft key into confirm, while handleShopKey routes keys to
 * scroll, buy and sell. Every list is an int array of item or recipe ids held in currentList, with
 * cursor marking the selected entry and scrollOffset the first visible row. reset must run before
 * use, because it creates recipeCounts and marks every slot empty with -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InventoryMenu
{
    /**
     * Number of item ids; itemCounts is sized from it, so ids run from 0 to 39.
     */
    public byte itemCapacity = 40;
    /**
     * Item id worn in each of the four slots, or -1 when the slot is empty after reset; an item's
     * slot is its id divided by 5.
     */
    public int[] equipped = new int[4];
    /**
     * How many of each item id the player holds, capped at 999 per id by isFull.
     */
    public int[] itemCounts = new int[itemCapacity];
    public GameCanvas game;
    public final byte lastTab;
    public final byte firstTab;
    public final byte secondTab;
    public Sprite bagFrame;
    public Image goldIcon;
    public String[] tabNames;
    /**
     * Index in currentList of the first row shown; scroll keeps cursor within pageSize rows of it.
     */
    public int scrollOffset;
    /**
     * Rows visible at once in any list.
     */
    public int pageSize;
    /**
     * offsetX and offsetY shift every drawn element 25 pixels left and 12 pixels up.
     */
    public int offsetX;
    public int offsetY;
    public int cursor;
    /**
     * Length of the list the cursor may move through; navigate and scroll set it before each move.
     */
    public int listSize;
    /**
     * Ids shown by the current list screen, rebuilt on a tab change, by refreshList or by
     * showCategory.
     */
    public int[] currentList;
    /**
     * Count held per recipe id, with 14 ids; entries above zero appear on tab 2.
     */
    public int[] recipeCounts;
    public int tab;

    public InventoryMenu(GameCanvas gameCanvas)
    {
        lastTab = 3;
        firstTab = 0;
        secondTab = 2;
        cursor = 0;
        tabNames = new String[] {
            "\u6b66\u5668", "\u8863\u670d", "\u5e3d\u5b50", "\u9879\u94fe"
        };
        scrollOffset = 0;
        pageSize = 4;
        offsetX = -25;
        offsetY = -12;
        tab = 0;
        game = gameCanvas;
        // Tab header frames of 23 by 15 pixels; paint uses frames 0 to 3 for the tab strip, and
        // the shop screens draw frames 5 and 4.
        bagFrame = new Sprite(GameCanvas.loadImage("bagtitle"), 23, 15);
        goldIcon = GameCanvas.loadImage("gold");
    }

    /**
     * Applies the item's first two stats through game.restoreStat, skipping zero values, then uses
     * up one unit; confirm only calls it when the count is above zero.
     */
    public void consume(int i)
    {
        if(getStat(i, 0) != 0)
            game.restoreStat(0, getStat(i, 0));
        if(getStat(i, 1) != 0)
            game.restoreStat(1, getStat(i, 1));
        itemCounts[i]--;
    }

    // Item stats are packed byte-wise into the first two entries of the item's table row
    public int getStat(int i, int j)
    {
        // Example: a first entry of 0x050A03 gives 5 for stat 0, 10 for stat 1 and 3 for stat 2,
        // and stats 3 and 4 come from the second entry the same way. Stat 0 and stat 3 keep every
        // bit above bit 15, not only one byte, and any other j gives 0.
        switch(j)
        {
        case 0:
            return GameCanvas.dataTable.itemStats[i][0] >> 16;

        case 1:
            return (GameCanvas.dataTable.itemStats[i][0] & 0xff00) >> 8;

        case 2:
            return GameCanvas.dataTable.itemStats[i][0] & 0xff;

        case 3:
            return GameCanvas.dataTable.itemStats[i][1] >> 16;

        case 4:
            return (GameCanvas.dataTable.itemStats[i][1] & 0xff00) >> 8;
        }
        return 0;
    }

    /**
     * Replaces the bag with empty counts, clears all four slots to -1 and creates recipeCounts,
     * which no other method allocates.
     */
    public void reset()
    {
        itemCounts = null;
        itemCounts = new int[itemCapacity];
        equipped = (new int[] {
            -1, -1, -1, -1
        });
        recipeCounts = new int[14];
    }

    /**
     * True only when flag is set and at least j units of item i are held; with flag false the
     * count is not read.
     */
    public boolean hasCount(int i, int j, boolean flag)
    {
        if(flag)
            if(itemCounts[i] >= j)
                return true;
            else
                return false;
        else
            return false;
    }

    public boolean equip(int i)
    {
        // The slot is id / 5, so ids 0 to 4 go to slot 0 and ids 15 to 19 to slot 3; equipping id
        // 7 fills slot 1.
        int j = i / 5;
        if(equipped[j] == -1)
        {
            equipped[j] = i;
            itemCounts[i]--;
        } else
        {
            // An occupied slot returns its old item to the bag before the new one is taken out, so
            // no unit is lost in the swap.
            itemCounts[equipped[j]]++;
            equipped[j] = i;
            itemCounts[i]--;
        }
        // Stats are recomputed after every change to the slots.
        game.recalcStats();
        return true;
    }

    /**
     * i is a slot index, not an item id, and the slot must be occupied, as confirm checks first,
     * because an empty slot's -1 would be used as an array index.
     */
    public boolean unequip(int i)
    {
        itemCounts[equipped[i]]++;
        equipped[i] = -1;
        game.recalcStats();
        return true;
    }

    public void showCategory(int i)
    {
        // A shop list is a row of dataTable.sceneEvents, read as item ids; the selection restarts
        // at the top.
        currentList = GameCanvas.dataTable.sceneEvents[i];
        cursor = 0;
        scrollOffset = 0;
    }

    public void refreshList()
    {
        // Lists only the ids that are currently held.
        currentList = indexesWithCount(itemCounts, 0, itemCounts.length);
        cursor = 0;
        scrollOffset = 0;
    }

    /**
     * The buy screen lists every id in currentList with its held count (mode 2) and shows the full
     * price of the selected item.
     */
    public void paintBuyList(Graphics g)
    {
        paintItemList(g, 2, cursor, scrollOffset, currentList);
        if(cursor < currentList.length)
            paintItemDetail(g, currentList[cursor], GameCanvas.itemManager, 1);
        game.drawSoftKeys(g, 2, -1);
        bagFrame.drawAt(g, 42 + offsetX, 16 + offsetY, 5);
        paintGold(g, 110 + offsetX, 30 + offsetY);
    }

    public void paintSellList(Graphics g)
    {
        paintItemList(g, 0, cursor, scrollOffset, currentList);
        // The sell detail and sell soft key appear only when the selected item is held, and the
        // price shown is a quarter, matching what sell pays.
        if(cursor < currentList.length && itemCounts[currentList[cursor]] > 0)
        {
            paintItemDetail(g, currentList[cursor], GameCanvas.itemManager, 2);
            game.drawSoftKeys(g, 3, 4);
        } else
        {
            game.drawSoftKeys(g, -1, 4);
        }
        bagFrame.drawAt(g, 42 + offsetX, 16 + offsetY, 4);
        paintGold(g, 110 + offsetX, 30 + offsetY);
    }

    /**
     * With flag set, a highlight bar is drawn at visible row i, and when the list length k exceeds
     * pageSize a scroll bar is added with thumb height 90 / k placed at 90 / k times cursor j.
     * Example: k = 10 and j = 3 give a 9 pixel thumb 27 pixels down the track.
     */
    public void paintBackground(Graphics g, boolean flag, int i, int j, int k)
    {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x843c00);
        g.fillRect(0, 0, 128, 128);
        if(flag)
        {
            GameCanvas.fillBox(g, 0xd36917, 38 + offsetX, 33 + (i * 18 + offsetY), 100, 20);
            if(k > pageSize)
            {
                GameCanvas.fillBox(g, 0xd36917, 140 + offsetX, 20 + offsetY, 2, 90);
                g.setColor(0xbe9657);
                g.fillRect(140 + offsetX, (20 + offsetY) + (90 / k) * j, 2, 90 / k);
            }
        }
    }

    public void paintItemDetail(Graphics g, int i, InventoryMenu inventory, int j)
    {
        GameCanvas.fillBox(g, 0x7f4d21, 0, 95, 128, 33);
        GameCanvas.drawBox(g, 0, 0, 95, 127, 33);
        int k = 2;
        int l = 95;
        int i1 = 0;
        g.setColor(0xffffff);
        // Only non-zero stats are printed, one per 18 pixel line, so the number of lines varies by
        // item.
        for(int j1 = 0; j1 < 5; j1++)
            if(getStat(i, j1) != 0)
            {
                g.drawString((new StringBuffer(String.valueOf(GameCanvas.dataTable.attributeNames[j1])))
                    .append(":").append(getStat(i, j1)).toString(), k + 22, (l + 3) + 18 * i1, 0);
                i1++;
            }

        if(j > 0)
        {
            g.drawImage(goldIcon, 105, 97, 0);
            // j of 0 shows no price, 1 shows the full price and any larger j a quarter of it, by
            // the same integer division sell uses.
            game.drawNumber(g, j != 1 ? GameCanvas.dataTable.itemStats[i][2] / 4 : GameCanvas.dataTable.itemStats[i][2], k + 96, l + 20, 0);
        }
    }

    public void paintUseList(Graphics g)
    {
        paintItemList(g, 0, cursor, scrollOffset, currentList);
        // An empty list has no selected id, so nothing more is drawn.
        if(currentList.length == 0)
            return;
        if(cursor < currentList.length && itemCounts[currentList[cursor]] > 0)
            paintItemDetail(g, currentList[cursor], GameCanvas.itemManager, 0);
        // Ids below 32 get soft key 5 and all others soft key 7.
        if(currentList[cursor] < 32)
            game.drawSoftKeys(g, 5, -1);
        else
            game.drawSoftKeys(g, 7, -1);
    }

    /**
     * Mode i picks what is shown: 0 shows held items with counts, 1 shows held recipes with their
     * level, and 2 shows every listed item with its count. j is the cursor and k the first visible
     * row.
     */
    public void paintItemList(Graphics g, int i, int j, int k, int al[])
    {
        paintBackground(g, true, j - k, j, al.length);
        g.setClip(0, 0, 128, 128);
        g.setColor(0xffffff);
        // Rows run from k for at most pageSize entries: length 6 with k = 3 shows rows 3 to 5, and
        // length 10 with k = 2 shows rows 2 to 5.
        for(int i1 = k; i1 < (al.length - k < pageSize ? al.length : pageSize + k); i1++)
        {
            // Mode 0 skips ids with a zero count but still leaves their row position blank.
            if(i == 0 && itemCounts[al[i1]] > 0)
                g.drawString((new StringBuffer(String.valueOf(GameCanvas.dataTable.weaponsAndItems[al[i1]])))
                    .append("  ").append(itemCounts[al[i1]]).toString(), 40 + offsetX, ((i1 - k) * 18 + 35) + offsetY, 0);
            if(i == 1 && recipeCounts[al[i1]] > 0)
            {
                // Recipes whose level exceeds statsA[1] are drawn in a dim colour.
                if(game.statsA[1] < GameCanvas.dataTable.skillLevels[al[i1]])
                    g.setColor(0x29454a);
                else
                    g.setColor(0xffffff);
                g.drawString((new StringBuffer(String.valueOf(GameCanvas.dataTable.skillNames[al[i1]])))
                    .append(" ").append(GameCanvas.dataTable.skillLevels[al[i1]]).toString(), 40 + offsetX, ((i1 - k) * 18 + 35) + offsetY, 0);
            }
            if(i == 2)
                g.drawString((new StringBuffer(String.valueOf(GameCanvas.dataTable.weaponsAndItems[al[i1]])))
                    .append("  ").append(itemCounts[al[i1]]).toString(), 40 + offsetX, ((i1 - k) * 18 + 35) + offsetY, 0);
        }

    }

    /**
     * Moves the cursor one step without wrapping and shifts scrollOffset so the cursor stays in
     * view. Example: with pageSize 4, cursor 3 and offset 0, moving down makes the cursor 4 and
     * the offset 1.
     */
    public void scroll(int i)
    {
        if(i != -1 && i != 1)
            return;
        listSize = currentList.length;
        if(i == -1 && cursor > 0)
        {
            cursor--;
            if(cursor - scrollOffset < 0)
                scrollOffset--;
            System.out.println(scrollOffset);
        } else
        if(i == 1 && cursor < listSize - 1)
        {
            cursor++;
            if(cursor - scrollOffset >= pageSize)
                scrollOffset++;
            System.out.println(scrollOffset);
        }
    }

    public void paintGold(Graphics g, int i, int j)
    {
        g.setColor(0xffffff);
        // Anchor 40 is BOTTOM | RIGHT, so the label ends at (i, j), and the amount is drawn 13
        // pixels above that point.
        g.drawString("\u91d1\u94b1:", i, j, 40);
        game.drawNumber(g, GameCanvas.gold, i, j - 13, 0);
    }

    public void paint(Graphics g)
    {
        paintGold(g, 120 + offsetX, 15 + offsetY);
        switch(tab)
        {
        case 0:
            // Tab 0 lists the four slots with any equipped item's name and details the slot under
            // the cursor.
            paintBackground(g, true, cursor, 0, 4);
            g.setColor(0xffffff);
            for(int i = 0; i < tabNames.length; i++)
            {
                g.drawString(String.valueOf(tabNames[i]) + (equipped[i] >= 0 ? (new StringBuffer("\u3000")).append(GameCanvas.dataTable.weaponsAndItems[equipped[i]]).toString() : ""), 40 + offsetX, i * 18 + 35 + offsetY, 0);
                if(i == cursor && equipped[i] >= 0)
                    paintItemDetail(g, equipped[i], GameCanvas.itemManager, 0);
            }

            if(equipped[cursor] >= 0)
                game.drawSoftKeys(g, 6, -1);
            break;

        case 1:
            game.drawMessageBox(g);
            game.drawHud(g);
            paintBackground(g, false, 0, 0, 0);
            g.setColor(255, 255, 255);
            // Tab 1 prints statsA entries 0 over 2 and 1 over 3, then entries 4, 5 and 6.
            g.drawString((new StringBuffer("\u751f\u547d\uff1a")).append(game.statsA[0]).append("/").append(game.statsA[2]).toString(), 42 + offsetX, 30 + offsetY, 0);
            g.drawString((new StringBuffer("\u9b54\u6cd5\uff1a")).append(game.statsA[1]).append("/").append(game.statsA[3]).toString(), 42 + offsetX, 50 + offsetY, 0);
            g.drawString((new StringBuffer("\u7269\u653b\uff1a")).append(game.statsA[4]).toString(), 42 + offsetX, 70 + offsetY, 0);
            g.drawString((new StringBuffer("\u9b54\u653b\uff1a")).append(game.statsA[5]).toString(), 42 + offsetX, 90 + offsetY, 0);
            g.drawString((new StringBuffer("\u9632\u5fa1\uff1a")).append(game.statsA[6]).toString(), 42 + offsetX, 110 + offsetY, 0);
            break;

        case 2:
            game.drawMessageBox(g);
            game.drawHud(g);
            paintItemList(g, 1, cursor, scrollOffset, currentList);
            break;

        case 3:
            paintUseList(g);
            break;
        }
        // The tab strip draws bagFrame frames 0 to 3 spaced 25 pixels apart, with a rectangle
        // around the active tab.
        for(int j = 0; j < 4; j++)
            bagFrame.drawAt(g, 39 + offsetX + j * 25, 16 + offsetY, j);

        g.drawRect(39 + offsetX + tab * 25, 16 + offsetY, 22, 14);
    }

    public void confirm()
    {
        int i;
        switch(tab)
        {
        // Tab 0 empties the slot under the cursor through GameCanvas.itemManager.
        case 0:
            i = cursor;
            if(equipped[i] >= 0)
                GameCanvas.itemManager.unequip(i);
            break;

        case 3:
            i = cursor;
            if(currentList.length == 0)
                return;
            if(itemCounts[currentList[i]] > 0)
                if(currentList[i] < 20)
                    equip(currentList[i]);
                else
                    consume(currentList[i]);
            break;
        }
    }

    public void navigate(int i)
    {
        // A default of 1 makes the up/down step on tab 1 a no-op, since (cursor + i + 1) % 1 is 0.
        listSize = 1;
        if(i == -2 | i == 2)
        {
            // An i of plus or minus 2 moves one tab with wraparound: from tab 0, -2 gives (0 - 1 +
            // 4) % 4 = 3.
            tab = ((tab + i / 2) + 4) % 4;
            if(tab == 3)
                currentList = indexesWithCount(itemCounts, 0, itemCounts.length);
            else
            if(tab == 2)
                currentList = indexesWithCount(recipeCounts, 0, recipeCounts.length);
            cursor = 0;
            scrollOffset = 0;
            return;
        }
        if(tab != 3 && tab != 2)
        {
            switch(tab)
            {
            case 0:
                listSize = tabNames.length;
                break;
            }
            if(tab == 3 || listSize == 0 || tab == 2)
                return;
            // Tab 0 wraps the cursor across its four slots; tabs 2 and 3 use scroll instead, which
            // does not wrap.
            cursor = (cursor + i + listSize) % listSize;
        } else
        {
            scroll(i);
        }
    }

    /**
     * Counts the positive entries first to size the result, then fills it with their indexes in
     * ascending order: {0, 2, 0, 5} gives {1, 3}, and a range with no positive entries gives an
     * empty array.
     */
    public int[] indexesWithCount(int[] array, int fromInclusive, int toExclusive)
    {
        int count = 0;
        for(int index = fromInclusive; index < toExclusive; index++)
        {
            if(array[index] > 0)
                count++;
        }

        int[] result = new int[count];
        int pos = 0;
        for(int index = fromInclusive; index < toExclusive; index++)
        {
            if(array[index] > 0)
            {
                result[pos] = index;
                pos++;
            }
        }

        return result;
    }

    /**
     * Up and down move the shop cursor; keys outside the switch return false so the caller can
     * handle them.
     */
    public boolean handleShopKey(int keyState)
    {
        switch(keyState)
        {
        case GameCanvas._DOWN:
            scroll(1);
            return true;

        case GameCanvas._UP:
            scroll(-1);
            return true;

        case GameCanvas._LSK:
            if(GameCanvas.gameState == 4)
            {
                // In state 4, the left soft key buys one unit of the item under the cursor.
                buy(currentList[cursor], 1);
                return true;
            }
            if(GameCanvas.gameState == 6 && currentList.length > 0)
            {
                sell(currentList[cursor], 1);
                return true;
            }
            break;

        case GameCanvas._RSK:
            break;

        default:
            return false;
        }
        // The right soft key, and the left one in any other state, fall through to here and set
        // gameState to 0.
        GameCanvas.gameState = 0;
        return true;
    }

    /**
     * Left and right pass plus or minus 2 to change tab, and up and down pass plus or minus 1 to
     * move the cursor; the right soft key closes the bag by setting gameState to 0.
     */
    public boolean handleKey(int keyState)
    {
        switch(keyState)
        {
        case GameCanvas._UP:
            navigate(-1);
            return true;

        case GameCanvas._RIGHT:
            navigate(2);
            return true;

        case GameCanvas._DOWN:
            navigate(1);
            return true;

        case GameCanvas._LEFT:
            navigate(-2);
            return true;

        case GameCanvas._RSK:
            GameCanvas.gameState = 0;
            return true;

        case GameCanvas._LSK:
            confirm();
            return true;
        }
        return false;
    }

    public boolean buy(int i, int j)
    {
        // Gold is checked against price times j and only deducted once gain succeeds, so a refused
        // full stack costs nothing. Example: price 30, j = 1 and gold 100 leave 70.
        if(GameCanvas.dataTable.itemStats[i][2] * j <= GameCanvas.gold && gain(i, j))
        {
            GameCanvas.gold -= GameCanvas.dataTable.itemStats[i][2] * j;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Adds silently; gain does the same and also shows a hint naming the item and amount.
     */
    public boolean addItem(int i, int j)
    {
        if(isFull(i, j))
        {
            return false;
        } else
        {
            itemCounts[i] += j;
            return true;
        }
    }

    public boolean gain(int i, int j)
    {
        if(isFull(i, j))
        {
            return false;
        } else
        {
            itemCounts[i] += j;
            game.showHint((new StringBuffer("\u5f97\u5230")).append(GameCanvas.dataTable.weaponsAndItems[i]).append(j).append("\u4e2a").toString());
            return true;
        }
    }

    /**
     * Subtracts without a lower bound; sell checks the count first.
     */
    public void removeItem(int i, int j)
    {
        itemCounts[i] -= j;
    }

    public void sell(int i, int j)
    {
        if(itemCounts[i] < j)
        {
            return;
        } else
        {
            // Pays a quarter of price times j, rounded down: selling one unit at price 30 gives 7.
            GameCanvas.gold += (GameCanvas.dataTable.itemStats[i][2] * j) / 4;
            removeItem(i, j);
            return;
        }
    }

    public boolean isFull(int i, int j)
    {
        // Each id holds at most 999: holding 995 and adding 5 makes 1000, which is refused.
        if(itemCounts[i] + j > 999)
        {
            System.out.println("full");
            return true;
        } else
        {
            return false;
        }
    }
}
