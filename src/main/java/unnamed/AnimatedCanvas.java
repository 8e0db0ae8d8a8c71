/*
 * Plays a timed logo splash and then hands the canvas over to the subclass. resume starts one
 * thread running run(), which each pass adds getFrameTime() to elapsed, maps elapsed onto
 * phaseDurations to pick phase and phaseTime, and rebuilds the faded logo during phase 1. On
 * reaching phase 8, run sets state to 1 and drops the splash resources. paint reads the same
 * phase, phaseTime, images and bounds fields and clips segment images onto the logo to draw each
 * stage. loadResources loads those images and sets state 0; once state is 1, run calls update()
 * and paint calls render() through delegate.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash canvas: while state is not 1 it paints a logo animation, and once state is 1 it hands
 * painting to delegate.render and frame updates to update().
 */
public abstract class AnimatedCanvas extends VisibilityNotifier implements Lifecycle, Runnable {

	/**
	 * Set by the constructor to the most recently built canvas.
	 */
	public static AnimatedCanvas instance;

	private Thread thread;

	/**
	 * Splash timing and update() advance only while this is true; pause() freezes elapsed but
	 * leaves the thread looping and repainting.
	 */
	private boolean animating;

	/**
	 * System.currentTimeMillis() at the latest loop pass or loadResources call; it is the start
	 * point for measuring the next frameDuration.
	 */
	private long lastFrameTime;

	/**
	 * 1 means the subclass draws and updates; any other value plays the splash.
	 */
	private int state;

	/**
	 * Slot 0 is the bottom logo, 1 to 4 the circle segments, and 5 the plain top logo whose pixels
	 * feed logoPixels.
	 */
	private Image[] images;

	/**
	 * Per-image draw offsets from the main logo's top-left corner, read in x, y pairs from the
	 * offsets resource.
	 */
	private int[] offsetX;

	private int[] offsetY;

	/**
	 * Each row is a clip rectangle {x, y, width, height} in main-logo coordinates; paint blends a
	 * start row into an end row over one phase.
	 */
	private int[] segmentBounds[];

	/**
	 * Length of each phase, in the same units as getFrameTime(), indexed by phase.
	 */
	private int phaseDurations[];

	/**
	 * Index into phaseDurations that elapsed currently falls in.
	 */
	private int phase;

	/**
	 * Time spent so far inside the current phase.
	 */
	private int phaseTime;

	/**
	 * Frame time accumulated since loadResources.
	 */
	private int elapsed;

	private boolean finished;

	private int width;

	private int height;

	public boolean landscape;

	public boolean running;

	private Image logo;

	/**
	 * ARGB pixels of images[5]; phase 1 rewrites their alpha byte in place on every pass.
	 */
	private int[] logoPixels;
	/**
	 * Set to this in the constructor, so render() runs on the subclass itself.
	 */
	private AnimatedCanvas delegate;

