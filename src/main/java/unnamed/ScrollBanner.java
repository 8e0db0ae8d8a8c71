/*
 * A centred banner that shows an optional image with one line of text under it, which scrolls
 * sideways when it is wider than the allowed width. The constructor sets the width limit from the
 * shorter side of the main area and registers a 50 ms tick. Each onTick advances a pixel offset
 * and repaints. tick sizes the box and decides overflow, and paint clips to the box and draws the
 * text twice so the scroll wraps without a jump. Confirming or tapping it reports to the owning
 * menu, and removal cancels the tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBanner extends UiComponent implements TickListener {
   private int maxWidth;
   private int gap;
   private String title;
   private TextFont font;
   private String scrollText;
   private boolean overflow;
   private Image image = null;
   private int scrollOffset;
   private Menu owner;

   public ScrollBanner(Menu m) {
      owner = m;
      font = UiAssets.blackText;
      // Uses the shorter side minus 32. On a 240x320 area maxWidth is 208 and gap, the height used
      // when there is no image, is 34.
      if(WidgetRenderer.copyMainBounds().width < WidgetRenderer.copyMainBounds().height) {
         maxWidth = WidgetRenderer.copyMainBounds().width - 32;
      } else {
         maxWidth = WidgetRenderer.copyMainBounds().height - 32;
      }

      gap = maxWidth / 6;
      TickScheduler.schedule(this, 50L);
   }

   @Override
protected final void tick(int n) {
      int width = 0;
      int height = 0;
      int extraHeight = 0;
      if(image != null) {
         width = image.getWidth();
         height = image.getHeight();
      } else {
         width = maxWidth;
         height = gap;
      }

      // Example: an image 100 wide with text 150 wide gives width 150 and no overflow. Text 300
      // wide is clamped to 208 and sets overflow, which starts the scrolling in onTick.
      if(scrollText != null && !scrollText.equals("")) {
         extraHeight = font.getLineHeight();
         int textWidth = font.stringWidth(scrollText);
         overflow = textWidth > maxWidth;

         width = Math.min(maxWidth, Math.max(width, textWidth));
      } else {
         width = maxWidth;
      }

      bounds.width = width;
      bounds.height = height + extraHeight;
      // x is only set here, so paint depends on a tick having run first.
      bounds.x = (WidgetRenderer.copyMainBounds().width - width) / 2;
   }

   @Override
protected final synchronized void onRemoved(UiComponent up) {
      removeAllChildren();
      TickScheduler.remove(this);
   }

   @Override
public final void paint(Graphics g) {
      if(image != null) {
         int j = (WidgetRenderer.copyMainBounds().width - image.getWidth()) / 2;
         int k = bounds.y;
         g.drawImage(image, j, k, 20);
      }

      if(scrollText != null) {
         paintScrollText(g);
      }
   }

   private void paintScrollText(Graphics graphics) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // Intersects the clip with the box so scrolled text outside it is cut off; the caller's clip
      // is restored at the end.
      graphics.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
      int j = font.stringWidth(scrollText);
      int l = bounds.x + bounds.width - scrollOffset;
      int k = bounds.y + image.getHeight();
      // The second copy starts one text width plus a 10 px gap after the first, so the second
      // follows in as the first leaves on the left.
      if(overflow) {
         font.drawString(graphics, scrollText, l, k, 20);
         font.drawString(graphics, scrollText, l + 10 + j, k, 20);
      } else {
         int left = bounds.x + (bounds.width - j) / 2;
         font.drawString(graphics, scrollText, left, k, 20);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   @Override
protected final boolean isInteractive() {
      return true;
   }

   public final void setImage(Image image) {
      this.image = image;
   }

   public final void setTitle(String s) {
      title = s;
   }

   public final String getTitle() {
      return title;
   }

   /**
    * Setting the image or the text does not recompute bounds or overflow; only tick does.
    */
   public final void setScrollText(String text) {
      scrollText = text;
   }

   public final int getMaxWidth() {
      return maxWidth;
   }

   public final int getGap() {
      return gap;
   }

   public final void onTick() {
      int j = scrollOffset;
      if(overflow) {
         ++scrollOffset;
      } else {
         scrollOffset = 0;
      }

      int k = 0;
      if(scrollText != null && !scrollText.equals("")) {
         k = font.stringWidth(scrollText);
      }

      // The wrap subtracts exactly one text width plus the gap, so the second copy lands where the
      // first was. With width 208 and text 300, offset 518 puts the copies at x-310 and x. After
      // the wrap, offset 208 draws the first copy at x.
      if(scrollOffset >= bounds.width + k + 10) {
         scrollOffset -= k + 10;
      }

      // Repaints only when the offset changed, so a banner that does not overflow and sits at
      // offset 0 causes no redraws.
      if(j != scrollOffset) {
         invalidate();
      }

   }

   @Override
public final boolean handleEvent(GameInputCanvas keyinput, int elapsed) {
	boolean handled;
	if(handled = super.handleEvent(keyinput, elapsed)) {
         return handled;
      } else {
        Menu m = owner;
        DragTracker drag = keyinput.getDragSnapshot();
         boolean tapped = drag != null && drag.isTap() && handlePointer(drag);
         if(!isSelected() && tapped) {
            setSelected(true);
         }

         if(null == m) {
            return false;
         } else if((!isSelected() || !keyinput.consumeKeyPress(14)) && !tapped) {
            return false;
         } else {
            return m.onSelect(this);
         }
      }
   }
}
