/*
 * Draws one step of a route: a six-pixel bar whose upper and lower halves show the line colours
 * before and after the station, a station node on the midline, and a "Start at", "Change at" or
 * "Arrive at" label. A label too wide for its row scrolls every 50 ms while the item is selected,
 * driven by TickScheduler. Tapping the item, or pressing key 14 while it is selected, requests
 * live information for its line, sometimes only after a yes/no prompt answered in
 * onResult(boolean). readState stores the reply text. onResult(Object, SendResult) then shows
 * either an error dialog or an AnimatedScreen whose onShow adds that text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class StepItem extends UiComponent implements ResultHandler, ActionHandler, ConfirmListener, TickListener, KeyHandler, AnimatedScreenListener {
   /**
    * Evaluates to 22 pixels; the label starts to the right of the bar and the node and is clipped
    * there.
    */
   private static final int labelOffset = Math.max(20, 6) + 2;
   private TextFont font;
   private String label;
   /**
    * Integer.MAX_VALUE for either colour skips that half of the bar.
    */
   private int startColor = 16777215;
   private int endColor = 16777215;
   private boolean scrolling;
   private int scrollOffset;
   private int scrollRange;
   /**
    * -1 means the step has no line, so taps and key presses request nothing.
    */
   private int lineId = -1;
   /**
    * Reply text from readState; onShow uses it once and then sets it to null.
    */
   private String liveText = "";

   /**
    * kind 0, 1 and 2 pick the Start, Change and Arrive prefixes.
    */
   public StepItem(TextFont font, int kind, String station, int startColor, int endColor, int lineId) {
      this.font = font;
      if(0 == kind) {
         this.label = new StringBuffer().append("Start at ").append(station).toString();
      } else if(1 == kind) {
         this.label = new StringBuffer().append("Change at ").append(station).toString();
      } else if(2 == kind) {
         this.label = new StringBuffer().append("Arrive at ").append(station).toString();
      }

      this.startColor = startColor;
      this.endColor = endColor;
      this.lineId = lineId;
   }

   protected final boolean isInteractive() {
      return true;
   }

   protected final boolean acceptsFocus() {
      return false;
   }

   /**
    * Lays out only when the width changes; the height is one text line plus 20, leaving 10 px
    * above the text. Example: a 200 px label in a 176 px row gives 22 + 200 > 176, so it scrolls
    * with scrollRange 209, and the offset cycles from 0 to 208.
    */
   protected final void tick(int width) {
      if(width != this.bounds.width) {
         this.bounds.width = width;
         this.bounds.height = this.font.getLineHeight() + 20;
         int textWidth = this.font.stringWidth(this.label);
         this.scrolling = labelOffset + textWidth > width;
         this.scrollRange = textWidth + 10 - 1;
         if(this.scrolling) {
            // Ticks every 50 ms drive onTick; onRemoved unregisters them.
            TickScheduler.schedule(this, 50L);
         }

      }
   }

   protected final void onRemoved(UiComponent parent) {
      if(this.scrolling) {
         TickScheduler.remove(this);
      }

   }

   /**
    * Leaving the selection snaps the label back to offset 0; a repaint is requested only when the
    * offset actually changed.
    */
   public final void onTick() {
      int previousOffset = this.scrollOffset;
      if(this.isSelected()) {
         if(this.scrolling) {
            ++this.scrollOffset;
            this.scrollOffset %= this.scrollRange;
         }
      } else {
         this.scrollOffset = 0;
      }

      if(previousOffset != this.scrollOffset) {
         this.invalidate();
      }

   }

   /**
    * Paints only where the bounds meet the current clip, treating getRight and getBottom as
    * inclusive edges, hence the +1; the caller's clip is restored at the end.
    */
   public final void paint(Graphics graphics) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int left = this.bounds.x > clipX?this.bounds.x:clipX;
      int top = this.bounds.y > clipY?this.bounds.y:clipY;
      int right = 1 + this.bounds.getRight();
      int bottom = 1 + this.bounds.getBottom();
      int clipRight = clipX + clipWidth;
      int clipBottom = clipY + clipHeight;
      right = right < clipRight?right:clipRight;
      bottom = bottom < clipBottom?bottom:clipBottom;
      if(left < right && top < bottom) {
         int visibleWidth = right - left;
         int visibleHeight = bottom - top;
         graphics.setClip(left, top, visibleWidth, visibleHeight);
         int lineX = this.bounds.x + 7;
         int lineY = this.bounds.y;
         // The bar is 6 px wide at x+7, and its halves meet at the midline, where the station node
         // image is centred (anchor 3 is HCENTER|VCENTER).
         int halfHeight = this.bounds.height >> 1;
         if(Integer.MAX_VALUE != this.startColor) {
            graphics.setColor(this.startColor);
            graphics.fillRect(lineX, lineY, 6, halfHeight);
         }

         if(Integer.MAX_VALUE != this.endColor) {
            graphics.setColor(this.endColor);
            graphics.fillRect(lineX, lineY + halfHeight, 6, halfHeight);
         }

         graphics.drawImage(MapResources.getStationNode(), lineX + 3, lineY + halfHeight, 3);
         // Text is clipped from labelOffset onward, so a scrolled label never covers the bar.
         graphics.setClip(this.bounds.x + labelOffset, top, visibleWidth - labelOffset, visibleHeight);
         int textWidth = this.font.stringWidth(this.label);
         int textY = this.bounds.y + 10;
         int textX = this.bounds.x + labelOffset - this.scrollOffset;
         this.font.drawString(graphics, this.label, textX, textY, 20);
         // while scrolling, a second copy follows the first so the text wraps around
         if(this.scrolling && 0 < this.scrollOffset) {
            // The copy trails by textWidth + 10; at the last offset, 208 in the example above, the
            // copy sits 2 px right of where the label restarts at offset 0.
            this.font.drawString(graphics, this.label, textX + 10 + textWidth, textY, 20);
         }

         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   public final boolean handleEvent(GameInputCanvas input, int elapsed) {
      boolean handled;
      // The superclass sees the event first; the tap and key logic below runs only if it declines.
      if(handled = super.handleEvent(input, elapsed)) {
         return handled;
      } else {
         boolean tapped = false;
         DragTracker track = input.getDragSnapshot();
         if(track != null && track.isTap() && this.handlePointer(track)) {
            tapped = true;
         }

         // A tap on an unselected item selects it and also starts the request in the same call.
         if(!this.isSelected() && tapped) {
            this.setSelected(true);
         }

         if((this.isSelected() && input.consumeKeyPress(14) || tapped) && this.lineId != -1) {
            String query;
            // An empty route query means no line details exist, which is reported with the line's
            // name.
            if(!(query = TransitData.getRouteQuery(this.lineId)).equals("")) {
               // With prompting on, the request waits for the YesNoDialog, whose answer arrives in
               // onResult(boolean).
               if(AppSettings.isNetworkPrompt()) {
                  YesNoDialog prompt = new YesNoDialog(AppMidlet.getInstance().getText(104), this, MapResources.blackPlainFont, MapResources.whiteBoldFont, 300, AppMidlet.getInstance().getText(1), AppMidlet.getInstance().getText(2));
                  prompt.show();
               } else {
                  StringBuffer params = new StringBuffer();
                  LineInfoLoader.appendEncoded(params, query);
                  RequestSender bus;
                  (bus = TubeMapScreen.getEventDispatcher()).onAdded(this);
                  bus.onValueChanged(new StringBuffer().append(AppSettings.getLineDetailUrl()).append((Object)params).toString(), this);
               }
            } else {
               MessageDialog dialog = new MessageDialog(new StringBuffer().append("No line information available for ").append(RouteFinder.create().lineName((byte)this.lineId)).toString(), (byte)1, MapResources.blackPlainFont, MapResources.whiteBoldFont, this, 300);
               dialog.show();
            }
         }

         // Returns false even after starting a request.
         return false;
      }
   }

   /**
    * A non-null report means failure: reasons 1 to 4 add a detail sentence, and other reasons give
    * only the general message. On success the AnimatedScreen opens and onShow fills it.
    */
   public final void onResult(Object result, SendResult report) {
      TubeMapScreen.getEventDispatcher().onRemoved(this);
      // Holds the root component's lock while hiding the overlay and opening the dialog or screen.
      synchronized(UiComponent.getRoot()) {
         BusyOverlay.hide();
         if(null != report) {
            StringBuffer message = new StringBuffer();
            message.append("There was a network communications error during detailed line information retrieval.");
            switch(report.reason) {
            case 1:
               message.append(" A network connection was denied.");
               break;
            case 2:
               message.append(" A network connection could not be established.");
               break;
            case 3:
               message.append(" A technical error occurred during connection.");
               break;
            case 4:
               message.append(" A poor network connection caused a problem.");
            }

            MessageDialog dialog = new MessageDialog(message.toString(), 68, (byte)1, false, MapResources.blackPlainFont, MapResources.whiteBoldFont, this, 300);
            dialog.show();
         } else {
            AnimatedScreen screen = new AnimatedScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true, new PaintStyle(WidgetRenderer.getCloseButtonImage()), this, 300);
            screen.show();
         }

      }
   }

   /**
    * Shows the busy overlay, which onResult(Object, SendResult) hides when the reply arrives.
    */
   public final void onDismiss() {
      BusyOverlay.show();
   }

   public final void onReset() {
   }

   public final void onShow(AnimatedScreen screen, boolean shown) {
      if(shown) {
         // Items are added in this order: a heading with the line label, a gauge, then the reply
         // text.
         screen.append(new TextLabel(MapResources.getPlainFont(), new StringBuffer().append("Live information for ").append(TransitData.getRouteLabel(this.lineId)).toString()));
         screen.append(new GaugeItem(5));
         screen.append(new TextLabel(MapResources.getBlackPlainFont(), this.liveText));
         this.liveText = null;
      }

   }

   public final void onHide(AnimatedScreen screen, boolean hidden) {
   }

   /**
    * Replaces liveText with everything left in the stream.
    */
   public final synchronized void readState(DataInput input) {
      this.liveText = new String(readAll(input));
   }

   /**
    * The input must be a DataInputStream because of the cast. The stream is read to its end in 8
    * KB chunks and decoded with the platform default charset. On an IOException the exception's
    * text is returned instead and later shown in place of the reply.
    */
   private static String readAll(DataInput input) {
      DataInputStream stream = (DataInputStream)input;
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];

      try {
         int read;
         while(-1 != (read = stream.read(buffer))) {
            output.write(buffer, 0, read);
         }

         return new String(output.toByteArray());
      } catch (IOException e) {
         return e.toString();
      }
   }

   /**
    * A yes sends the same request as the direct path in handleEvent, but with the URL passed
    * through UrlBuilder.buildUrl; a no sends nothing.
    */
   public final void onResult(boolean confirmed) {
      if(confirmed) {
         RequestSender bus;
         (bus = TubeMapScreen.getEventDispatcher()).onAdded(this);
         StringBuffer params = new StringBuffer();
         LineInfoLoader.appendEncoded(params, TransitData.getRouteQuery(this.lineId));
         bus.onValueChanged(UrlBuilder.buildUrl(new StringBuffer().append(AppSettings.getLineDetailUrl()).append((Object)params).toString()), this);
      }
   }

   public final void onEvent(MessageDialog dialog, byte result) {
   }
}
