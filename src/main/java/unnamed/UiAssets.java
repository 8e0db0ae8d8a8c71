/*
 * Shares five text fonts and seven images across the UI as static fields, all created once when
 * the class is initialized. Colors are 0xRRGGBB, and blackText and whiteText differ in both style
 * and color. The getters hand out the same instances every time, so callers must not expect
 * private copies.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class UiAssets {

	/**
	 * Colors are 0xRRGGBB; blueText and blueItalic share a color but differ in the first
	 * argument.
	 */
	public final static TextFont blackText = ListFactory.createFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
	public final static TextFont whiteText = ListFactory.createFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
	public final static TextFont blueItalic = ListFactory.createFont(Font.STYLE_ITALIC, Font.SIZE_SMALL, 0x113B92);
	public final static TextFont blueText = ListFactory.createFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x113B92);
	public final static TextFont blackBold = ListFactory.createFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000);
	/**
	 * Each image stays null when its resource could not be created, and the getters then return
	 * null.
	 */
	private static Image stationCursorSmall;
	private static Image stationCursorLarge;
	private static Image stationFoundSmall;
	private static Image stationFoundLarge;
	private static Image routeBlueHelp, routeOrangeHelp, stationNode;
	
	static {
		try {
			stationCursorSmall = Image.createImage("/stationcursor-small.png");
		} catch (Exception ex) { }
		try {
			stationCursorLarge = Image.createImage("/stationcursor-large.png");
		} catch (Exception ex) { }
		try {
			stationFoundSmall = Image.createImage("/stationfound-small.png");
		} catch (Exception ex) { }
		try {
			stationFoundLarge = Image.createImage("/stationfound-large.png");
		} catch (Exception ex) { }
		try {
			routeBlueHelp = Image.createImage("/route-blue-help.png");
		} catch (Exception ex) { }
		try {
			routeOrangeHelp = Image.createImage("/route-orange-help.png");
		} catch (Exception ex) { }
		try {
			stationNode = Image.createImage("/station-node.png");
		} catch (Exception ex) { }
	}

	/**
	 * The getters return the shared static fonts, the same objects callers also read directly
	 * through the public fields.
	 */
	public static TextFont getBlackText() {
		return blackText;
	}

	public static TextFont getBlueText() {
		return blueText;
	}

	public static TextFont getWhiteText() {
		return whiteText;
	}

	public static Image getStationCursorSmall() {
		return stationCursorSmall;
	}
	
	public static Image getStationCursorLarge() {
		return stationCursorLarge;
	}
	
	public static Image getStationFoundSmall() {
		return stationFoundSmall;
	}
	
	public static Image getStationFoundLarge() {
		return stationFoundLarge;
	}

	public static Image getRouteBlueHelp() {
		return routeBlueHelp;
	}

	public static Image getRouteOrangeHelp() {
		return routeOrangeHelp;
	}

	public static Image getStationNode() {
		return stationNode;
	}

}
