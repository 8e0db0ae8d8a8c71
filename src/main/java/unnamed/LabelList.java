/*
 * A selectable text label that wraps its text to the component width and calls a validator with
 * its stored value when confirmed. setSize hands the width to tick, which refills the shared lines
 * vector and sets the height; paint then reads those lines. Because lines is only filled by tick,
 * a size must be set before the first paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LabelList extends UiComponent {
   private String label;
   private String value;
   private Vector lines;
   private TextFont font;
   private TextFont altFont;
   private int align;
   private InputValidator callback;

   public LabelList(TextFont font, TextFont altFont, String label, String value, int alignment, InputValidator callback) {
      this.font = font;
      this.altFont = altFont;
      this.label = label;
      this.value = value;
      // 17 has bit 1 set, so paint and drawLines take the centred branch; bit 8 would give right
      // alignment instead.
      align = 17;
      this.callback = callback;
   }

   @Override
protected final void tick(int width) {
	bounds.width = width;
      int h = 0;
      // The vector is created once and cleared on later layouts, so each resize reuses it.
      if(lines == null) {
         lines = new Vector();
      } else {
         lines.removeAllElements();
      }

      // wrapText fills lines with the wrapped pieces of label and returns their total height,
      // which becomes the component height.
      h = font.wrapText(label, lines, width);
      bounds.height = h;
   }

   @Override
public final boolean handleEvent(GameInputCanvas keyinput, int elapsed) {
	boolean handled;
      if(handled = super.handleEvent(keyinput, elapsed)) {
         return handled;
      } else {
    	  SharedInstance.getInstance();
    	  DragTracker drag = null;
         boolean tapped = drag != null && drag.isTap() && handlePointer(drag);
         if(!selected && tapped) {
            setSelected(true);
         }

         // Key 14 is only consumed while selected and with a callback present. The callback's
         // result is returned, so the callback decides whether the event counts as handled.
         if(null != callback && selected) {
            if(keyinput.consumeKeyPress(14)|| tapped) {
               return callback.accept(value);
            } else {
               return false;
            }
         } else {
               return false;
         }
      }
   }

   @Override
public final void paint(Graphics graphics) {
      // Selected text is drawn with font over a filled highlight; unselected text uses altFont
      // with an underline.
      TextFont f = selected?font:altFont;
      int j = 0;
      if(null != lines) {
         // j is the anchor x: the box centre for bit 1, the right edge for bit 8, or else the left
         // edge. Each line is then shifted by its own width to match.
         if(0 != (align & 1)) {
            j = bounds.x + (bounds.width >> 1);
         } else if(0 != (align & 8)) {
            j = bounds.getRight();
         } else {
            j = bounds.x;
         }
      }

	final int color = graphics.getColor();
      graphics.setColor(0, 0, 255);
	int textY = bounds.y;
      int lineHeight = f.getLineHeight();

      for(int l = 0; l < lines.size(); ++l) {
    	  int u = j;
         // Unselected lines step down before drawing, so each underline sits under its line. With
         // line height 10 and top y, underlines land at y+11, y+22 and so on.
         if(!selected) {textY += lineHeight + 1;}

         String s = (String)lines.elementAt(l);
         int textWidth = f.stringWidth(s);
         if(0 != (align & 1)) {
            u -= textWidth >> 1;
         } else if(0 != (align & 8)) {
            u -= textWidth;
         }

         // The fill is drawn before drawLines runs, so the glyphs end up on top of the highlight.
         if(selected) {
            graphics.fillRect(u, textY, textWidth, lineHeight);
            textY += lineHeight + 1;
         } else {
            graphics.drawLine(u, textY, u + textWidth, textY);
         }
      }

      // Restores the colour saved before the blue decoration so the text itself is not drawn in
      // blue.
      graphics.setColor(color);
      f.drawLines(graphics, lines, j, bounds.y, align);
   }

   @Override
protected final boolean isInteractive() {
      return true;
   }

   @Override
public final void setSize(int width, int height) {
      super.setSize(width, height);
      tick(width);
   }

   public final void paintBackground(Graphics graphics) {}
}
