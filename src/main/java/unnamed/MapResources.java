package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Access to constant data used by the Map Screen.
 * 
 */
public final class MapResources
{
	
	/** Font used for special messages (no updates, etc). */
	public static final TextFont blackPlainFont;

	/** Font used for line-level messages (headers, etc). */
	public static final TextFont whiteBoldFont;

	/** Italic font. */
	public static final TextFont italicFont;

	/** Plain coloured font. */
	public static final TextFont plainFont;

	/** Bold black font. */
	public static final TextFont blackBoldFont;

	/** Small station cursor. */
	private static Image stationCursorSmall;

	/** Large station cursor. */
	private static Image stationCursorLarge;

	/** Small station found icon. */
	private static Image stationFoundSmall;

	/** Large station found icon. */
	private static Image stationFoundLarge;

	/** Boarding and alighting point marker. */
	private static Image stationNode;
	
	/** Journey start marker. */
	private static Image journeyA;

	/** Journey end marker. */
	private static Image journeyB;

	
	// static constructor.
	//
	static
	{
		// factor fonts.
		//
		whiteBoldFont = ListFactory.createFont(
			Font.STYLE_BOLD,
			Font.SIZE_SMALL,
			0xFFFFFF
			);
		// All five fonts are small; they differ only in style and colour, and the italic and plain
		// ones share one colour.
		blackBoldFont = ListFactory.createFont(
			Font.STYLE_BOLD,
			Font.SIZE_SMALL,
			0x000000
			);
		italicFont = ListFactory.createFont(
			Font.STYLE_ITALIC,
			Font.SIZE_SMALL,
			0x113B92
			);
		plainFont = ListFactory.createFont(
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL,
			0x113B92
			);
		blackPlainFont = ListFactory.createFont(
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL,
			0x000000
			);
		
		// load static images.
		//
		try
		{
			// Each image loads in its own try block, so a missing resource leaves only that field
			// null and the rest still load.
			stationCursorSmall = Image.createImage("/stationcursor-small.png");
		}
		catch (final Exception ex) {}
	    // The small and large cursor variants are loaded independently; either may be null while
	    // the other exists.
	    try
		{
			stationCursorLarge = Image.createImage("/stationcursor-large.png");
		}
		catch (final Exception ex) {}

	    try
		{
			stationFoundSmall = Image.createImage("/stationfound-small.png");
		}
		catch (final Exception ex) {}
	    try
		{
			stationFoundLarge = Image.createImage("/stationfound-large.png");
		}
		catch (final Exception ex) {}

	    try
		{
			// The journey markers are shown in the help list through ImageSprite, which receives
			// null if loading failed here.
			journeyA = Image.createImage("/journey-a.png");
		}
		catch (final Exception ex) {}
	    try
		{
			journeyB = Image.createImage("/journey-b.png");
		}
		catch (final Exception ex) {}

	    try
		{
				// Failure leaves this null, which is why its getter is documented as possibly
				// returning null.
				stationNode = Image.createImage("/station-node.png");
		}
		catch (Exception ex) {}
	}

		
	/**
	 * Retrieves a plain, black font for use in messages and prompts.
	 * @return A TextFont instance.
	 */
	public static TextFont getBlackPlainFont()
	{
		// The fonts are static final and set in the static initializer, so these getters never
		// return null after class load.
		return blackPlainFont;
	}

		
	/**
	 * Retrieves a plain, coloured font.
	 * @return A TextFont instance.
	 */
	public static TextFont getPlainFont()
	{
		return plainFont;
	}


	/**
	 * Retrieves a bold, white font for use in menu items and other positive
	 * interactive component.
	 * @return A TextFont instance.
	 */
	public static TextFont getWhiteBoldFont()
	{
		return whiteBoldFont;
	}
	
		
	/**
	 * Retrieves the Image object to be used as a small station cursor.
	 * @return An Image instance.
	 */
	public static Image getStationCursorSmall()
	{
		// The image getters may return null because load failures are swallowed above.
		return stationCursorSmall;
	}

	
	/**
	 * Retrieves the Image object to be used as a large station cursor.
	 * @return An Image instance.
	 */
	public static Image getStationCursorLarge()
	{
		return stationCursorLarge;
	}

	
	/**
	 * Retrieves the Image object to be used as a small station found icon.
	 * @return An Image instance.
	 */
	public static Image getStationFoundSmall()
	{
		return stationFoundSmall;
	}

	
	/**
	 * Retrieves the Image object to be used as a large station found icon.
	 * @return An Image instance.
	 */
	public static Image getStationFoundLarge()
	{
		return stationFoundLarge;
	}


	/**
	 * Retrieves the Image object to be used as the journey start marker.
	 * @return An Image instance.
	 */
	public static Image getJourneyA()
	{
		return journeyA;
	}

	
	/**
	 * Retrieves the Image object to be used as the journey end marker.
	 * @return An Image instance.
	 */
	public static Image getJourneyB()
	{
		return journeyB;
	}

	
	/**
	 * Retrives an Image instance used to indicate boarding and alighting points.
	 * @return An Image instance, or null.
	 */
	public static Image getStationNode()
	{
		return stationNode;
	}
}
