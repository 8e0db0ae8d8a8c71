package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static-only renderer for frames, callouts, gradients and panel layout. The mainBounds object is
 * also the lock for mainBounds, leftBounds, rightBounds and the callout state. Every tile sheet
 * except activityIcon stays null until loadImages runs.
 */
public final class WidgetRenderer {

	/** Used to denote the top left part of the 9 part glyph */
	private static byte PART_TOP_LEFT = 0;
	/** Used to denote the top right part of the 9 part glyph */
	private static byte PART_TOP_RIGHT = 1;
	/** Used to denote the bottom left part of the 9 part glyph */
	private static byte PART_BOTTOM_LEFT = 2;
	/** Used to denote the bottom right part of the 9 part glyph */
	private static byte PART_BOTTOM_RIGHT = 3;
	/** Used to denote the left part of the 9 part glyph */
	private static byte PART_LEFT = 4;
	/** Used to denote the top part of the 9 part glyph */
	public static byte PART_TOP = 5;
	/** Used to denote the right part of the 9 part glyph */
	private static byte PART_RIGHT = 6;
	/** Used to denote the bottom part of the 9 part glyph */
	private static byte PART_BOTTOM = 7;
	/** Used to denote the middle part of the 9 part glyph */
	private static byte PART_CENTER = 8;

	/** The width of the shadow tiles */
	private static byte SHADOW_WIDTH = 16;
	/** The height of the shadow tiles */
	public static byte SHADOW_HEIGHT = 16;
	
	/** The width of the focus ring tiles */
	public static byte FOCUS_WIDTH = 4;
	/** The height of the focus ring tiles */
	public static byte FOCUS_HEIGHT = 4;
	
	/** The width of the overlay tiles */
	private static byte OVERLAY_WIDTH = 32;
	/** The height of the overlay tiles */
	private static byte OVERLAY_HEIGHT = 32;
	
	/** The width of the button tiles */
	private static byte BUTTON_WIDTH = 4;
	/** The height of the button tiles */
	private static byte BUTTON_HEIGHT = 4;
	
	/** The padding used to inset the panel bounds */
	private static byte PADDING = 8;	
	/** The width of the icons for each activity */
	private static byte ICON_WIDTH = 32;
	/** The height of the icons for each activity */
	private static byte ICON_HEIGHT = 32;
	
	/** The bottom (gradient) color of the button frame */
	private static int buttonBottomColor = 0;
	/** The top (gradient) color of the button frame */ 
	private static int buttonTopColor = 0;

	/** The insets of each ring layer of the frame */
	private static byte[] RING_SIZES = new byte [] {
		9,
		6,
		4,
		3,
		2,
		2,
		1,
		1,
		1
	};
	
	/** The length of the outline corner pieces of each layer */
	private static byte[] RING_OFFSETS = new byte [] {
		0,
		2+1,
		2,
		1, // 3
		1, // 4
		1, // 5
		1, // 6
		1, // 7
		1 // 8
	};
	
	/** The drop shadow tile sheet to use for the outer-border
	 * drawing mechanism. */
	private static TileSheet dropShadow = null;
	/** The focus ring tile sheet to use for the focus mechanism */
	private static TileSheet focusRing = null;
	/** The overlay tile sheet drawn over the main bounds */
	private static TileSheet darkOverlay = null;
	/** The button tile sheet for the buttons as backdrop for them */
	private static TileSheet button = null;
	/** Scratch bounds used for laying out the arrow callout frame */
	private static Rect scratchBounds = new Rect();
	/** The main frame of the screen */
	private static Rect mainBounds = new Rect();
	/** The inset bounds of the lower panel */
	private static Rect leftBounds = new Rect();
	/** The inset bounds of the full panel */
	private static Rect rightBounds = new Rect();
	/** The callout bounds */
	private static Point calloutBounds = new Point();
	/** The flag to show whether the callout is shown */
	private static boolean calloutShown = false;
	
	/** The picture to use for the button for closing things. */
	private static Image closeButtonImage = null;
	/** The tile sheet of the activity icons */
	private static TileSheet activityIcon = null; 
	
	/** The outline color of the frames and callouts */
	private static int OUTLINE_COLOR = 0x55badb;	
	/** The preset for the color to use as the highlighted color */
	private static int HIGHLIGHT_COLOR_1 = 0xebfaff;	
	/** The other higher color to display within the application */
	private static int HIGHLIGHT_COLOR_2 = 0xd9f6ff;
	/** The higher color to use within the arrow callout */
	private static int HIGHLIGHT_COLOR_3 = 0xbbeeff;

	static {
		// Load the activity icon sheet
		try {
			activityIcon = new TileSheet (Image.createImage ("/activity.png"), ICON_WIDTH, ICON_HEIGHT, 8);
		}
		catch (Exception e) {
			// A failed load leaves the icon sheet null instead of failing class initialization.
			activityIcon = null;
		}
	}