	/**
	 * Only the first call creates a thread; later calls just set animating again.
	 */
	public final void resume() {
		animating = true;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void pause() {
		animating = false;
	}

	public final int getScreenHeight() {
		return height;
	}

	public final int getScreenWidth() {
		return width;
	}

	public final void paint(Graphics g) {
		// Size is re-read on every paint, and setSize is called only when width or height differs
		// from the previous paint.
		boolean resized = false;
		if (width != getWidth()) {
			width = getWidth();
			resized = true;
		}

		if (height != getHeight()) {
			height = getHeight();
			resized = true;
		}

		landscape = width > height;
		if (resized) {
			setSize(width, height);
		}
		
		if (state == 1) {
			if(delegate != null) {
				delegate.render(g);
			}
		} else {
			boolean showLogo = true;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, width, height);
			if (logo != null) {
				Image mainLogo = logo;
				// The main logo's bottom edge sits exactly at the vertical centre; in width - w >>
				// 1 the subtraction binds first, so a 240-wide screen and a 100-wide logo give 70.
				int verticalOffset = height / 2 - mainLogo.getHeight();
				int horizontalOffset = width - mainLogo.getWidth() >> 1;
				Image bottomLogo = images[0];

				Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
						Font.SIZE_SMALL);
				int txtHeight = f.getHeight();
				int logoHeight = mainLogo.getHeight();

				// The animated logo is hidden when it is taller than half the screen or when the
				// space above the bottom logo in the lower half is under two text lines; height
				// 320, bottom logo 100 and text 15 give (160 - 100) / 2 = 30, not below 30, so it
				// still shows.
				if (logoHeight > height / 2) {
					showLogo = false;
				} else if ((height / 2 - bottomLogo.getHeight()) / 2 < txtHeight << 1) {
					showLogo = false;
				}

				int bottomLogoVertOffset;
				// With the logo shown, the bottom logo is centred in the lower half; otherwise it
				// is centred on the whole screen.
				if (showLogo) {
					bottomLogoVertOffset = height / 2
							+ (height / 2
									- bottomLogo.getHeight() >> 1);
				} else {
					bottomLogoVertOffset = height
							- bottomLogo.getHeight() >> 1;
				}

				// Anchor 20 is Graphics.TOP | Graphics.LEFT, so every position is a top-left
				// corner.
				g.drawImage(bottomLogo, width - bottomLogo.getWidth() >> 1,
						bottomLogoVertOffset, 20);
				
				if (showLogo) {
					// Each case draws the earlier pieces whole and sweeps one clip over the next
					// piece; each range passed to interpolate equals that phase's duration, so the
					// sweep spans the phase.
					switch (phase) {
					case 1:
						g.drawImage(mainLogo, width - mainLogo.getWidth() >> 1,
								verticalOffset, 20);
						break;
					case 2:
						g.drawImage(mainLogo, horizontalOffset, verticalOffset, 20);
						// For example, phaseTime 325 of 650 gives {w/2, 0, w/2, h/2}, a top-half
						// window that grows leftward from the right edge.
						int clipRegion2[] = interpolate(segmentBounds[0],
								segmentBounds[1], phaseTime, 650);
						g.setClip(horizontalOffset + clipRegion2[0],
								verticalOffset + clipRegion2[1],
								clipRegion2[2], clipRegion2[3]);
						g.drawImage(images[1],
								offsetX[1] + horizontalOffset,
								offsetY[1] + verticalOffset, 20);
						break;
					case 3:
						g.drawImage(mainLogo, horizontalOffset, verticalOffset, 20);
						int clipRegion3[] = interpolate(
								segmentBounds[1], segmentBounds[3], phaseTime,
								200);
						g.setClip(horizontalOffset + clipRegion3[0],
								verticalOffset + clipRegion3[1],
								clipRegion3[2], clipRegion3[3]);
						g.drawImage(images[1],
								offsetX[1] + horizontalOffset,
								offsetY[1] + verticalOffset, 20);
						break;
					case 4:
						g.drawImage(mainLogo, horizontalOffset, verticalOffset, 20);
						int clipRegion4[] = interpolate(
								segmentBounds[4], segmentBounds[5], phaseTime,
								250);
						// Drawn before setClip, so this segment stays whole and only images[2] is
						// clipped.
						g.drawImage(images[1],
								offsetX[1] + horizontalOffset,
								offsetY[1] + verticalOffset, 20);
						g.setClip(horizontalOffset + clipRegion4[0],
								verticalOffset + clipRegion4[1],
								clipRegion4[2], clipRegion4[3]);
						g.drawImage(images[2],
								offsetX[2] + horizontalOffset,
								offsetY[2] + verticalOffset, 20);
						break;
					case 5:
						g.drawImage(mainLogo, horizontalOffset, verticalOffset, 20);
						g.drawImage(images[1],
								offsetX[1] + horizontalOffset,
								offsetY[1] + verticalOffset, 20);
						g.drawImage(images[2],
								offsetX[2] + horizontalOffset,
								offsetY[2] + verticalOffset, 20);
						int clipRegion5[] = interpolate(
								segmentBounds[6], segmentBounds[7], phaseTime,
								200);
						g.setClip(horizontalOffset + clipRegion5[0],
								verticalOffset + clipRegion5[1],
								clipRegion5[2], clipRegion5[3]);
						g.drawImage(images[3],
								offsetX[3] + horizontalOffset,
								offsetY[3] + verticalOffset, 20);
						break;
					case 6:
					case 7:
						g.drawImage(mainLogo, horizontalOffset, verticalOffset, 20);
						g.drawImage(images[1],
								offsetX[1] + horizontalOffset,
								offsetY[1] + verticalOffset, 20);
						g.drawImage(images[3],
								offsetX[3] + horizontalOffset,
								offsetY[3] + verticalOffset, 20);
						g.drawImage(images[2],
								offsetX[2] + horizontalOffset,
								offsetY[2] + verticalOffset, 20);
						int clipRegion6[];
						if (phase == 6) {
							clipRegion6 = interpolate(segmentBounds[8],
									segmentBounds[9], phaseTime, 250);
						} else {
							// Phase 7 holds the final rectangle without interpolating.
							clipRegion6 = segmentBounds[9];
						}

						g.setClip(horizontalOffset + clipRegion6[0],
								verticalOffset + clipRegion6[1],
								clipRegion6[2], clipRegion6[3]);
						g.drawImage(images[4],
								offsetX[4] + horizontalOffset,
								offsetY[4] + verticalOffset, 20);
						break;
					}
				}

				if (phase == 7) {
					g.setClip(0, 0, width, height);
					g.setColor(0x211184);
					g.setFont(f);
					int textWidth = g.getFont().stringWidth(
							AppMidlet.getInstance().getCopyright());
					String copyright = AppMidlet.getInstance().getCopyright();
					int textX = width - textWidth >> 1;
					g.drawString(
							copyright,
							textX,
							height
									- (g.getFont().getHeight() << 1),
							20);
				}
			}
		}
	}

	public abstract void setSize(int width, int height);

	public void run() {
		// Starts in delegate mode. The splash shows only if loadResources sets state back to 0
		// after this point.
		state = 1;

		lastFrameTime = System.currentTimeMillis();

		int frameTime;
		int frameDuration;
		int total;
		// dispatchState and endFrame run on every pass, even while paused.
		while (running) {
			dispatchState();
			frameTime = getFrameTime();
			endFrame(frameTime);
			frameDuration = (int) (System.currentTimeMillis() - lastFrameTime);
			lastFrameTime = System.currentTimeMillis();
			if (animating) {
				if (state != 1) {
					elapsed += frameTime;
					phaseTime = 0;
					total = 0;

					// Picks the first phase whose cumulative end exceeds elapsed: with elapsed
					// 500, totals 0 and 350 are passed but 1000 is not, so phase is 2 and
					// phaseTime is 500 - 350 = 150. Phase 0 has length 0 and is never chosen.
					for (int index = 0; index < phaseDurations.length; ++index) {
						total += phaseDurations[index];
						if (elapsed >= total) {
							continue;
						}

						phase = index;

						// time spent in all phases before the current one
						total = 0;
						// The inner loop reuses index, so the break that follows is needed to
						// leave the outer loop.
						for (index = phase - 1; index >= 0; --index) {
							total += phaseDurations[index];
						}

						phaseTime = elapsed - total;
						break;
					}

					int alpha;
					int pixel;
					switch (phase) {
					case 1:
						// Fade in the main logo
						alpha = 255 * phaseTime / phaseDurations[phase];
						if (alpha < 1) {
							alpha = 1;
						}
						total = logoPixels.length;

						for (pixel = 0; pixel < total; ++pixel) {
							// Precedence makes this (alpha << 24) | (pixel & 0xFFFFFF), so RGB is
							// kept and only the top byte changes.
							logoPixels[pixel] = alpha << 24 | logoPixels[pixel]
									& 0xFFFFFF;
						}

						logo = Image.createRGBImage(logoPixels, images[5].getWidth(),
								images[5].getHeight(), false);
						
						break;
					// Phase 8 begins once elapsed reaches 3900, the sum of the first eight
					// durations, which ends the splash.
					case 8:
						finished = true;
						break;
					}

					if (finished) {
						// state is set before resources are cleared, so paint switches to the
						// delegate first.
						state = 1;
						onDismiss();
					}
				} else {
					// In subclass mode, each pass's frame time goes to update().
					update(frameTime);
				}
			}

			repaint();
			serviceRepaints();

			try {
				// Sleeps the frame time less the measured duration, but at least 10 ms; frameTime
				// 50 and frameDuration 30 give 20.
				Thread.sleep(Math.max(10, frameTime - frameDuration));
			} catch (Exception e) {
			}

		}

	}

	public abstract int getFrameTime();

	public final long getLastFrameTime() {
		return lastFrameTime;
	}

	public final void stopRunning(boolean stopRunning) {
		running = false;
	}

	public abstract void update(int frameTime);

	public abstract void render(Graphics graphic);

	public final boolean isLandscape() {
		return landscape;
	}

	/**
	 * Linear blend per component of two {x, y, width, height} rows, with integer division
	 * truncating; input 0 yields a and input equal to range yields b.
	 */
	private static final int[] interpolate(int a[], int b[], int input, int range) {
		int result[] = new int[4];

		for (int index = 0; index < 4; ++index) {
			result[index] = a[index] + (b[index] - a[index]) * input / range;
		}

		return result;
	}

	/**
	 * Callers set state to 1 first, so paint and run no longer reach the branches that read these
	 * fields.
	 */
	private void onDismiss() {
		phaseDurations = null;
		if (null != images) {
			for (int x = 0; x < images.length; ++x) {
				images[x] = null;
			}
		}

		if (null != segmentBounds) {
			for (int y = 0; y < segmentBounds.length; ++y) {
				segmentBounds[y] = null;
			}
		}

		images = null;
		segmentBounds = null;
		logoPixels = null;
		offsetX = null;
		offsetY = null;

		logo = null;
	}

	/**
	 * Registers itself as instance and as its own listener, goes full screen and caches the screen
	 * size.
	 */
	public AnimatedCanvas() {
		instance = this;
		
		setFullScreenMode(true);
		
		height = getHeight();
		width = getWidth();
		
		landscape = width > height;
		
		running = true;
		delegate = this;
		state = 0;
		this.addListener(this);
	}

	/**
	 * On success the splash restarts from phase 0 with state 0; if any image fails to load, state
	 * becomes 1 and whatever was loaded is freed.
	 */
	public final void loadResources() {
		elapsed = 0;
		phase = 0;
		phaseTime = 0;
		finished = false;
		
		try {
			images = new Image[6];
			segmentBounds = new int[10][];
			phaseDurations = new int[] { 0, 350, 650, 200, 250, 200, 250,
					2000, 99000 };

			Image empty = Image.createImage("/topLogoEmpty.png");

			images[5] = empty;
			// These locals shadow the screen-size fields and hold the top logo's size.
			int width = empty.getWidth();
			int height = empty.getHeight();

			logoPixels = new int[width * height];
			empty.getRGB(logoPixels, 0, width, 0, 0, width, height);

			images[0] = Image.createImage("/bottomLogo.png");
			images[1] = Image.createImage("/largeCircleSegment01.png");
			images[2] = Image.createImage("/largeCircleSegment02.png");
			images[3] = Image.createImage("/smallCircleSegment01.png");
			images[4] = Image.createImage("/smallCircleSegment02.png");
			width = empty.getWidth();
			height = empty.getHeight();
			// Rows pair up per phase: 0 to 1 widens a top-half window from the right edge, 1 to 3
			// grows it to full height, 4 to 5 widens a bottom-half strip from width/3, 6 to 7
			// grows a strip down from height/5, and 8 to 9 widens a full-height strip from
			// height/5.
			segmentBounds[0] = new int[] { width, 0, 0, height >> 1 };
			segmentBounds[1] = new int[] { 0, 0, width, height >> 1 };
			segmentBounds[3] = new int[] { 0, 0, width, height };
			segmentBounds[4] = new int[] { width / 3, height >> 1, 0,
					height >> 1 };
			segmentBounds[5] = new int[] { width / 3, height >> 1,
					width / 3 << 1, height >> 1 };
			segmentBounds[6] = new int[] { 0, height / 5, width, 0 };
			segmentBounds[7] = new int[] { 0, height / 5, width,
					height * 3 / 5 };
			segmentBounds[8] = new int[] { height / 5, 0, 0, height };
			segmentBounds[9] = new int[] { empty.getHeight() / 5, 0,
					width - width / 5, height };
			

			// The offsets resource is read as twelve lines, x then y for each of six images; a
			// read or parse error is ignored here and state still becomes 0.
			try {
				String lines[] = ResourceUtil.readResourceLines("/offsets");
				offsetX = new int[6];
				offsetY = new int[6];
				int line = 0;

				for (int segment = 0; segment < 6; ++segment) {
					offsetX[segment] = Integer.parseInt(lines[line++].trim());
					offsetY[segment] = Integer.parseInt(lines[line++].trim());
				}
			} catch (Exception e) {
			}
			state = 0;
		} catch (Exception e) {
			state = 1;
			onDismiss();
		}
		// The next frameDuration is measured from the end of loading.
		lastFrameTime = System.currentTimeMillis();
	}

}
