/*
 * A scrolling map layer that marks stations. updateFlags moves anchor points to a station's map
 * coordinates, recentres the view on it, and keeps dirtyFlags bits that choose which blinking
 * marker paint draws: bit 0x1 at anchorA and bit 0x10 at anchorD. onTick swaps each shown marker
 * between a small and a large image once a second. loadRoutes replaces the route markers with one
 * frame animation per station id of an index, and paint shifts them by the scroll offset before
 * the base class draws them. onChangedWithValues lets an animation drive the scroll position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RouteLayer extends ScrollingMapView
  implements ChangeListener, StationMarkers
{
  /**
   * Bit 0x1 shows the cursor marker at anchorA, and bit 0x10 shows the found marker at anchorD.
   * Other bits are stored as callers pass them.
   */
  private byte dirtyFlags;
  private Point anchorA;
  private Point anchorB;
  private Point anchorC;
  private Point anchorD;
  private Point viewBounds;
  private long lastBlinkTime;
  private Image blueIcon;
  private Image orangeIcon;
  public Vector routeMarkers;
  public int pendingCount;

  public RouteLayer(TileCache cache, int width, int height, boolean allowScroll)
  {
    super(cache, 5, 10, allowScroll);
    this.dirtyFlags = 0;
    this.anchorA = new Point();
    this.anchorB = new Point();
    this.anchorC = new Point();
    this.anchorD = new Point();
    this.viewBounds = new Point();
    new Point();
    this.lastBlinkTime = 0L;
    this.blueIcon = UiAssets.getStationCursorSmall();
    this.orangeIcon = UiAssets.getStationFoundSmall();
    new Tween();
  }

  public final void setFlags(int lineIdx, byte flags, boolean on)
  {
    updateFlags(lineIdx, flags, on, false);
  }

  public final void setBounce(boolean bounce)
  {
    this.bounce = bounce;
  }

  public final void updateFlags(int stationId, byte flags, boolean on, boolean scrollToStation)
  {
    // -1 means no station. The position is left alone, and on is forced false, so nonzero flags
    // are cleared below.
    if (-1 == stationId)
    {
      on = false;
    }
    else
    {
      int moved = 0;
      int mapX = TransitNetwork.getStationMapX(stationId);
      int mapY = TransitNetwork.getStationMapY(stationId);

      if ((on) && (0 != (flags & 0x1)) && (on) && (0 != (flags & 0x10)) && (stationId == UserSettings.getStation()))
      {
        this.dirtyFlags &= 254;
      }

      if ((on) && (0 != (flags & 0x1)))
      {
        this.anchorA.setPosition(mapX, mapY);
        moved = 1;
      }

      if ((on) && (0 != (flags & 0x2)))
      {
        this.dirtyFlags &= 239;
        this.anchorB.setPosition(mapX, mapY);
        moved = 1;
      }

      if ((on) && (0 != (flags & 0x4)))
      {
        // Unlike the other anchors, setting anchorC does not mark the view as moved, so flag 0x4
        // alone never scrolls.
        this.dirtyFlags &= 239;
        this.anchorC.setPosition(mapX, mapY);
      }

      if ((on) && (0 != (flags & 0x10)))
      {
        this.dirtyFlags = (byte)(this.dirtyFlags & 0xFFFFFFFD & 0xFFFFFFFB);
        this.anchorD.setPosition(mapX, mapY);
        moved = 1;
      }

      if ((on) && (0 != (flags & 0x8)))
      {
        moved = 1;
      }

      // The view scrolls so the station sits at the centre of the main bounds, optionally shifted
      // by half the left bounds' height, and both coordinates are clamped to the map. Example:
      // station (400,300) with centre (120,160) gives posX 280 and posY 140 before clamping.
      if (moved != 0)
      {
        WidgetRenderer.copyMainBounds().getCenter(this.viewBounds);
        synchronized (this)
        {
          this.posY = (mapY - this.viewBounds.y + (scrollToStation ? WidgetRenderer.copyLeftBounds().height >> 1 : 0));
          this.posX = (mapX - this.viewBounds.x);
          this.posX = clampCoord(this.posX, this.bounds.width, this.width, true);
          this.posY = clampCoord(this.posY, this.bounds.height, this.height, false);
        }

      }

    }

    // Flags of 0 clear every bit, hiding both markers. Otherwise the bits are OR'd in when on, or
    // masked out when off. Example: dirtyFlags 0x11 with flags 0x10 off leaves 0x01.
    if (0 == flags)
    {
      this.dirtyFlags = flags;
    }
    else
    {
      if (on)
      {
        this.dirtyFlags = (byte)(this.dirtyFlags | flags);
      }
      else
      {
        this.dirtyFlags = (byte)(this.dirtyFlags & (flags ^ 0xFFFFFFFF));
      }
    }

    invalidate();
  }

  public final void onTick()
  {
    super.onTick();

    long currentMillis = System.currentTimeMillis();

    // Runs at most once per 1000 ms. Both shown markers swap image on the same beat.
    if (1000L <= currentMillis - this.lastBlinkTime)
    {
      Image smallImage;
      Image largeImage;
      if (0 != (this.dirtyFlags & 0x1))
      {
        smallImage = UiAssets.getStationCursorSmall();
        largeImage = UiAssets.getStationCursorLarge();

        blueIcon = (blueIcon == smallImage ? largeImage : smallImage);
      }

      if (0 != (this.dirtyFlags & 0x10))
      {
        smallImage = UiAssets.getStationFoundSmall();
        largeImage = UiAssets.getStationFoundLarge();

        orangeIcon = (orangeIcon == smallImage ? largeImage : smallImage);
      }

      this.lastBlinkTime = currentMillis;
      invalidate();
    }
  }

  public final void paint(Graphics graphics)
  {
    Graphics gfx = graphics;

    // Each marker keeps its map coordinates in position. Its screen bounds are recomputed from the
    // scroll offset on every paint, before super.paint draws the children.
    if ((routeMarkers != null) && (routeMarkers.size() > 0))
    {
      int i = routeMarkers.size();

      FrameAnimation currentMarker;
      for (int j = 0; j < i; j += 1)
      {
        currentMarker = (FrameAnimation)routeMarkers.elementAt(j);
        currentMarker.bounds.x = (currentMarker.position.x - posX);
        currentMarker.bounds.y = (currentMarker.position.y - posY);
      }
    }

    super.paint(gfx);

    // Drawn after super.paint, so the markers sit on top. Anchor 3 is HCENTER|VCENTER, centring
    // the icon on the station.
    if (0 != (dirtyFlags & 0x1))
    {
      gfx.drawImage(blueIcon, anchorA.x - posX, anchorA.y - posY, 3);
    }

    if (0 != (dirtyFlags & 0x10))
    {
      gfx.drawImage(orangeIcon, anchorD.x - posX, anchorD.y - posY, 3);
    }
  }

  public final void onChangedWithValues(AnimationListener source, int[] values)
  {
    synchronized (this)
    {
      // values[0] is the y offset and values[1] the x offset. The lock matches the one used when
      // updateFlags writes the position.
      this.posY = values[0];
      this.posX = values[1];
      invalidate();
    }
  }

  public final void onChanged(AnimationListener source)
  {
  }

  public final void loadRoutes(ItemGroupIndex index)
  {
    this.pendingCount = 0;

    // Old markers are unscheduled and removed from the layer before the list is emptied, so no
    // stale animation keeps ticking.
    if (this.routeMarkers != null)
    {
      int i = this.routeMarkers.size();
      FrameAnimation localFrameAnimation;
      for (int j = 0; j < i; j++)
      {
        localFrameAnimation = (FrameAnimation)this.routeMarkers.elementAt(j);
        if (TickScheduler.isScheduled(localFrameAnimation))
        {
          TickScheduler.remove(localFrameAnimation);
        }
        removeChild(localFrameAnimation);
      }
      this.routeMarkers.removeAllElements();
    }
    else
    {
      this.routeMarkers = new Vector();
    }

    Vector blueFrames = new Vector();
    // If an image fails to load, the trace is printed and the frames already loaded are kept; the
    // remaining images in that set are skipped.
    try
    {
      blueFrames.addElement(Image.createImage("/route-blue_01-1.png"));
      blueFrames.addElement(Image.createImage("/route-blue_03-1.png"));
      blueFrames.addElement(Image.createImage("/route-blue_02-1.png"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    Vector orangeFrames = new Vector();
    try
    {
      orangeFrames.addElement(Image.createImage("/route-orange_01.png"));
      orangeFrames.addElement(Image.createImage("/route-orange_03-1.png"));
      orangeFrames.addElement(Image.createImage("/route-orange_02-1.png"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    Vector localVector;
    int i = (localVector = index.uniqueIds).size();

    for (int j = 0; j < i; j++)
    {
      short localShort;
      // Stations where a group starts get the orange frames, and all others the blue ones.
      boolean bool = index.containsGroupStart(localShort = ((Short)localVector.elementAt(j)).shortValue());
      int k = TransitNetwork.getStationMapX(localShort);
      int m = TransitNetwork.getStationMapY(localShort);

      Point localPoint = new Point(k, m);
      FrameAnimation localFrameAnimation;
      if (bool)
      {
        localFrameAnimation = new FrameAnimation(orangeFrames, this, localPoint);
      }
      else
      {
        localFrameAnimation = new FrameAnimation(blueFrames, this, localPoint);
      }

      append(localFrameAnimation);
      routeMarkers.addElement(localFrameAnimation);
    }

    // Only the first marker is started, with the value 150.
    if ((routeMarkers != null) && (routeMarkers.size() > 0))
    {
      ((FrameAnimation)routeMarkers.elementAt(0)).start(150);
    }
  }
}