	/**
	 * Draws a drop-shadowed 9-part in the graphics context at the
	 * specified coordinates of given dimensions.
	 * @param g The graphics context to draw in
	 * @param x The leftmost x-coordinate position in the graphics
	 * 		context to position the image (top left of frame)
	 * @param y The topmost y-coordinate position in the graphics
	 * 		context to position the image (top left of frame)
	 * @param width The width of the frame to draw
	 * @param height The height of the frame to draw
	 * @param shadow True to draw using a drop shadow style; false
	 * 		otherwise.
	 * @return True if there is enough space for drawing; false,
	 * 		otherwise.
	 */
	public static boolean drawFrame (final Graphics g, final int x, final int y, int width, int height, final boolean shadow) {
		// The frame needs at least twice the outer ring inset in both directions, which is 18 by
		// 18 with an inset of 9. Anything smaller draws nothing and returns false.
		if ((!((RING_SIZES [0] << 1) <= width && (RING_SIZES [0] << 1) <= height))) {
			return false;
		}
		
		final byte outerInset = RING_SIZES [0];
		
		// Determine the end x and y coordinates to the right and bottom side.
		final int rightSideStart = x + width - 1;
		
		// Start drawing the back-drop within the graphics context by first
		// drawing a frame of a bunch of frame rings with blend colors for each.
		int top = y;
		int bottom = y + height - 1;
		
		// Fill the entire box with a light filler:
		g.setColor (0xffffff);
		// This covers only the rows between the outer insets, y + 9 to y + height - 10. The ring
		// loop supplies the 9 rows at the top and at the bottom.
		g.fillRect (x, y + outerInset, width, height - (outerInset << 1));
		
		// Each pass draws one top row and one bottom row, inset by RING_SIZES[i]. The insets 9, 6,
		// 4, 3, 2, 2, 1, 1, 1 round the corners over 9 rows, so RING_SIZES and RING_OFFSETS must
		// stay the same length.
		for (int i = 0, l = RING_SIZES.length; i < l; i++) {
			final byte ringWidth = RING_SIZES [i];
			final byte tr_size = RING_OFFSETS [i];
			
			// Here we will draw each ring portion. Let's figure out the inset x-coordinates
			final int beginXInset = x + ringWidth;
			final int endXInset = rightSideStart - ringWidth;
			
			// Draw the top portion:
			g.setColor (0xffffff);
			g.drawLine (beginXInset, top, endXInset, top);
			
			// For the line below it, deduce the color of it:
			int clr;
			// Bottom rows shade from HIGHLIGHT_COLOR_3 at the edge to white at the ninth row.
			// These cases assume exactly 9 rings.
			switch (i) {
			case 0:
			case 1:
				clr = HIGHLIGHT_COLOR_3;
				break;
			case 2:
			case 3:
			case 4:
				clr = HIGHLIGHT_COLOR_2;
				break;
			case 5:
			case 6:
			case 7:
				clr = HIGHLIGHT_COLOR_1;
				break;
			default:
				clr = 0xffffff;
				break;
			}
			
			g.setColor (clr);
			g.drawLine (beginXInset, bottom, endXInset, bottom);
			
			// For drawing the adjacent portions, draw the corners:
			if (0 != tr_size) {
				g.setColor (OUTLINE_COLOR);
				// Leftside corners
				final int leftCornerEnd = beginXInset + tr_size - 1;
				g.drawLine (beginXInset, top, leftCornerEnd, top); // Top left
				g.drawLine (beginXInset, bottom, leftCornerEnd, bottom); // Bottom left
				
				// Rightside corners
				final int rightCornerStart = endXInset - tr_size + 1;
				g.drawLine (rightCornerStart, top, endXInset, top); // Top right
				g.drawLine (rightCornerStart, bottom, endXInset, bottom); // Bottom right
			}
			
			// Increase all of the counters
			top++;
			bottom--;
		}
		
		// Now for the last line of the outermost border
		final byte b = RING_SIZES [0];
		// After the loop, top is y + 9 and bottom is y + height - 10. So bottom + b is the last
		// row, and the side lines cover only the straight middle section.
		final int borderStart = x + b;
		final int borderEnd = rightSideStart - b;
		g.setColor (OUTLINE_COLOR);
		// This replaces the white outermost top row between the insets.
		g.drawLine (borderStart, y, borderEnd, y);
		
		// Bottom line
		g.drawLine (borderStart, bottom + b, borderEnd, bottom + b);
		
		// Leftside line
		g.drawLine (x, top, x, bottom);
		
		// Rightside line
		g.drawLine (rightSideStart, top, rightSideStart, bottom);
		
		// If casting a drop shadow, then draw them along the outer borders:
		if (shadow) {
			if (null != dropShadow) {
				// The shadow tiles overlap the frame by the outer ring inset
				final byte inset = RING_SIZES [0];
				final int insetSize = inset << 1;
				final int cornerInset = inset - 1;
				
				final int shadowWidth = dropShadow.tileWidth;
				final int shadowHeight = dropShadow.tileHeight;
				
				// Corner tiles overlap the frame by the inset. With 16-pixel tiles, the left ones
				// start 7 pixels left of x and rightX is x + width - 9.
				final int leftX = x - (shadowWidth - inset);
				final int topY = y - (shadowHeight - inset);
				final int rightX = x + width - 1 - cornerInset;
				final int bottomY = y + height - 1 - cornerInset;
				
				// All corners
				dropShadow.drawTile (g, PART_TOP_LEFT, leftX, topY);
				dropShadow.drawTile (g, PART_TOP_RIGHT, rightX, topY);
				dropShadow.drawTile (g, PART_BOTTOM_LEFT, leftX, bottomY);
				dropShadow.drawTile (g, PART_BOTTOM_RIGHT, rightX, bottomY);
				
				// These are the frame's last column and row. The right and bottom strips therefore
				// start one pixel outside the frame, just as the left and top strips end one pixel
				// before x and y.
				final int old_x = rightX + cornerInset;
				final int old_y = bottomY + cornerInset;
				
				// Left Side
				dropShadow.drawTiled (g, PART_LEFT, x - shadowWidth, y + inset, shadowWidth, height - insetSize);
				
				// Right Side
				dropShadow.drawTiled (g, PART_RIGHT, old_x + 1, y + inset, shadowWidth, height - insetSize); 
				
				// Top
				dropShadow.drawTiled (g, PART_TOP, x + inset, y - shadowHeight, width - insetSize, shadowHeight);
				
				// Bottom
				dropShadow.drawTiled (g, PART_BOTTOM, x + inset, old_y + 1, width - insetSize, shadowHeight);
			}
		}
		
		return true;
	}

