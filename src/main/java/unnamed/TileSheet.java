/*
 * Draws fixed-size tiles cut from one sheet image, where tiles run left to right and wrap into
 * rows of columns tiles. drawTile narrows the clip to the target cell and draws the whole sheet
 * shifted so the wanted tile lands on that cell. drawTiled repeats one tile over a rectangle by
 * calling drawTile under a clip set to that rectangle. Both methods leave the caller's clip as
 * they found it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet {
    private Image sheet;
    public int tileWidth;
    public int tileHeight;
    public int tileCount;
    /**
     * Tiles per sheet row, found by integer division: a 100 wide sheet with 32 wide tiles has 3
     * columns, leaving the last 4 pixels unused.
     */
    private int columns;
    
    public TileSheet(Image image, int tileWidth, int tileHeight, int tileCount) {
        this.sheet = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileCount = tileCount;
        this.columns = image.getWidth() / tileWidth;
    }

    public final int getTileCount() {
        return this.tileCount;
    }

    public final int getTileHeight() {
        return this.tileHeight;
    }

    public final int getTileWidth() {
        return this.tileWidth;
    }

    public final void drawTile(Graphics g, int tileIndex, int x, int y) {
        // Indexes outside 0 to tileCount - 1 draw nothing.
        if (0 <= tileIndex && tileIndex < this.tileCount) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            
            // Intersects the cell with the current clip. If the result is empty, nothing is drawn
            // and the clip stays untouched.
            int drawX1 = x > clipX ? x : clipX;
            int drawY1 = y > clipY ? y : clipY;
            int drawX2 = x + this.tileWidth;
            int drawY2 = y + this.tileHeight;
            int screenX2 = clipX + clipWidth;
            int screenY2 = clipY + clipHeight;
            drawX2 = drawX2 < screenX2 ? drawX2 : screenX2;
            drawY2 = drawY2 < screenY2 ? drawY2 : screenY2;
            
            if (drawX1 < drawX2 && drawY1 < drawY2) {
                g.clipRect(drawX1, drawY1, drawX2 - drawX1, drawY2 - drawY1);
                
                // Finds the tile's position on the sheet: with 3 columns and 32 pixel tiles, index
                // 4 sits at 32, 32. The sheet is then drawn at x - 32, y - 32, so only that tile
                // shows through the clip.
                int sheetX = tileIndex % this.columns * this.tileWidth;
                int sheetY = tileIndex / this.columns * this.tileHeight;
                int screenX = x - sheetX;
                int screenY = y - sheetY;
                // Anchor 20 is TOP|LEFT, so the sheet's top-left corner goes at screenX, screenY.
                g.drawImage(this.sheet, screenX, screenY, 20);
                
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    public final void drawTiled(Graphics g, int tileIndex, int x, int y, int width, int height) {
        // A zero size returns at once. A negative size gives an empty intersection below and also
        // draws nothing.
        if (0 == width || 0 == height) {
            return;
        }
        
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        
        int drawX1 = x > clipX ? x : clipX;
        int drawY1 = y > clipY ? y : clipY;
        int drawX2 = x + width;
        int drawY2 = y + height;
        int screenX2 = clipX + clipWidth;
        int screenY2 = clipY + clipHeight;
        drawX2 = drawX2 < screenX2 ? drawX2 : screenX2;
        drawY2 = drawY2 < screenY2 ? drawY2 : screenY2;
        
        if (drawX1 < drawX2 && drawY1 < drawY2) {
            // Clips to the target rectangle, so cells that extend past its right or bottom edge
            // are cut off there. Each drawTile call then narrows the clip further to its own cell.
            g.clipRect(drawX1, drawY1, drawX2 - drawX1, drawY2 - drawY1);
            
            int columns;
            // A rectangle narrower than one tile still gets one column.
            if (width < this.tileWidth) {
                columns = 1;
            } else {
                columns = width / this.tileWidth;
                if (0 != columns % width) {
                    columns++;
                }
            }
            
            int rows;
            // A rectangle shorter than one tile still gets one row.
            if (height < this.tileHeight) {
                rows = 1;
            } else {
                rows = height / this.tileHeight;
                if (0 != rows % height) {
                    rows++;
                }
            }
            
            int startX = x;
            // Cells advance by the tile size from x, y. Each row restarts at startX, while y
            // itself is moved down one tile per row.
            for (int row = 0; row < rows; row++) {
                int currentX = startX;
                for (int col = 0; col < columns; col++) {
                    this.drawTile(g, tileIndex, currentX, y);
                    currentX += this.tileWidth;
                }
                y += this.tileHeight;
            }
            
            // Restores the caller's clip, which the clipRect above had narrowed.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
