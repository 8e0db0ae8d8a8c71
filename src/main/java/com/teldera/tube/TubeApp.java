package com.teldera.tube;

import javax.microedition.lcdui.Display;

import unnamed.AppMidlet;
import unnamed.MainCanvas;
import unnamed.UserSettings;

/**
 * Owns the single MainCanvas and switches the UI language at run time.
 */
public class TubeApp extends AppMidlet {

	private static MainCanvas mainScreen;
	
	/* (non-Javadoc)
	 * @see unnamed.AppMidlet#init()
	 */
	public final void init() {
		// create the main screen that persists throughout this app
		mainScreen = new MainCanvas(this);
		
		// init() must run before setLocale(), because setLocale() calls initMap() on the mainScreen
		// assigned here.
		Display.getDisplay(this).setCurrent(mainScreen);
	}

	private static String localeCode = null;
	/**
	 * Only 0 and 1 are accepted; any other value throws before the setting is stored or texts are
	 * reloaded.
	 */
	public static void setLocale(int locale) {
		switch(locale) {
			case 0: // English
				localeCode = "en";
				break;
			case 1: // Spanish
				localeCode = "es";
				break;
			default:
				throw new IllegalArgumentException("Invalid locale passed to TubeApp.setLocale(int)");
		}
		
		// after setting the language, make sure to store the setting so future
		// lookups will reflect the new value of this setting
		UserSettings.setLanguage(locale);
		
		// reload the localized string values and update the main screen to match
		AppMidlet app = AppMidlet.getInstance();
		// The file name is built as "/locale_" + code + ".bin", e.g. "/locale_es.bin" for locale
		// 1.
		StringBuffer path = new StringBuffer().append("/locale_");
		if(null == localeCode) {
			// fall back to the stored language, or to the device locale
			int stored = UserSettings.getLanguage();
			if(-1 == stored) {
				String property = System.getProperty("microedition.locale");
				if(null != property) {
					if(property.indexOf('-') != -1) {
						// A device locale such as "en-US" is cut to its language part, "en".
						property = property.substring(0, property.indexOf('-'));
					}
				} else {
					property = "en";
				}
				localeCode = property;
			} else {
				switch(stored) {
					case 0:
						localeCode = "en";
						break;
					case 1:
						localeCode = "es";
						break;
					default:
						break;
				}
			}
		}
		app.loadTexts(path.append(localeCode).append(".bin").toString());
	
		mainScreen.initMap();
	}
}
