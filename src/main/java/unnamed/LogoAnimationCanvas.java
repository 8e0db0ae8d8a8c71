/*
 * Plays a startup logo animation and then hands the screen to a subclass. One thread runs the loop
 * in run. Each frame it calls dispatchState and endFrame, advances the splash by the frame delay
 * while not paused, repaints and sleeps. While state is 0, paint draws the splash from images and
 * clip rectangles that loadResources prepares. When the last phase is reached, or loading fails,
 * state becomes 1 and the splash data is released; from then on paint and the loop defer to the
 * subclass's render and update2. run sets state to 1 when it starts, so the splash plays only if
 * loadResources succeeds after that.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class LogoAnimationCanvas extends VisibilityNotifier implements Lifecycle, Runnable {
   /**
    * Set to this instance in the constructor; paint delegates rendering to it once state is 1.
    */
   private LogoAnimationCanvas activeCanvas;
   private Thread thread;
   public boolean animationThreadRunning;
   private boolean pauseFlag;
   /**
    * 0 while the splash plays, 1 once the subclass owns the screen.
    */
   public int state;
   public long lastTickTime;
   /**
    * Index 0 is the bottom logo, 1 to 4 are circle segments revealed in turn, and 5 is the empty
    * top logo whose pixels feed the fade.
    */
   private Image[] logoImages;
   /**
    * Per-image drawing offsets from the top logo's corner, read from /offsets.
    */
   private int[] offsetX;
   private int[] offsetY;
   /**
    * ARGB pixels of the top logo, changed in place during the fade.
    */
   private int[] logoPixels;
   /**
    * Rectangles {x, y, width, height} relative to the top logo, used in pairs as the start and end
    * of a growing clip.
    */
   private int[][] segmentRects;
   /**
    * Milliseconds per phase; the running sum of these decides the phase from elapsed.
    */
   private int[] phaseDurations;
   public int phase;
   public int width;
   public int height;
   /**
    * Splash time in ms, advanced by the nominal frame delay rather than by measured time.
    */
   public int elapsed;
   /**
    * Milliseconds since the current phase began.
    */
   public int phaseTime;
   public boolean landscape;
   public boolean finished;
   private Image fadedLogo;
   public static LogoAnimationCanvas instance;

   /**
    * Registers itself as the static instance, caches the full-screen size so paint can detect
    * later changes, and starts in state 0.
    */
   public LogoAnimationCanvas() {
      instance = this;
      this.setFullScreenMode(true);
      this.height = this.getHeight();
      this.width = this.getWidth();
      this.animationThreadRunning = true;
      this.activeCanvas = this;
      this.state = 0;
      this.addListener(this);
   }

   /**
    * The animation thread is created only once; later starts just clear the pause by setting
    * pauseFlag, and pause sets it false so frames stop advancing while repainting continues.
    */
   public final void resume() {
      this.pauseFlag = true;
      if(this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   public final void pause() {
      this.pauseFlag = false;
   }

   public final void paint(Graphics graphics) {
      LogoAnimationCanvas canvas = this;
      byte sizeChanged = 0;
      // Size changes are found by comparing with the cached size, and onSizeChanged runs at most
      // once per paint even when both dimensions change.
      if(canvas.width != canvas.getWidth()) {
         canvas.width = canvas.getWidth();
         sizeChanged = 1;
      }

      if(canvas.height != canvas.getHeight()) {
         canvas.height = canvas.getHeight();
         sizeChanged = 1;
      }

      canvas.landscape = canvas.width > canvas.height;
      if(sizeChanged != 0) {
         canvas.onSizeChanged(canvas.width, canvas.height);
      }

      // In state 1 the subclass draws everything.
      if(canvas.state == 1) {
         if(canvas.activeCanvas != null) {
            canvas.activeCanvas.render(graphics);
         }

      } else {
         boolean showSegments = true;
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, canvas.width, canvas.height);
         // Before the first fade frame fadedLogo is null, so only the white fill is drawn.
         if(canvas.fadedLogo != null) {
            Image topLogo = canvas.fadedLogo;
            int topY = canvas.height / 2 - topLogo.getHeight();
            // Shift binds looser than subtraction, so this is (width - logoWidth) / 2, which
            // centres the logo; the same pattern recurs below.
            int topX = canvas.width - topLogo.getWidth() >> 1;
            Image bottomLogo = canvas.logoImages[0];
            Font font = Font.getFont(64, 0, 8);
            int fontHeight = font.getHeight();
            // the animated top logo is only drawn when it fits above the bottom logo
            if(topLogo.getHeight() > canvas.height / 2 || (canvas.height / 2 - bottomLogo.getHeight()) / 2 < fontHeight << 1) {
               showSegments = false;
            }

            // With segments shown, the bottom logo centres in the lower half: height 320 and a 60
            // px logo give 160 + 50 = 210. Without them it centres on the whole screen at 130. The
            // top logo's bottom edge rests on the midline.
            int bottomY = showSegments?canvas.height / 2 + (canvas.height / 2 - bottomLogo.getHeight() >> 1):canvas.height - bottomLogo.getHeight() >> 1;
            graphics.drawImage(bottomLogo, canvas.width - bottomLogo.getWidth() >> 1, bottomY, 20);
            if(showSegments) {
               // Each phase draws the pieces finished earlier in full and reveals the next piece
               // through a clip that grows from one rectangle to another; the duration passed to
               // interpolate matches that phase's entry in phaseDurations.
               switch(canvas.phase) {
               case 1:
                  graphics.drawImage(topLogo, canvas.width - topLogo.getWidth() >> 1, topY, 20);
                  break;
               case 2:
                  graphics.drawImage(topLogo, topX, topY, 20);
                  // Rectangles 0 to 1: x falls from the logo width to 0 while the width grows to
                  // full, uncovering the top half right to left; 325 ms into 650, a 100 px wide
                  // logo shows from x 50 with width 50.
                  int[] clip2 = interpolate(canvas.segmentRects[0], canvas.segmentRects[1], canvas.phaseTime, 650);
                  graphics.setClip(topX + clip2[0], topY + clip2[1], clip2[2], clip2[3]);
                  graphics.drawImage(canvas.logoImages[1], canvas.offsetX[1] + topX, canvas.offsetY[1] + topY, 20);
                  break;
               case 3:
                  graphics.drawImage(topLogo, topX, topY, 20);
                  int[] clip3 = interpolate(canvas.segmentRects[1], canvas.segmentRects[3], canvas.phaseTime, 200);
                  graphics.setClip(topX + clip3[0], topY + clip3[1], clip3[2], clip3[3]);
                  graphics.drawImage(canvas.logoImages[1], canvas.offsetX[1] + topX, canvas.offsetY[1] + topY, 20);
                  break;
               case 4:
                  graphics.drawImage(topLogo, topX, topY, 20);
                  // Here the clip is set after segment 1 is drawn, so only segment 2 is limited by
                  // it.
                  int[] clip4 = interpolate(canvas.segmentRects[4], canvas.segmentRects[5], canvas.phaseTime, 250);
                  graphics.drawImage(canvas.logoImages[1], canvas.offsetX[1] + topX, canvas.offsetY[1] + topY, 20);
                  graphics.setClip(topX + clip4[0], topY + clip4[1], clip4[2], clip4[3]);
                  graphics.drawImage(canvas.logoImages[2], canvas.offsetX[2] + topX, canvas.offsetY[2] + topY, 20);
                  break;
               case 5:
                  graphics.drawImage(topLogo, topX, topY, 20);
                  graphics.drawImage(canvas.logoImages[1], canvas.offsetX[1] + topX, canvas.offsetY[1] + topY, 20);
                  graphics.drawImage(canvas.logoImages[2], canvas.offsetX[2] + topX, canvas.offsetY[2] + topY, 20);
                  int[] clip5 = interpolate(canvas.segmentRects[6], canvas.segmentRects[7], canvas.phaseTime, 200);
                  graphics.setClip(topX + clip5[0], topY + clip5[1], clip5[2], clip5[3]);
                  graphics.drawImage(canvas.logoImages[3], canvas.offsetX[3] + topX, canvas.offsetY[3] + topY, 20);
                  break;
               case 6:
               case 7:
                  graphics.drawImage(topLogo, topX, topY, 20);
                  graphics.drawImage(canvas.logoImages[1], canvas.offsetX[1] + topX, canvas.offsetY[1] + topY, 20);
                  graphics.drawImage(canvas.logoImages[3], canvas.offsetX[3] + topX, canvas.offsetY[3] + topY, 20);
                  graphics.drawImage(canvas.logoImages[2], canvas.offsetX[2] + topX, canvas.offsetY[2] + topY, 20);
                  int[] clip6;
                  if(canvas.phase == 6) {
                     clip6 = interpolate(canvas.segmentRects[8], canvas.segmentRects[9], canvas.phaseTime, 250);
                  } else {
                     clip6 = canvas.segmentRects[9];
                  }

                  graphics.setClip(topX + clip6[0], topY + clip6[1], clip6[2], clip6[3]);
                  graphics.drawImage(canvas.logoImages[4], canvas.offsetX[4] + topX, canvas.offsetY[4] + topY, 20);
               }
            }

            if(canvas.phase == 7) {
               graphics.setClip(0, 0, canvas.width, canvas.height);
               graphics.setColor(2167172);
               graphics.setFont(font);
               int textWidth = graphics.getFont().stringWidth(AppMidlet.getInstance().getCopyright());
               String copyright = AppMidlet.getInstance().getCopyright();
               int textX = canvas.width - textWidth >> 1;
               int textY = canvas.height - (graphics.getFont().getHeight() << 1);
               graphics.drawString(copyright, textX, textY, 20);
            }

         }
      }
   }

   public abstract void onSizeChanged(int width, int height);

   public void run() {
      this.state = 1;
      this.lastTickTime = System.currentTimeMillis();

      while(this.animationThreadRunning) {
         this.dispatchState();
         int frameDelay = this.nextFrameDelay();
         this.endFrame(frameDelay);
         long now = System.currentTimeMillis();
         // frameTime spans from the previous loop's timestamp, including its repaint and sleep, to
         // the end of this frame's dispatch.
         int frameTime = (int)(now - this.lastTickTime);
         this.lastTickTime = System.currentTimeMillis();
         // pauseFlag true means running; while paused, neither the splash nor update2 advances,
         // but repainting continues.
         if(this.pauseFlag) {
            LogoAnimationCanvas canvas = this;
            if(this.state != 1) {
               canvas.elapsed += frameDelay;
               canvas.phaseTime = 0;
               int phaseEnd = 0;

               // find the current phase and the time already spent in it
               for(int index = 0; index < canvas.phaseDurations.length; ++index) {
                  phaseEnd += canvas.phaseDurations[index];
                  if(canvas.elapsed < phaseEnd) {
                     canvas.phase = index;
                     int phaseStart = 0;

                     // Example: at elapsed 1100 ms the running ends 0, 350, 1000, 1200 stop at
                     // phase 3, the earlier durations sum to 1000, and phaseTime is 100, halfway
                     // through that phase's 200 ms.
                     for(int previous = index - 1; previous >= 0; --previous) {
                        phaseStart += canvas.phaseDurations[previous];
                     }

                     canvas.phaseTime = canvas.elapsed - phaseStart;
                     break;
                  }
               }

               // Phase 8 begins at 3900 ms, the sum of all earlier durations.
               switch(canvas.phase) {
               case 1:
                  // fade the top logo in by rewriting the alpha of every pixel
                  int alpha = Math.max(1, canvas.phaseTime * 255 / canvas.phaseDurations[canvas.phase]);
                  int[] pixels = canvas.logoPixels;
                  int count = pixels.length;

                  for(int i = 0; i < count; ++i) {
                     pixels[i] = (pixels[i] & 16777215) | alpha << 24;
                  }

                  // A new image is built from the edited array on every frame of this phase.
                  canvas.fadedLogo = Image.createRGBImage(canvas.logoPixels, canvas.logoImages[5].getWidth(), canvas.logoImages[5].getHeight(), false);
                  break;
               case 8:
                  canvas.finished = true;
               }

               // state is set to 1 before the arrays are freed, so neither the splash branch here
               // nor the one in paint is entered again.
               if(this.finished) {
                  this.state = 1;
                  this.releaseResources();
               }
            } else {
               // After the splash, each frame's delay goes to the subclass.
               this.update2(frameDelay);
            }
         }

         this.repaint();
         this.serviceRepaints();

         try {
            // Sleeps frameDelay minus frameTime, never less than 10 ms: a delay of 50 with
            // frameTime 35 sleeps 15, and with frameTime 60 sleeps 10.
            Thread.sleep(Math.max(10, frameDelay - frameTime));
         } catch (Exception e) {
            ;
         }
      }

   }

   public abstract int nextFrameDelay();

   public abstract void update2(int delay);

   public abstract void render(Graphics graphics);

   /**
    * Loads the images and rectangles and leaves state at 0 so the splash plays; any failure in the
    * outer block sets state 1 and frees whatever was loaded.
    */
   public void loadResources() {
      LogoAnimationCanvas canvas = this;

      try {
         canvas.logoImages = new Image[6];
         canvas.segmentRects = new int[10][];
         canvas.phaseDurations = new int[]{0, 350, 650, 200, 250, 200, 250, 2000, 99000};
         canvas.logoImages[5] = Image.createImage("/topLogoEmpty.png");
         Image emptyLogo = canvas.logoImages[5];
         int pixelWidth = emptyLogo.getWidth();
         int pixelHeight = emptyLogo.getHeight();
         // getRGB copies the top logo into an ARGB array that the fade phase rewrites.
         int[] pixels = new int[pixelWidth * pixelHeight];
         emptyLogo.getRGB(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
         canvas.logoPixels = pixels;
         canvas.logoImages[0] = Image.createImage("/bottomLogo.png");
         canvas.logoImages[1] = Image.createImage("/largeCircleSegment01.png");
         canvas.logoImages[2] = Image.createImage("/largeCircleSegment02.png");
         canvas.logoImages[3] = Image.createImage("/smallCircleSegment01.png");
         canvas.logoImages[4] = Image.createImage("/smallCircleSegment02.png");
         Image topLogo = canvas.logoImages[5];
         int logoWidth = topLogo.getWidth();
         int logoHeight = topLogo.getHeight();
         // Each pair of rectangles is the start and end of one reveal; for example, 4 to 5 widens
         // a strip that starts one third across the lower half until it is two thirds of the logo
         // wide.
         canvas.segmentRects[0] = new int[]{logoWidth, 0, 0, logoHeight >> 1};
         canvas.segmentRects[1] = new int[]{0, 0, logoWidth, logoHeight >> 1};
         canvas.segmentRects[3] = new int[]{0, 0, logoWidth, logoHeight};
         canvas.segmentRects[4] = new int[]{logoWidth / 3, logoHeight >> 1, 0, logoHeight >> 1};
         canvas.segmentRects[5] = new int[]{logoWidth / 3, logoHeight >> 1, logoWidth / 3 << 1, logoHeight >> 1};
         canvas.segmentRects[6] = new int[]{0, logoHeight / 5, logoWidth, 0};
         canvas.segmentRects[7] = new int[]{0, logoHeight / 5, logoWidth, logoHeight * 3 / 5};
         canvas.segmentRects[8] = new int[]{logoHeight / 5, 0, 0, logoHeight};
         canvas.segmentRects[9] = new int[]{topLogo.getHeight() / 5, 0, logoWidth - logoWidth / 5, logoHeight};

         try {
            // /offsets holds twelve numbers, one per line: x then y for each of the six images.
            // Errors here are caught separately, so they do not reach the outer catch that skips
            // the splash.
            String[] lines = ResourceReader.readLinesFrom("/offsets");
            canvas.offsetX = new int[6];
            canvas.offsetY = new int[6];
            int line = 0;

            for(int index = 0; index < 6; ++index) {
               canvas.offsetX[index] = Integer.parseInt(lines[line++].trim());
               canvas.offsetY[index] = Integer.parseInt(lines[line++].trim());
            }
         } catch (Exception e) {
            ;
         }

         canvas.state = 0;
      } catch (Exception e) {
         canvas.state = 1;
         canvas.releaseResources();
      }
   }

   /**
    * Linear blend per element, from + (to - from) * time / duration, using integer division; time
    * 0 gives from, and time equal to duration gives to.
    */
   private static final int[] interpolate(int[] from, int[] to, int time, int duration) {
      int[] result = new int[4];

      for(int index = 0; index < 4; ++index) {
         result[index] = from[index] + (to[index] - from[index]) * time / duration;
      }

      return result;
   }

   /**
    * Drops every splash reference so the images can be collected; both callers set state to 1
    * before calling it.
    */
   private void releaseResources() {
      this.phaseDurations = null;
      if(this.logoImages != null) {
         for(int index = 0; index < this.logoImages.length; ++index) {
            this.logoImages[index] = null;
         }
      }

      if(this.segmentRects != null) {
         for(int index = 0; index < this.segmentRects.length; ++index) {
            this.segmentRects[index] = null;
         }
      }

      this.logoImages = null;
      this.segmentRects = null;
      this.logoPixels = null;
      this.offsetX = null;
      this.offsetY = null;
      this.fadedLogo = null;
   }
}
