/*
 * Fills a caller-supplied container with help rows, each a StackLayout of an icon and a localized
 * text using the same 50/0 weights, separated by GaugeItem(5) spacers, and then a heading and a
 * LinkItem for the help URL. All of this happens in the constructor, and HelpScreen.this is handed
 * to that LinkItem. accept stores the string it receives and opens a yes/no ConfirmDialog.
 * onDialogResult then opens that string as a URL and quits the app only on "yes".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <code>HelpScreen</code> includes the instruction label objects to help the
 * user orient him or herself, followed by an optional customization link.
 * 
 */
public final class HelpScreen implements InputValidator, DialogListener {
	private TextFont labelColor;
	private UiComponent container;
	private StackLayout arrowsRow = null;
	private StackLayout fireRow = null;
	private StackLayout downRow = null;
	private StackLayout iconRow = null;
	private StackLayout cursorRow = null;
	private StackLayout blueHelpRow = null;
	private StackLayout orangeHelpRow = null;
	private StackLayout foundRow = null;
	/**
	 * Written by accept and read by onDialogResult once the dialog is answered; a second accept
	 * before the answer replaces the value the dialog will act on.
	 */
	private String pendingFile;
	private boolean showExtras = false;
	
	/**
	 * Constructs the menu in the given font for the provided
	 * <code>UiComponent</code>.
	 * 
	 * @param font the font to use for the menu screen
	 * @param com the <code>UiComponent</code> which receives the menu rows
	 * @param extras not used; the extra rows are always shown
	 */
	public HelpScreen(TextFont font, UiComponent com, boolean extras) {
		// cache values for future reference
		labelColor = font;
		container = com;
		this.showExtras = true;
		
		// Image.createImage throws IOException for a missing resource, and any exception here ends
		// the constructor quietly with only the rows appended so far; for example, a missing
		// /arrows.png leaves the four station and route rows and drops every row from the arrows
		// row onward.
		try {
			AppMidlet app = AppMidlet.getInstance();
			String label;
			
			// One array is given to every row, so the icon column has the same share in each row
			// and the texts line up.
			short[] proportions = new short[] { 50, 0 };
			
			this.cursorRow = new StackLayout();
			cursorRow.append(new ImageSprite(UiAssets.getStationCursorLarge()));
        	cursorRow.append(new TextItem(labelColor, app.getText(13), Graphics.TOP | Graphics.LEFT));
			cursorRow.setWeights(proportions);
        	container.append(cursorRow);
        	// A spacer follows each instruction row except the last icon row, which gets its
        	// spacer inside the extras block instead.
        	container.append(new GaugeItem(5));
        	
			this.foundRow = new StackLayout();
			foundRow.append(new ImageSprite(UiAssets.getStationFoundLarge()));
        	foundRow.append(new TextItem(labelColor, app.getText(14), Graphics.TOP | Graphics.LEFT));
			foundRow.setWeights(proportions);
        	container.append(foundRow);
        	container.append(new GaugeItem(5));
        	
			this.blueHelpRow = new StackLayout();
			blueHelpRow.append(new ImageSprite(UiAssets.getRouteBlueHelp()));
        	blueHelpRow.append(new TextItem(labelColor, app.getText(15), Graphics.TOP | Graphics.LEFT));
			blueHelpRow.setWeights(proportions);
        	container.append(blueHelpRow);
        	container.append(new GaugeItem(5));

			this.orangeHelpRow = new StackLayout();
			orangeHelpRow.append(new ImageSprite(UiAssets.getRouteOrangeHelp()));
        	orangeHelpRow.append(new TextItem(labelColor, app.getText(16), Graphics.TOP | Graphics.LEFT));
			orangeHelpRow.setWeights(proportions);
        	container.append(orangeHelpRow);
        	container.append(new GaugeItem(5));

        	// display instructions on how to move left, right, up, down; fire and more information
			this.arrowsRow = new StackLayout();
			arrowsRow.append(new ImageSprite(Image.createImage("/arrows.png")));
			SharedInstance.getInstance();
        	String moreInfo = app.getText(17);
        	arrowsRow.append(new TextItem(labelColor, moreInfo, Graphics.TOP | Graphics.LEFT));
			arrowsRow.setWeights(proportions);
        	container.append(arrowsRow);
        	container.append(new GaugeItem(5));
        	
			this.fireRow = new StackLayout();
			fireRow.append(new ImageSprite(Image.createImage("/fire.png")));
        	fireRow.append(new TextItem(labelColor, app.getText(19), Graphics.TOP | Graphics.LEFT));
			fireRow.setWeights(proportions);
        	container.append(fireRow);
        	container.append(new GaugeItem(5));

			this.downRow = new StackLayout();
			downRow.append(new ImageSprite(Image.createImage("/down.png")));
        	downRow.append(new TextItem(labelColor, app.getText(20), Graphics.TOP | Graphics.LEFT));
			downRow.setWeights(proportions);
        	container.append(downRow);
        	container.append(new GaugeItem(5));

			this.iconRow = new StackLayout();
			iconRow.append(new ImageSprite(WidgetRenderer.getCloseButtonImage()));
        	iconRow.append(new TextItem(labelColor, app.getText(21), Graphics.TOP | Graphics.LEFT));
			iconRow.setWeights(proportions);
        	container.append(iconRow);
        	
        	// display the customization option
        	if(showExtras) {
	        	container.append(new GaugeItem(5));
	        	container.append(new TextItem(labelColor, app.getText(22), Graphics.HCENTER));
        		container.append(new GaugeItem(5));
        		SharedInstance.getInstance();
        		label = app.getText(23);
	        	// The link carries the help URL from UserSettings and this object, the
	        	// InputValidator whose accept records the string to open.
	        	container.append(new LinkItem(UiAssets.getWhiteText(), UiAssets.blueItalic, label, UserSettings.getHelpUrl(), Graphics.TOP | Graphics.HCENTER, HelpScreen.this));
        	}
		} catch(Exception ex) { }
	}
	
	/**
	 * Returns true every time; the actual decision is deferred to the dialog, and mask 6 combines
	 * the yes (2) and no (4) bits.
	 */
	public final boolean accept(String input) {
		pendingFile = input;
		
		// ask with yes (2) and no (4) buttons
		new ConfirmDialog(AppMidlet.getInstance().getText(25), 
			(byte)6, 
				UiAssets.blackText, UiAssets.whiteText, HelpScreen.this, 300).show();
		return true;
	}

	/**
	 * ConfirmDialog calls onCancel as soon as it is shown, so an empty body means nothing happens
	 * when the question appears.
	 */
	public final void onCancel() {
	}

	public final void onDialogResult(ConfirmDialog dialog, byte option) {
		// 2 is the "yes" result
		if(2 == option) {
			// The URL request is issued before the UI tree is cleared and the app quits; option 4
			// (no) or 0 (closed without a button) leaves the help screen untouched.
			Platform.openUrl(pendingFile);
        	UiComponent.getRoot().removeAllChildren();
        	UiComponent.swapRoot(null);
        	AppMidlet.getInstance().quit();
		}
	}
}