	/**
	 * Draws the button backdrop: a 9-part frame around the given bounds
	 * filled with the button's gradient.
	 * @param g The graphics to draw in
	 * @param x The leftmost x-coordinate of the frame bounds
	 * @param y The topmost y-coordinate of the frame bounds
	 * @param width The width of the frame
	 * @param height The height of the frame
	 */
	public static void drawBackdrop (final Graphics g, final int x, final int y, final int width, final int height) {
		// The button sheet has to be loaded by loadImages before this is called.
		int tw = button.tileWidth, th = button.tileHeight;

		// drawNinePatch puts its border one tile outside the rect it is given. The rect is shrunk
		// by one tile per side so the border stays inside x..x+width; with 4-pixel tiles and width
		// 40, the middle is 32 wide and starts at x + 4.
		int sx = x + tw, sy = y + th;
		// The gradient drawn afterwards spans the full width over these middle rows, covering the
		// left and right border tiles there.
		int sw = width - (tw << 1), sh = height - (th << 1);
				
		// Draw the main backdrop (matching height if on middle area)
		drawNinePatch(g, button, sx, sy, sw, sh, false);

		// Draw the gradient across the middle area
		fillGradient (g, x, sy, width, sh, buttonTopColor, buttonBottomColor, true);
	}

	/**
	 * Draws an arrow callout bubble-style frame, with the arrow facing any
	 * of the four directions.
	 * @param g The graphics to render in
	 * @param x The main x-coordinate line for the arrow part
	 * @param y The main y-coordinate line for the arrow part
	 * @param width The width of the frame's bounds
	 * @param height The height of the frame's bounds
	 * @param asize The width of the perpendicular edge of the tip
	 * @param aside The side from where the arrow is pointing from
	 * @param blocky Whether or not this is drawn in a blocky style
	 * @param calloutCoord The calculated callout coordinate for the intersection
	 * 		of the extended arrow thing.
	 * @return True if there is enough space for drawing the arrow callout frame;
	 * 		false, otherwise.
	 */
	public static boolean drawArrowCallout (final Graphics g, final int x, int y, final int width, final int height, int asize, int aside, final boolean blocky, Point calloutCoord) {
		int eneCoord1x = 0;
		int eneCoord1y = 0;
		int eneCoord2x = 0;
		int eneCoord2y = 0;
		
		// Validate
		if ((byte) 0x10 != aside && (byte) 0x04 != aside && (byte) 0x20 != aside && (byte) 0x08 != aside) {
			// Any other side value falls back to 0x20, the same fallback layoutBounds uses, so the
			// frame and the arrow agree.
			aside = (byte) 0x20;
		}
		
		// Lay out the frame bounds relative to the arrow tip.
		layoutBounds (x, y, width, height, asize, aside, scratchBounds);
		
		// Draw the large frame with shadow.
		int biggerSize = 0;
		// A frame that is too small returns false before anything is drawn, the arrow included.
		if (!drawFrame (g, scratchBounds.x, scratchBounds.y, width, height, true)) {
			return false;
		}
		
		// This is one more than the gap layoutBounds leaves. The triangle's base therefore lands
		// on the frame's edge rows and covers its outline where the arrow joins.
		biggerSize = asize + 1;
		
		if ((byte) 0x20 != aside && (byte) 0x08 != aside) {
			eneCoord1x = x + biggerSize;
			eneCoord1y = y + biggerSize;
			eneCoord2x = (byte) 0x04 == aside ? x + biggerSize : x - biggerSize;
			eneCoord2y = (byte) 0x04 == aside ? y - biggerSize : y + biggerSize;
		}
		else {
			eneCoord1x = x - biggerSize;
			eneCoord1y = y - biggerSize;
			eneCoord2x = (byte) 0x08 == aside ? x - biggerSize : x + biggerSize;
			eneCoord2y = (byte) 0x08 == aside ? y + biggerSize : y - biggerSize;
		}
		
		// Draw the triangle tip part first
		g.setColor ((byte) 0x20 == aside ? HIGHLIGHT_COLOR_2 : 0xffffff);
		// An arrow below the frame (0x20) takes the highlight of the frame's lower rows; arrows on
		// the other sides meet white rows.
		g.fillTriangle (x, y, eneCoord1x, eneCoord1y, eneCoord2x, eneCoord2y);
		
		if ((byte) 0x10 == aside || (byte) 0x04 == aside) {
			// Move the top side lines up
			eneCoord1y -= 1;
			eneCoord1x -= 1;
			
			// Move the lower left line up
			if ((byte) 0x10 == aside) {
				eneCoord2y -= 1;
				eneCoord2x += 1;
			}
			else {
				eneCoord2x -= 1;
				eneCoord2y += 1;
			}
		}
	
		// Draw the lines
		g.setColor (OUTLINE_COLOR);
		// Only the two legs are outlined. The base stays open so the arrow flows into the frame.
		g.drawLine (x, y, eneCoord1x, eneCoord1y);
		g.drawLine (x, y, eneCoord2x, eneCoord2y);
		
		// now draw the highlight:
		if ((byte) 0x20 == aside) {
			// Move everything up one and draw them other triangle parts.
			eneCoord1y--;
			eneCoord2y--;
			
			// Both base ends are now one row higher, and the lighter legs drawn next also move the
			// tip up one row.
			g.setColor (HIGHLIGHT_COLOR_2);
			g.drawLine (eneCoord1x, eneCoord1y, eneCoord2x, eneCoord2y);
			
			// The two side lines move up by one in the lighter color
			y--;
			g.setColor (HIGHLIGHT_COLOR_3);
			g.drawLine (x, y, eneCoord1x, eneCoord1y); // Left side
			g.drawLine (x, y, eneCoord2x, eneCoord2y); // Right side
		}
		
		return true;
	}

