/*
 * Shows a pannable map built from tiles held in a TileCache, with posX and posY as the scroll
 * position and velX and velY as movement per step. handleEvent turns held keys and pointer drags
 * into velocity or direct moves. onTick, scheduled with period 20 while the view is visible,
 * decays and caps that velocity and moves the view. applyVelocity clamps the position through the
 * cache's tileOffset and can bounce off the edges. paint works out which tiles are in view, evicts
 * cached tiles outside it while the cache is over its limit, draws the loaded tiles and queues the
 * rest on the cache's worker thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingMapView extends UiComponent implements TickListener {
    private TileCache map;
    public int posX;
    public int posY;
    private int velX;
    private int velY;
    private boolean dragging;
    private int dragStartX;
    private int dragStartY;
    /**
     * Counts down from 5. Velocity decays by one step only on the tick that finds the counter at
     * 0, which is every sixth tick.
     */
    private int tickCounter;
    /**
     * height and width are the map's size in tiles, not the view's; paint uses width as the tile
     * row length. The constructor takes height before width.
     */
    protected int height;
    protected int width;
    /**
     * When set, hitting the clamp reverses and halves the velocity instead of keeping it.
     */
    public boolean bounce;
    
    public ScrollingMapView(TileCache map, int height, int width, boolean enableBounce) {
        this.map = map;
        this.height = height;
        this.width = width;
        this.bounce = enableBounce;
        this.tickCounter = 5;
        TickScheduler.schedule(this, 20L);
    }

    public final void setVisible(boolean visible) {
        // The scheduler is touched only on a real change of visibility, so repeated
        // setVisible(true) calls do not schedule again.
        if (visible != this.isVisible()) {
            if (visible) {
                TickScheduler.schedule(this, 20L);
            } else {
                TickScheduler.remove(this);
            }
        }
        super.setVisible(visible);
    }
    
    public final boolean isInteractive() {
        return true;
    }

    /**
     * Returns true only when a key changed the velocity; drag handling does not affect the result.
     */
    public final boolean handleEvent(GameInputCanvas keys, int kastate) {
        boolean handled = false;
        
        // Handle keyboard input
        if (keys.isKeyDown(17)) {
            this.velX--;
            handled = true;
        }
        if (keys.isKeyDown(18)) {
            this.velX++;
            handled = true;
        }
        if (keys.isKeyDown(15)) {
            this.velY--;
            handled = true;
        }
        if (keys.isKeyDown(16)) {
            this.velY++;
            handled = true;
        }

        // Handle touch input
        DragTracker drag = keys.getDragSnapshot();
        if (null != drag && this.handlePointer(drag)) {
            // A new drag takes its reference point from the snapshot's start point. During the
            // drag the reference then follows the last point.
            if (this.dragging == false) {
                this.dragStartX = drag.startX;
                this.dragStartY = drag.startY;
            }
            this.dragging = drag.started;
            if (this.dragging) {
                // While dragging, the view moves directly by the finger's travel since the last
                // call: a start of 100 and a last point of 110 give velX -10, so posX drops by 10.
                // This move is not capped at 8, and the velocity is zeroed afterwards so onTick
                // adds no drift.
                this.velX = this.dragStartX - drag.lastX;
                this.velY = this.dragStartY - drag.lastY;
                if (this.velX != 0 || this.velY != 0) {
                    this.applyVelocity();
                    this.invalidate();
                }
                this.velX = 0;
                this.velY = 0;
                this.dragStartX = drag.lastX;
                this.dragStartY = drag.lastY;
            } else {
                // On release, the drag's velocity, negated, becomes a fling that onTick caps and
                // decays.
                this.velX = -drag.velocityX;
                this.velY = -drag.velocityY;
            }
        }
        return handled;
    }

    public void onTick() {
        // Decays toward zero by one step per axis. With velX at 8 and no input, the view stops
        // after 48 ticks.
        if (0 == this.tickCounter--) {
            if (this.velX < 0) {
                this.velX++;
            } else if (this.velX > 0) {
                this.velX--;
            }
            if (this.velY < 0) {
                this.velY++;
            } else if(this.velY > 0) {
                this.velY--;
            }
            this.tickCounter = 5;
        }
        // Clamps to plus or minus 8 before moving, which also limits key input and flings.
        if (this.velX < -8) {
            this.velX = -8;
        } else if(8 < this.velX) {
            this.velX = 8;
        }
        if (this.velY < -8) {
            this.velY = -8;
        } else if(8 < this.velY) {
            this.velY = 8;
        }

        // Moves even at zero velocity, so the clamp is applied again then. A redraw is requested
        // only while the view is moving.
        this.applyVelocity();
        if (0 != this.velX || 0 != this.velY) {
            this.invalidate();
        }
    }

    protected final int clampCoord(int ord, int size, int mapSize, boolean isX) {
        return this.map.tileOffset(ord, size, mapSize, isX);
    }

    private void applyVelocity() {
        this.posX += this.velX;
        this.posY += this.velY;
        // The prev values hold the unclamped position, so a difference below means the clamp hit
        // an edge.
        int prevX = this.posX;
        int prevY = this.posY;
        this.posX = this.clampCoord(this.posX, this.bounds.width, this.width, true);
        this.posY = this.clampCoord(this.posY, this.bounds.height, this.height, false);
        
        if (this.bounce) {
            if (prevX != this.posX) {
                // With bounce, a velocity of 7 becomes -3 through integer halving, so each edge
                // hit loses at least half the speed.
                this.velX = -this.velX / 2;
            }
            if (prevY != this.posY) {
                this.velY = -this.velY / 2;
            }
        }
    }

    public void paint(Graphics g) {
        this.invalidate();
        TileCache map = this.map;
        int viewX = this.bounds.x;
        int viewY = this.bounds.y;
        int viewWidth = this.bounds.width;
        int viewHeight = this.bounds.height;
        int mapWidth = this.width;
        int mapHeight = this.height;
        // Runs before the in-view marks are set in loadedFlags below; the eviction pass then reads
        // those marks.
        map.resetLoaded();

        // Clear the view area to white
        int color = g.getColor();
        // 16777215 is white (0xFFFFFF), and the caller's color is restored right after the fill.
        g.setColor(16777215);
        g.fillRect(viewX, viewY, viewWidth, viewHeight);
        g.setColor(color);

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The caller's clip is saved so it can be restored at the end, and drawing is confined to
        // the view.
        g.setClip(viewX, viewY, viewWidth, viewHeight);

        // Two extra columns and rows cover tiles cut at both edges. For example, a 240 wide view
        // with 64 wide tiles gives 5 columns.
        int cols = 2 + viewWidth / map.tileWidth;
        int rows = 2 + viewHeight / map.tileHeight;
        // Uses the same tileOffset clamp as the scroll position. startX and tileY then place the
        // first tile partly left of and above the view by the remainder.
        int offsetX = map.tileOffset(this.posX, viewWidth, mapWidth, true);
        int offsetY = map.tileOffset(this.posY, viewHeight, mapHeight, false);
        int startX = viewX - offsetX % map.tileWidth;
        int tileY = viewY - offsetY % map.tileHeight;
        int firstRow = offsetY / map.tileHeight;
        int firstCol = offsetX / map.tileWidth;
        // index walks the map in row-major order, and after each row rowSkip brings it back to
        // firstCol on the next row. With mapWidth 10, cols 5, firstRow 2 and firstCol 3, the first
        // row covers indices 23 to 27, and the next row starts at 28 + 5 = 33.
        int index = mapWidth * firstRow + firstCol;
        int limit = mapWidth * mapHeight;
        int rowSkip = mapWidth - cols;
        // limit is the smaller of the map's tile grid and the cache's tile count, so each index
        // used stays within both.
        if (map.tileCount < limit) {
            limit = map.tileCount;
        }

        // Mark the tiles that fall inside the view; a column past the map's last would wrap into
        // the next row
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (0 <= index && index < limit && firstCol + col < mapWidth) {
                    map.loadedFlags[index] = 1;
                }
                index++;
            }
            index += rowSkip;
        }

        // Drop loaded tiles that are out of view while over the cache limit
        int loaded = map.countLoaded();
        for (int i = 0; i < map.tileCount; i++) {
            if (map.isLoaded(i)) {
                // Only tiles not marked as in view are dropped, and only while the loaded count
                // exceeds loadLimit. Each change is made under the tiles lock, matching the locked
                // read in the draw pass.
                if (map.loadedFlags[i] != 1 && loaded > map.loadLimit) {
                    synchronized (map.tiles) {
                        if (null != map.tiles[i]) {
                            map.tiles[i] = null;
                            System.gc();
                        }
                    }
                    loaded--;
                }
            }
        }

        // Draw loaded tiles, queue the missing ones for loading
        index = mapWidth * firstRow + firstCol;
        for (int row = 0; row < rows; row++) {
            int tileX = startX;
            for (int col = 0; col < cols; col++) {
                if (0 <= index && index < limit && firstCol + col < mapWidth) {
                    if (map.isLoaded(index)) {
                        if (0 <= index && index < map.tileCount) {
                            int tileClipX = g.getClipX();
                            int tileClipY = g.getClipY();
                            int tileClipWidth = g.getClipWidth();
                            int tileClipHeight = g.getClipHeight();
                            // Intersects the tile rectangle with the current clip. A tile fully
                            // outside the clip is skipped, and the clip is restored after each
                            // draw.
                            int left = tileX > tileClipX ? tileX : tileClipX;
                            int top = tileY > tileClipY ? tileY : tileClipY;
                            int tileRight = tileX + map.tileWidth;
                            int tileBottom = tileY + map.tileHeight;
                            int clipRight = tileClipX + tileClipWidth;
                            int clipBottom = tileClipY + tileClipHeight;
                            int right = tileRight < clipRight ? tileRight : clipRight;
                            int bottom = tileBottom < clipBottom ? tileBottom : clipBottom;
                            if (left < right && top < bottom) {
                                g.setClip(left, top, right - left, bottom - top);
                                Image image;
                                synchronized (map.tiles) {
                                    image = map.tiles[index];
                                }
                                // Anchor 20 is TOP|LEFT, so the image's top-left corner goes at
                                // tileX, tileY.
                                g.drawImage(image, tileX, tileY, 20);
                                g.setClip(tileClipX, tileClipY, tileClipWidth, tileClipHeight);
                            }
                        }
                    } else {
                        // The loader thread is created on the first missing tile and then kept on
                        // the cache for later paints.
                        if (null == map.worker) {
                            map.worker = new TaskQueueThread();
                            map.worker.start();
                        }
                        // Tiles whose isReady is true are not queued. For a queued tile, its
                        // readyFlags entry is set to 1 under that array's lock before the load
                        // task is enqueued.
                        if (!map.isReady(index)) {
                            synchronized (map.readyFlags) {
                                map.readyFlags[index] = 1;
                            }
                            map.worker.enqueue(new ImageLoadTask(map.baseName, index, map));
                        }
                    }
                }
                index++;
                tileX += map.tileWidth;
            }
            index += rowSkip;
            tileY += map.tileHeight;
        }
        // Restores the caller's clip before super.paint draws the children.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        super.paint(g);
    }

    protected final void onRemoved(UiComponent parent) {
        // Stops ticking once the view is detached.
        TickScheduler.remove(this);
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
        // Bounds are updated here as well and a redraw is requested, because applyVelocity and
        // paint read the view size from bounds.
        this.bounds.width = w;
        this.bounds.height = h;
        this.invalidate();
    }
}
