package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LineInfoLoader implements ItemListener, ResultHandler, ActionHandler, ConfirmListener, DataWritable, KeyHandler, AnimatedScreenListener
{

   private byte state = 0;
   private MarqueeItem[] items;
   private String[] urls = new String[TransitData.getRouteCount()];
   private String lineText;
   private UiComponent display;
   private AnimatedScreen screen;
   private Command closeButton;
   private String pendingUrl;

   public LineInfoLoader(TubeMapScreen mapScreen, UiComponent display)
   {
      this.items = new MarqueeItem[TransitData.getRouteCount()];
      this.display = display;
      this.buildItems();
      this.state = 1;
      RequestSender bus = TubeMapScreen.getEventDispatcher();
      bus.onAdded(this);
      bus.onValueChanged(UrlBuilder.buildUrl((new StringBuffer(AppSettings.getLineStatusUrl())).append("?ad=n").toString()), this);
   }

   public final void onItemSelected(MarqueeItem label)
   {
      if(3 == this.state)
      {
         if(AppSettings.isNetworkPrompt())
         {
            this.pendingUrl = UrlBuilder.buildUrl(this.urls[label.width]);
            YesNoDialog prompt = new YesNoDialog(AppMidlet.getInstance().getText(104), this, MapResources.blackPlainFont, MapResources.whiteBoldFont, 300, AppMidlet.getInstance().getText(1), AppMidlet.getInstance().getText(2));
            prompt.show();
         }
         else
         {
            this.state = 4;
            RequestSender bus = TubeMapScreen.getEventDispatcher();
            bus.onAdded(this);
            bus.onValueChanged(UrlBuilder.buildUrl(this.urls[label.width]), this);
         }

      }
   }

   public final void onItemDeselected(MarqueeItem label)
   {
      this.state = 7;
      label.itemListener = null;
   }

   public final void onDismiss()
   {
      BusyOverlay.show();
   }

   public final void onResult(Object body, SendResult report)
   {
      TubeMapScreen.getEventDispatcher().onRemoved(this);
      if(!AppSettings.isRegistered())
      {
         AppSettings.markRegistered(true);
      }

      BusyOverlay.hide();
      if(null != report)
      {
         StringBuffer message;
         (message = new StringBuffer()).append("There was a network communications error during detailed line information retrieval.");
         switch(report.reason)
         {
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
            break;
         default:
            break;
         }

         (new MessageDialog(message.toString(), 68, (byte)1, false, MapResources.blackPlainFont, MapResources.whiteBoldFont, this, 300)).show();
         return;
      }

      if(5 == this.state)
      {
         this.closeButton = new PaintStyle(WidgetRenderer.getCloseButtonImage());
         this.screen = new AnimatedScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true, this.closeButton, this, 300);
         this.screen.show();
      }
   }

   public final void writeTo(DataOutput output) throws IOException
   {
      AdvertManager.getInstance().writePacks(output);
   }

   // Entries are separated by ';', each holding a route query and its status text separated by ','.
   private void parseLineData(String data) throws IOException
   {
      Tokenizer entries = new Tokenizer(data, ";");
      Tokenizer fields = new Tokenizer();

      try
      {
         while(entries.hasMoreTokens())
         {
            fields.setSource(entries.nextToken(), ",");
            String query = fields.nextToken();
            String status = fields.nextToken();

            for(int i = 0; i < TransitData.getRouteCount(); ++i)
            {
               if(TransitData.getRouteQuery(i).equals(query) && null != this.items[i])
               {
                  this.items[i].value = status;
                  break;
               }
            }
         }
      }
      catch (Exception e)
      {
         throw new IOException(e.getMessage());
      }
   }

   public final void readState(DataInput input)
   {
      try
      {
         if(1 == this.state)
         {
            this.state = 2;
            DataInputStream stream = (DataInputStream)input;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;

            while(-1 != (read = stream.read(chunk)))
            {
               buffer.write(chunk, 0, read);
            }

            byte[] data;
            // a leading ';' marks plain line data, anything else is the binary format
            if((data = buffer.toByteArray())[0] == ';')
            {
               this.parseLineData(new String(data));
            }
            else
            {
               ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
               DataInputStream dataStream = new DataInputStream(byteStream);
               boolean hasImage = dataStream.readByte() == 1;
               dataStream.readShort();
               dataStream.readShort();
               int imageLength = dataStream.readInt();
               String title = dataStream.readUTF();
               String caption = dataStream.readUTF();
               this.parseLineData(dataStream.readUTF());
               if(hasImage)
               {
                  if(imageLength < 0 || imageLength > byteStream.available())
                  {
                     throw new IOException("Invalid image length: " + imageLength);
                  }

                  byte[] imageData = new byte[imageLength];
                  dataStream.read(imageData, 0, imageLength);
                  Image image = Image.createImage(imageData, 0, imageLength);
                  ImageLabelItem label = new ImageLabelItem();
                  label.setIcon(image);
                  label.setCaption(caption);
                  label.setTitle(title);
                  label.setIcon(image);
                  label.setCaption(caption);
                  label.setTitle(title);
                  this.display.append(label);
               }
            }

            this.display.relayout();
            this.state = 3;
         }

         if(4 == this.state)
         {
            try
            {
               this.state = 5;
               this.lineText = new String(readAllText(input));
               return;
            }
            catch (Exception e)
            {
               this.state = 3;
               throw new IOException(e.getMessage());
            }
         }
      }
      catch (Throwable thrown)
      {
         throw rethrow(thrown);
      }
   }

   public static String readAllText(DataInput input) throws IOException
   {
      DataInputStream stream = (DataInputStream)input;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int read;

      while(-1 != (read = stream.read(chunk)))
      {
         buffer.write(chunk, 0, read);
      }

      return new String(buffer.toByteArray());
   }

   private void buildItems()
   {
      int maxWidth = 0;

      TextFont font;
      int width;
      for(int i = 0; i < TransitData.getRouteCount(); ++i)
      {
         if(TransitData.isRouteDarkFont(i))
         {
            font = MapResources.getPlainFont();
         }
         else
         {
            font = MapResources.getWhiteBoldFont();
         }

         if(maxWidth < (width = font.stringWidth(TransitData.getRouteLabel(i))))
         {
            maxWidth = width;
         }
      }

      StringBuffer url = new StringBuffer();

      for(int i = 0; i < TransitData.getRouteCount(); ++i)
      {
         if(TransitData.isRouteReal(i) && TransitData.isRouteUseLineStatus(i))
         {
            if(TransitData.isRouteDarkFont(i))
            {
               font = MapResources.getPlainFont();
            }
            else
            {
               font = MapResources.getWhiteBoldFont();
            }

            url.setLength(0);
            url.append(AppSettings.getLineDetailUrl());
            appendEncoded(url, TransitData.getRouteQuery(i));
            this.urls[i] = url.toString();
            this.items[i] = new MarqueeItem(font, TransitData.getRouteLabel(i), null, "", url.toString(), i, TransitData.getRouteFg(i), TransitData.getRouteBg(i), maxWidth, this);
            this.display.append(this.items[i]);
         }
      }

   }

   // Percent-encodes control, Latin-1 and reserved characters; other characters outside ' '..'z' are dropped.
   public static void appendEncoded(StringBuffer buffer, String text)
   {
      String reserved = "$&+,/:;=?@\"<>#%{}|\\^~[]` ";

      int length = text.length();
      for(int i = 0; i < length; ++i)
      {
         char c = text.charAt(i);
         if('\u0000' <= c && c <= '\u001f' || '\u007f' <= c && c <= '\u00ff' || 0 <= reserved.indexOf(c))
         {
            String hex = Integer.toHexString(c).toUpperCase();
            buffer.append('%');
            if(1 == hex.length())
            {
               buffer.append('0');
            }

            buffer.append(hex);
         }
         else if(' ' <= c && c <= 'z')
         {
            buffer.append(c);
         }
      }

   }

   public final void onHide(AnimatedScreen source, boolean accepted)
   {
      this.state = 3;
      this.lineText = null;
   }

   public final void onShow(AnimatedScreen source, boolean accepted)
   {
      this.state = 6;
      if(accepted)
      {
         source.append(new TextLabel(MapResources.getBlackPlainFont(), this.lineText));
         this.lineText = null;
      }

   }

   public final void onReset()
   {
   }

   public final void onEvent(MessageDialog dialog, byte result)
   {
      this.state = 3;
   }

   public final void onResult(boolean confirmed)
   {
      if(confirmed)
      {
         this.state = 4;
         RequestSender bus = TubeMapScreen.getEventDispatcher();
         bus.onAdded(this);
         bus.onValueChanged(this.pendingUrl, this);
      }

   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T)thrown;
   }
}
