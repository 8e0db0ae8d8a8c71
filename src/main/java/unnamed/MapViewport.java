/*
 * Scrollable tile-map view that pans by keys, drag and fling, and draws only the tiles under its
 * bounds from a shared TileCache. handleEvent turns input into velocities. onTick, run by
 * TickScheduler, decays and caps those velocities and calls applyVelocity, which moves the scroll
 * position and clamps it. paint marks the tile indices in view and evicts unseen loaded tiles past
 * the cache budget. It then draws the loaded tiles and queues background loads for the rest, so a
 * missing tile appears on a later repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapViewport extends UiComponent implements TickListener {
    /**
     * Scroll speed added to the position on each tick; onTick keeps it within -8..8.
     */
    private int velX;
    private int velY;
    /**
     * Countdown for friction: onTick moves each velocity one step toward zero every sixth call.
     */
    private int tick;
    public int posY;
    /**
     * Scroll offset, clamped by tileOffset after every move.
     */
    public int posX;
    /**
     * Map size. Both values bound the scroll range through tileOffset. paint also uses them as
     * tile counts: width is the row length of the row-major tile index, and width times height is
     * the grid size.
     */
    protected int height;
    protected int width;
    private TileCache tiles;
    /**
     * When set, hitting a scroll limit reverses the velocity at half strength.
     */
    public boolean bounce;
    /**
     * True while a pointer drag is in progress, so the drag's start point is picked up only once.
     */
    private boolean dragging;
    private int lastTouchX;
    private int lastTouchY;

    /**
     * Ticking starts here; setVisible(false) and onRemoved stop it.
     */
    public MapViewport(TileCache tileSet, int height, int width, boolean scrollFlag) {
        tiles = tileSet;
        this.height = height;
        this.width = width;
        bounce = scrollFlag;
        tick = 5;
        TickScheduler.schedule(this, 20L);
    }

    public final void setVisible(boolean flag) {
        // Only a real change reschedules, so repeated calls with the same value don't register or
        // remove the view again.
        if (flag != isVisible()) {
            if (flag) {
                TickScheduler.schedule(this, 20L);
            } else {
                TickScheduler.remove(this);
            }
        }
        super.setVisible(flag);
    }

    public final boolean isInteractive() {
        return true;
    }

    public final boolean handleEvent(GameInputCanvas e, int extraFlags) {
        boolean flag = false;

        // Each held key adds one unit of velocity per event, and onTick caps the total at 8. The
        // return value reports key input only, not pointer handling.
        if (e.isKeyDown(17)) {
            velX--;
            flag = true;
        }
        if (e.isKeyDown(18)) {
            velX++;
            flag = true;
        }
        if (e.isKeyDown(15)) {
            velY--;
            flag = true;
        }
        if (e.isKeyDown(16)) {
            velY++;
            flag = true;
        }
        DragTracker pointerTracker = e.getDragSnapshot();
        if (null != pointerTracker && handlePointer(pointerTracker)) {
            // On the first event of a drag, the tracker's start point seeds the previous-touch
            // position.
            if (!dragging) {
                lastTouchX = pointerTracker.startX;
                lastTouchY = pointerTracker.startY;
            }
            dragging = pointerTracker.started;
            if (dragging) {
                // While dragging, the view pans directly by the inverted pointer delta. For
                // example, a pointer moving from x=100 to 90 gives velX 10 and scrolls right by
                // 10. Velocity is then zeroed so the tick loop adds no extra motion.
                velX = lastTouchX - pointerTracker.lastX;
                velY = lastTouchY - pointerTracker.lastY;
                if (velX != 0 || velY != 0) {
                    applyVelocity();
                    invalidate();
                }
                velX = 0;
                velY = 0;
                lastTouchX = pointerTracker.lastX;
                lastTouchY = pointerTracker.lastY;
            } else {
                // On release, the tracker's velocity, negated, becomes the fling speed that onTick
                // then decays.
                velX = -pointerTracker.velocityX;
                velY = -pointerTracker.velocityY;
            }
        }
        return flag;
    }

    public void onTick() {
        // tick is compared before it is decremented and is reset to 5, so the test passes once
        // every six calls (5,4,3,2,1,0).
        if (0 == tick--) {
            if (velX < 0) {
                velX++;
            } else if (velX > 0) {
                velX--;
            }
            if (velY < 0) {
                velY++;
            } else if (velY > 0) {
                velY--;
            }
            tick = 5;
        }
        // Capping after the decay also bounds velocity built up by held keys.
        if (velX < -8) {
            velX = -8;
        } else if (8 < velX) {
            velX = 8;
        }
        if (velY < -8) {
            velY = -8;
        } else if (8 < velY) {
            velY = 8;
        }
        applyVelocity();
        // Repaint only while moving; applyVelocity runs regardless, so clamping still applies.
        if (0 != velX || 0 != velY) {
            invalidate();
        }
    }

    protected final int clampToRange(int value, int size, int maxValue, boolean centerIfSmaller) {
        return tiles.tileOffset(value, size, maxValue, centerIfSmaller);
    }

    private void applyVelocity() {
        posX += velX;
        posY += velY;
        // Unclamped positions, compared after clamping to detect hitting an edge.
        int i = posX;
        int j = posY;
        posX = clampToRange(posX, bounds.width, width, true);
        posY = clampToRange(posY, bounds.height, height, false);
        if (bounce) {
            if (i != posX) {
                // Integer halving truncates toward zero, so bounces die out: velX 7 becomes -3,
                // and 1 becomes 0.
                velX = -velX / 2;
            }
            if (j != posY) {
                velY = -velY / 2;
            }
        }
    }

    public void paint(Graphics g) {
        Graphics graphics = g;
        TileCache tiles = this.tiles;
        int areaX = bounds.x;
        int areaY = bounds.y;
        int areaWidth = bounds.width;
        int areaHeight = bounds.height;
        int scrollX = posX;
        int scrollY = posY;
        int mapWidth = width;
        int mapHeight = height;
        int limitY = mapHeight;
        int limitX = mapWidth;
        int viewY = scrollY;
        int viewX = scrollX;
        int viewHeight = areaHeight;
        int viewWidth = areaWidth;
        int viewTop = areaY;
        int viewLeft = areaX;
        // Called before the first pass sets loadedFlags entries to 1 for the tiles in view.
        tiles.resetLoaded();
        int color = graphics.getColor();
        graphics.setColor(0xffffff);
        // The white background shows wherever a tile is not loaded or lies beyond the map.
        graphics.fillRect(viewLeft, viewTop, viewWidth, viewHeight);
        graphics.setColor(color);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clip to the viewport; the caller's clip is saved above and restored at the end.
        graphics.setClip(viewLeft, viewTop, viewWidth, viewHeight);
        // Two extra tiles cover partial tiles at both edges. For example, a 100-pixel view with
        // 32-pixel tiles spans 3 + 2 = 5 columns.
        int tileColumns = 2 + viewWidth / tiles.tileWidth;
        int tileRows = 2 + viewHeight / tiles.tileHeight;
        int originX = tiles.tileOffset(viewX, viewWidth, limitX, true);
        int originY = tiles.tileOffset(viewY, viewHeight, limitY, false);
        // Drawing starts left of the view by the origin's offset within its tile. For example,
        // originX 70 with 32-pixel tiles gives firstColumn 2 and a first tile at viewLeft - 6.
        int tileX = viewLeft - originX % tiles.tileWidth;
        int tileY = viewTop - originY % tiles.tileHeight;
        int baseTileX = tileX;
        int firstRow = originY / tiles.tileHeight;
        int firstColumn = originX / tiles.tileWidth;
        // Row-major index of the top-left visible tile.
        int mapTileIndex = limitX * firstRow + firstColumn;
        int totalTiles = limitX * limitY;
        // Added after each row's columns to land on the first visible column of the next row.
        int rowSkip = limitX - tileColumns;
        // Keeps indices below the number of tiles the cache holds.
        if (tiles.tileCount < totalTiles) {
            totalTiles = tiles.tileCount;
        }
        for (int row = 0; row < tileRows; row++) {
            for (int column = 0; column < tileColumns; column++) {
                // Negative or past-end indices, and columns past the map's last, are skipped
                // rather than wrapped into the next row.
                if (0 <= mapTileIndex && mapTileIndex < totalTiles && firstColumn + column < limitX) {
                    int pendingIndex = mapTileIndex;
                    TileCache pendingCache = tiles;
                    pendingCache.loadedFlags[pendingIndex] = 1;
                }
                mapTileIndex++;
            }
            mapTileIndex += rowSkip;
        }
        // Drop loaded tiles that are out of view while more than the budget are loaded.
        int loadedCount = tiles.countLoaded();
        // The scan runs in index order, so lower-indexed unseen tiles are dropped first until the
        // count falls to loadLimit.
        for (int tileIndex = 0; tileIndex < tiles.tileCount; tileIndex++) {

            if (!(tiles.isLoaded(tileIndex) && tiles.loadedFlags[tileIndex] != 1)) {

                continue;
            }
            if (loadedCount > tiles.loadLimit) {
                int evictIndex = tileIndex;
                TileCache evictCache = tiles;
                // The same lock on the tile array is taken when reading an image to draw.
                synchronized (evictCache.tiles) {
                    if (null != evictCache.tiles[evictIndex]) {
                        evictCache.tiles[evictIndex] = null;
                        // Request collection at once to free the dropped image's memory.
                        System.gc();
                    }
                }
                loadedCount--;
            }
        }

        // Restart at the top-left tile for the draw pass.
        mapTileIndex = limitX * firstRow + firstColumn;
        for (int rowIndex = 0; rowIndex < tileRows; rowIndex++) {
            int currentTileX = baseTileX;
            for (int colIndex = 0; colIndex < tileColumns; colIndex++) {
                if (0 <= mapTileIndex && mapTileIndex < totalTiles && firstColumn + colIndex < limitX) {
                    if (tiles.isLoaded(mapTileIndex)) {
                        int currentTileY = tileY;
                        int paintX = currentTileX;
                        int nextTileIndex = mapTileIndex;
                        TileCache cache = tiles;
                        if (0 <= nextTileIndex && nextTileIndex < cache.tileCount) {
                            int graphicsClipX = graphics.getClipX();
                            int graphicsClipY = graphics.getClipY();
                            int graphicsClipWidth = graphics.getClipWidth();
                            int graphicsClipHeight = graphics.getClipHeight();
                            // Intersect the tile's rectangle with the current clip; an empty
                            // intersection draws nothing.
                            int clipLeft = paintX > graphicsClipX ? paintX : graphicsClipX;
                            int clipTop = currentTileY > graphicsClipY ? currentTileY : graphicsClipY;
                            int clipRight = paintX + cache.tileWidth;
                            int clipBottom = currentTileY + cache.tileHeight;
                            int graphicsRight = graphicsClipX + graphicsClipWidth;
                            int graphicsBottom = graphicsClipY + graphicsClipHeight;
                            int clipRightMax = clipRight < graphicsRight ? clipRight : graphicsRight;
                            int clipBottomMax = clipBottom < graphicsBottom ? clipBottom : graphicsBottom;
                            if (clipLeft < clipRightMax && clipTop < clipBottomMax) {
                                graphics.setClip(clipLeft, clipTop, clipRightMax - clipLeft, clipBottomMax - clipTop);
                                Image mapImage;
                                synchronized (cache.tiles) {
                                    mapImage = cache.tiles[nextTileIndex];
                                }
                                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                                graphics.drawImage(mapImage, paintX, currentTileY, 20);
                                // Restore the viewport clip for the next tile.
                                graphics.setClip(graphicsClipX, graphicsClipY, graphicsClipWidth, graphicsClipHeight);
                            }
                        }
                    } else {
                        int codeIndex = mapTileIndex;
                        TileCache cache = tiles;
                        // The load worker is created on first need and shared through the cache.
                        if (null == cache.worker) {
                            cache.worker = new TaskQueueThread();
                            cache.worker.start();
                        }
                        // The readyFlags entry is set under that array's lock before the load task
                        // is queued.
                        if (!cache.isReady(codeIndex)) {
                            synchronized (cache.readyFlags) {
                                cache.readyFlags[codeIndex] = 1;
                            }
                            cache.worker.enqueue(new ImageLoadTask(cache.baseName, codeIndex, cache));
                        }
                    }
                }
                mapTileIndex++;
                currentTileX += tiles.tileWidth;
            }
            mapTileIndex += rowSkip;
            tileY += tiles.tileHeight;
        }
        // Restore the caller's clip.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected final void onRemoved(UiComponent parent) {
        // Stop ticking once removed from the parent.
        TickScheduler.remove(this);
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
        bounds.width = w;
        bounds.height = h;
        invalidate();
    }
}