	/**
	 * Draws the dark overlay over the main bounds.
	 * @param g The graphics to draw in
	 */
	public static void drawOverlay (final Graphics g) {
		final Rect bounds = mainBounds;
		
		if (null != darkOverlay) {
			darkOverlay.drawTiled (g, 0, bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	/**
	 * Draws the given drop shadow part tiled over the bounds
	 * @param g
	 * @param part
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawShadow (final Graphics g, final int part, final int x, final int y, final int width, final int height) {
		if (null != dropShadow) {
			dropShadow.drawTiled (g, part, x, y, width, height);
		}
	}
	
	
	/**
	 * Draws the focus ring around the bounds given
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawFocusRing (final Graphics g, final int x, final int y, final int width, final int height) {
		// Nothing is drawn when the focus ring sheet is not loaded. Otherwise the ring lies one
		// tile outside the given bounds on every side.
		drawNinePatch (g, focusRing, x, y, width, height, false);
	}

	/**
	 * Draws a rectangle of the given dimensions at the given x
	 * and y position with a shaded gradient is of the size given.
	 * Only vertical gradients are supported. So basically, what 
	 * will need to happen is that for y positions that need to
	 * be increased or decreased, a fraction/constant will be
	 * added/subtracted to the given color up to the ending color
	 * components will be used for the fading in between 
	 * positions.
	 * @param g The graphics to draw within
	 * @param x The x-position to draw the upper left corner of the
	 * 		rectangle.
	 * @param y The y-position to draw the upper left corner of the
	 * 		rectangle.
	 * @param width The width of the rectangle to draw
	 * @param height The height of the rectangle to draw.
	 * @param sColor The top color (starting color). The format
	 * 		for this color is like: 0x00RRGGBB
	 * @param eColor The bottom color (ending color). Like with the
	 * 		starting color, the format for this ending color is like:
	 * 		0x00RRGGBB
	 * @param opaque Whether or not the resulting rectangle should
	 * 		be an opaque or a translucent gradient.
	 */
	public static void fillGradient (final Graphics g, int x, int y, final int width, int height, final int sColor, final int eColor, final boolean opaque) {
		// Validate to make sure that there is something to draw
		if (0 >= height) {
			// This check also keeps the per-row steps below from dividing by zero, and the
			// graphics color is left untouched.
			return;
		}
		
		// Get the starting color of the graphics:
		int originalColor = g.getColor ();
		
		// Get all of the color component values:
		int sc_red = 0xff & (sColor >> 16);
		int sc_green = 0xff & (sColor >> 8);
		int sc_blue = 0xff & sColor;

		// Ending colors:
		int ec_red = 0xff & (eColor >> 16);
		int ec_green = 0xff & (eColor >> 8);
		int ec_blue = 0xff & eColor;

		// Components are kept in 10-bit fixed point
		sc_red <<= 10;
		sc_green <<= 10;
		sc_blue <<= 10;
		ec_red <<= 10;
		ec_green <<= 10;
		ec_blue <<= 10;

		// Then, determine by how much we should increase each color component
		// individually up to every pixel fraction of the whole:
		int dRed = ((ec_red - sc_red) / height);
		// Division truncates toward zero, so every row stays between the two colors and shifting
		// back never spills into a neighbouring channel. The last row is one step short of eColor:
		// 99 * 2611 >> 10 = 252 in that example.
		int dGreen = ((ec_green - sc_green) / height);
		int dBlue = ((ec_blue - sc_blue) / height);
		
		// drawLine takes an inclusive end point.
		final int drawLineW = x + width - 1;
		
		for (int color = 0; 0 < height; height--) {
			// Build up the color
			color = ((sc_red >> 10) << 16) | ((sc_green >> 10) << 8) | (sc_blue >> 10);
			
			// Then draw the pixel line:
			g.setColor (color);
			g.drawLine (x, y, drawLineW, y); // Actual line draw
			
			// Increment all of the colors
			sc_red += dRed;
			sc_green += dGreen;
			sc_blue += dBlue;
			
			// Increment the number of pixels down
			y++;	
		}
		
		// Set the color back to the original
		g.setColor (originalColor);
	}

	/**
	 * Draws a two-part gradient bar at the origin of the graphics: from
	 * the starting to the ending color down to the split point, then back
	 * to the starting color.
	 * @param g The graphics to draw with
	 * @param x The leftmost x-position of the rectangle
	 * @param y The topmost y-position of the rectangle
	 * @param width The width of the rectangle to draw
	 * @param height The height of the rectangle to draw
	 * @param sColor The top color of the rectangle (starting color
	 * 		using the format 0x00RRGGBB).
	 * @param eColor The bottom color of the rectangle (ending color
	 * 		using the format 0x00RRGGBB)
	 * @param interest The height of the first gradient part.
	 */
	public static void drawGradientBar (final Graphics g, final int x, final int y, final int width, final int height, final int sColor, final int eColor, int interest) {
		// A non-positive width or height draws nothing.
		if (0 < width && 0 < height) {
			// For heights 1 to 3 the split is forced: a tenth of 3 truncates to 0 and is raised to
			// 1, so the first part is always one row. Larger heights use interest as given.
			if (3 >= height) {
				// Use a tenth of the height as the split position.
				interest = (height * 100) / 1000;
				
				// What to do when the interest mean is less than 1?
				if (1 > interest) {
					interest = 1;
				}
			}
			
			// Fill in the first portion of the rectangle
			fillGradient (g, 0, 0, width, interest, sColor, eColor, true);
			
			// Fill in the rest with the reversed gradient:
			fillGradient (g, 0, 0 + interest, width, height - interest, eColor, sColor, true);
		}
	}

	/**
	 * Draws the given image in the given graphics using the clipped
	 * rectangular region specified by the given coordinates.
	 * Furthermore, the graphics given has its clip modified to the
	 * specified bounds only, then the image is drawn to whatever bounds
	 * its given. Then the Graphics' clip is set back to whatever it was
	 * previously.
	 * @param g The graphics to draw the image in
	 * @param img The actual image to be used for drawing. This may be
	 * 		like a tile sheet image or whatever.
	 * @param region The region to draw the image in
	 */
	public static void drawImageClipped (final Graphics g, final Image img, final Rect region) {
		// Get the preexisting clip components
		final int tmpClipX = g.getClipX ();
		final int tmpClipY = g.getClipY ();
		final int tmpClipWidth = g.getClipWidth ();
		final int tmpClipHeight = g.getClipHeight ();
		
		// Intersect the region with the current clip:
		int tmpX = region.x > tmpClipX ? region.x : tmpClipX;
		// The intersection's left and top are the larger of the region's and the clip's starts.
		int tmpY = region.y > tmpClipY ? region.y : tmpClipY;
		// Adding one makes the end exclusive, matching the clip's x + width.
		int tmpending_x = region.getRight () + 1;
		int tmpending_y = region.getBottom () + 1;
		
		// Adjust the right and bottom value to stay within the clip:
		if (tmpending_x >= tmpClipX + tmpClipWidth) {
			tmpending_x = tmpClipX + tmpClipWidth;
		}
		
		if (tmpending_y >= tmpClipY + tmpClipHeight) {
			tmpending_y = tmpClipY + tmpClipHeight;
		}
		
		// Don't draw whatsoever if the intersection is empty
		if (tmpX >= tmpending_x || tmpY >= tmpending_y) {
			// Returning here leaves the clip untouched, so nothing needs restoring.
			return;
		}
		
		// clipRect intersects with the current clip, so the clip becomes exactly the computed
		// intersection.
		g.clipRect (tmpX, tmpY, tmpending_x - tmpX, tmpending_y - tmpY);
		
		// Draw the image using these preferred coordinates now
		g.drawImage (img, region.x, region.y, Graphics.TOP | Graphics.LEFT);
		
		// Don't forget to set the clip back to how it was before
		g.setClip (tmpClipX, tmpClipY, tmpClipWidth, tmpClipHeight);
	}

	/**
	 * Draws a 9-part frame around the given bounds.
	 * 
	 * In order for the tiles to be represented correctly this way, all of the tile
	 * sheets have to tiles numbered out like so:
	 * <pre>
	 * Tile 1	Tile 2	Tile 3
	 * Tile 4	Tile 5	Tile 6
	 * Tile 7	Tile 8	Tile 9
	 * </pre>
	 * @param g The graphics to draw in
	 * @param tiles The tile sheet containing the source graphic to use
	 * 		for this drawing.
	 * @param x The leftmost x-coordinate of the frame bounds
	 * @param y The topmost y-coordinate of the frame bounds
	 * @param width The width of the frame
	 * @param h The height of the frame
	 * @param shadow Unused.
	 */
	private static void drawNinePatch (final Graphics g, final TileSheet tiles, final int x, final int y, final int width, final int h, final boolean shadow) {
		// A missing sheet draws nothing.
		if (null == tiles) {
			return;
		}
		
		// Tile indices are the PART_* values: corners 0 to 3, then left, top, right and bottom 4
		// to 7. The center tile 8 is never drawn, so the inside is left as it was.
		final TileSheet main = tiles;
		final int lw = main.tileWidth;
		final int th = main.tileHeight;
		int tx = 0;
		int ty = 0;
		int bx = 0;
		int by = 0;
		
		// The border lies outside the given rect, with corners one tile left of and above x, y and
		// at x + width, y + h.
		tx = x - lw;
		ty = y - th;
		bx = x + width;
		by = y + h;
		
		// Top left, top right, bottom left, and bottom right.
		main.drawTile (g, PART_TOP_LEFT, tx, ty);
		main.drawTile (g, PART_TOP_RIGHT, bx, ty);
		main.drawTile (g, PART_BOTTOM_LEFT, tx, by);
		main.drawTile (g, PART_BOTTOM_RIGHT, bx, by);
		
		// Left and right side parts.
		main.drawTiled (g, PART_LEFT, tx, y, lw, h);
		main.drawTiled (g, PART_RIGHT, bx, y, lw, h);
		
		// The top and bottom parts
		main.drawTiled (g, PART_TOP, x, ty, width, th);
		main.drawTiled (g, PART_BOTTOM, x, by, width, th);
	}

	public static TileSheet getActivityIcon () {
		return activityIcon;
	}

	/**
	 * Calculates the bounds of a callout frame whose arrow points at the
	 * given coordinates.
	 * @param x The x-coordinate of the arrow tip.
	 * @param y The y-coordinate of the arrow tip.
	 * @param width The width of the callout.
	 * @param height The height of the callout.
	 * @param arrowSize The size of the length of the sides that form
	 * 		the two sides of the callout.
	 * @param arrowSide The side where the arrow will point to, using
	 * 		the Rect side constants.
	 * @param outBounds The bounds to store the result in.
	 */
	public static void layoutBounds (final int x, final int y, final int width, final int height, final int arrowSize, int arrowSide, Rect outBounds) {
		// Validate the out bounds
		if (null == outBounds) {
			// A null target is ignored.
			return;
		}
		
		// First, assign the dimensions to the bounds
		outBounds.width = width;
		outBounds.height = height;
		
		// Validate to see if the arrow side is even valid:
		if ((byte) 0x10 != arrowSide && (byte) 0x04 != arrowSide && (byte) 0x20 != arrowSide && (byte) 0x08 != arrowSide) {
			// Invalid sides become 0x20, as in drawArrowCallout.
			arrowSide = (byte) 0x20;
		}
		
		// Set the preferred coordinates
		if ((byte) 0x10 == arrowSide) {
			// x is forced to be centered with bounds
			outBounds.x = x - (width >> 1);
			// The bounds sit arrowSize below the tip, centered on x; a width of 100 starts at x -
			// 50.
			outBounds.y = y + arrowSize; // Lower callout for upward arrow
		}
		
		if ((byte) 0x04 == arrowSide || (byte) 0x08 == arrowSide) {
			// y is forced to be centered with bounds
			outBounds.x = ((byte) 0x04 == arrowSide ? x + arrowSize : x - arrowSize - width);
			// For 0x04 the bounds start arrowSize right of the tip, and for 0x08 they end
			// arrowSize left of it. Both are centered on y.
			outBounds.y = y - (height >> 1);
		}
		
		if ((byte) 0x20 == arrowSide) {
			outBounds.x = x - (width >> 1);
			// The bounds end arrowSize above the tip.
			outBounds.y = y - arrowSize - height; // Raise callout bounds for the downward arrow
		}
	}

	/**
	 * Gets the image of the default close button
	 * @return
	 */
	public static Image getCloseButtonImage () {
		return closeButtonImage;
	}

	/**
	 * Creates a copy of the main bounds, synchronized on the main bounds
	 * @return
	 */
	public static Rect copyMainBounds () {
		// The copy is made under the mainBounds lock, so a concurrent layoutPanels is never seen
		// half done.
		Rect value = null;
		
		synchronized (mainBounds) {
			value = new Rect (mainBounds);
		}
		
		return value;
	}

	/**
	 * Creates a copy of the right bounds, synchronized on the main bounds
	 * @return
	 */
	public static Rect copyRightBounds () {
		Rect value = null;
		
		// rightBounds and leftBounds are guarded by the mainBounds lock too, not by their own.
		synchronized (mainBounds) {
			value = new Rect (rightBounds);
		}
		
		return value;
	}

	/**
	 * Creates a copy of the left bounds, synchronized on the main bounds
	 * @return
	 */
	public static Rect copyLeftBounds () {
		Rect value = null;
		
		synchronized (mainBounds) {
			value = new Rect (leftBounds);
		}
		
		return value;
	}

	/**
	 * Tries to load the images from the resource path for the images
	 * that we need for this object to be able to render the frames
	 * and any other related drawing stuff needed.
	 */
	public static void loadImages () {
		
		// Drop shadow
		try {
			// Each resource loads on its own. A failure leaves only that sheet null, and its
			// drawing methods skip it.
			dropShadow = new TileSheet (Image.createImage ("/dropshadow.png"), SHADOW_WIDTH, SHADOW_HEIGHT, 8);
		}
		catch (Exception e) {
			dropShadow = null;
		}
		
		// Focus ring:
		try {
			focusRing = new TileSheet (Image.createImage ("/focusring.png"), FOCUS_WIDTH, FOCUS_HEIGHT, 8);
		}
		catch (Exception e) {
			focusRing = null;
		}
		
		// Dark overlay
		try {
			darkOverlay = new TileSheet (Image.createImage ("/dark-overlay.png"), OVERLAY_WIDTH, OVERLAY_HEIGHT, 1);
		}
		catch (Exception e) {
			darkOverlay = null;
		}
		
		// Button frame part
		try {
			// we just load the button tile sheet
			button = new TileSheet (Image.createImage ("/button.png"), BUTTON_WIDTH, BUTTON_HEIGHT, 9);

			// draw the gradient steps and samples, so we know what colors to aim towards
			Image sampler = Image.createImage (1, 1);
			// A 1 by 1 mutable image serves as a color sampler.
			Graphics g = sampler.getGraphics ();
			int [] clr = new int [1];

			// draw to top, sample the color, then to bottom and do the same thing
			button.drawTile (g, PART_TOP, 0, 1 - button.tileHeight);
			// The top tile was drawn at y = 1 - tileHeight, so its last row landed on the single
			// pixel. The gradient therefore starts at the top border's innermost row, column 0.
			sampler.getRGB (clr, 0, 1, 0, 0, 1, 1);
			buttonTopColor = clr [0];

			button.drawTile (g, PART_BOTTOM, 0, 0);
			// The bottom tile drawn at 0, 0 puts its first row on the pixel, so the gradient ends
			// at the bottom border's innermost row. getRGB includes alpha, which fillGradient
			// masks off.
			sampler.getRGB (clr, 0, 1, 0, 0, 1, 1);
			buttonBottomColor = clr [0];
		}
		catch (Exception e) {
			// Any failure here, sampling included, leaves button null without resetting the
			// sampled colors.
			button = null;
		}
		
		// The close button
		try {
			closeButtonImage = Image.createImage ("/closebutton.png");
		}
		catch (Exception e) {
			closeButtonImage = null;
		}
		
		// The dismiss button
		try {
			Image.createImage ("/dismissbutton.png");
		}
		catch (Exception e) {
			// Let's not care 
		}
	}

	/**
	 * Moves the bottom edge of the callout bounds to the given y-coordinate
	 * if the result still fits into the main bounds; otherwise the bottom is
	 * restored and the height is set to reach the given y-coordinate.
	 * @param callout The callout bounds to adjust
	 * @param main The bounds the callout has to fit into
	 * @param calloutY The suggested bottom y-coordinate of the callout bounds.
	 */
	private static void fitBounds (Rect callout, Rect main, int calloutY) {
		// The old bottom is kept so it can be restored when the moved rect no longer fits in main.
		final int bottomYBounds = callout.getBottom ();
		callout.setBottom (calloutY);
		if (!main.contains (callout)) {
			callout.setBottom (bottomYBounds);
			callout.height = calloutY - callout.y;
		}
	}

	/**
	 * Shows and sets the proper parameters in order to show the callout
	 * in the right place.
	 * @param error Whether the callout is placed at the left side
	 * @param info Whether the callout is placed at the right side
	 * @param x Unused.
	 * @param y The y-coordinate which the callout is to be pointing at
	 * @param selection Unused.
	 * @param selectionButtonDim Unused.
	 */
	public static void showCallout (boolean error, boolean info, int x, int y, boolean selection, int selectionButtonDim) {
		// The whole update holds the mainBounds lock, so layoutPanels cannot resize the panels
		// midway.
		synchronized (mainBounds) {
			show:
			{
				calloutShown = error || info;		
				if (!calloutShown) {
					// Hiding keeps the last callout point and panel bounds.
					break show;
				}

				// An error places the callout 16 pixels in from the main left edge. Otherwise it
				// sits 16 pixels plus the close button width in from the right, so
				// closeButtonImage must be loaded.
				if (error) calloutBounds.x = mainBounds.x+16;
				else calloutBounds.x = mainBounds.getRight()-16-closeButtonImage.getWidth();
				
				calloutBounds.y = y;
				
				// Get the bounds in which this is supposed to be drawn in
				Rect bounds = copyMainBounds ();
				
				bounds.inset (PADDING, PADDING);
				// Panel bottoms aim 4 pixels above the pointed y. The offset is stored for
				// updateCallout.
				int cally = y - 4;
				calloutOffset = 4;
				// With the reserved area active, only the callout point changes; the panel bounds
				// keep the values from layoutPanels.
				if ( KeypadScreen.isOpen() ) break show;

				fitBounds (leftBounds, bounds, cally);
				fitBounds (rightBounds, bounds, cally);
			}
		}
	}
		
	public static void updateCallout () {
		// This reapplies the fit from showCallout using the stored point and offset; with y 200,
		// the panels aim for bottom 196.
		if ( KeypadScreen.isOpen() ) return;
		
		// get main bounds
		Rect bounds = copyMainBounds ();
		
		// inset for padding
		bounds.inset (PADDING, PADDING);

		// find bottom y from the callout point
		int cally = calloutBounds.y - calloutOffset;

		// now fit into bound
		fitBounds (leftBounds, bounds, cally);
		fitBounds (rightBounds, bounds, cally);
	}
	
	
	public static Point getCallout () {
		// The live point is returned, so changes by the caller alter the callout state.
		return calloutBounds;
	}

	/**
	 * This is 0 until showCallout sets it to 4.
	 */
	private static int calloutOffset = 0;

	public static void layoutPanels (int x, int y, int w, int h) {
		synchronized (mainBounds) {
			// Areas below this are laid out single-paned
			final int A = 36608;
			boolean singlePaned = false;
			
			// Set the main bounds and the full panel bounds
			mainBounds.setBounds (x, y, w, h); // Given to us
			rightBounds.setFrom (mainBounds);
			if ( KeypadScreen.isOpen() ) rightBounds.height -= KeypadScreen.getHeight();
			// Both panels are inset by PADDING after their size is set.
			rightBounds.inset (PADDING, PADDING);

			int area = w*h;
			singlePaned = area < A;
			
			int leftHeight = singlePaned ? h : h >> 1;
			
			// The reserved area overrides the split, and the lower panel takes the height left
			// over.
			if ( KeypadScreen.isOpen() ) leftHeight = h - KeypadScreen.getHeight();
			
			// Set the boundaries for the lower panel
			leftBounds.setFrom (mainBounds);
			// With the reserved area active, the panel starts at y 0 rather than relative to
			// mainBounds.y. Otherwise it is pushed down to end at the bottom of main.
			leftBounds.y = KeypadScreen.isOpen() ? 0 : leftBounds.y + (h-leftHeight);
			leftBounds.height = leftHeight;
			leftBounds.inset (PADDING, PADDING);
		}
	}

	public static boolean isCalloutShown() { return calloutShown; }
}
