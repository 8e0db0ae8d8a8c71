/*
 * Lists the lines serving one station: opening the screen fetches the station's line ids, adds the
 * station name as a header, sizes every entry to the widest line name and appends one MarqueeItem
 * per real line. Lines with a link file get a detail URL and this screen as item listener.
 * Commands the superclass does not handle open a yes/no ConfirmDialog, and a "yes" result calls
 * MainCanvas.showError with this station id. Hiding the screen makes the map view visible again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RouteScreen extends TransitionScreen implements ItemListener, DialogListener, CommandListener, ScreenListener {

	private short routeId;
	private Command addButton;
	private short[] segments;
	private int segmentCount;

	public RouteScreen(short routeId) {
		
		super(WidgetRenderer.copyLeftBounds(), 
			Graphics.LEFT | Graphics.VCENTER, 
				false, true, true, 
					new PaintStyle(WidgetRenderer.getCloseButtonImage()), null, 300);
		setListener((ScreenListener)this);
		addButton = new PaintStyle(WidgetRenderer.getCloseButtonImage());
		setOwner(addButton);
		this.routeId = routeId;
	}
	
	public final void onScreenShown(TransitionScreen source, boolean softMenuPending) {
		// The array and its count come from two separate calls; both loops stop at the count, not
		// at the array length.
		segments = TransitNetwork.getRealLinesAt(routeId);
		segmentCount = TransitNetwork.countRealLinesAt(routeId);
		source.append(new TextItem(UiAssets.getBlueText(), TransitNetwork.getStationName((int)routeId), Graphics.HCENTER | Graphics.TOP));
		UiComponent parent = source;
		
		TextFont darkText;
		int renderWidth = 0;
		int textWidth = 0;
		
		// find the widest line name so all entries line up
		for(int i = 0;i < segmentCount;i++) {
			if(TransitNetwork.isLineReal(segments[i])) {
				if(TransitNetwork.isLineDarkFont(segments[i])) {
					darkText = UiAssets.getBlueText();
				} else {
					darkText = UiAssets.getWhiteText();
				}
				textWidth = darkText.stringWidth(TransitNetwork.getLineName(segments[i]));
				// Tracks the maximum across real lines only, each measured in the font it will be
				// drawn with; widths of 40 and 55 give a renderWidth of 55.
				if(renderWidth < textWidth) {
					renderWidth = textWidth;
				}
			}
		}
		
		StringBuffer linkBuilder = new StringBuffer();
		
		for(int i = 0;i < segmentCount;i++) {
			if(TransitNetwork.isLineReal(segments[i])) {
				if(TransitNetwork.isLineDarkFont(segments[i])) {
					darkText = UiAssets.getBlueText();
				} else {
					darkText = UiAssets.getWhiteText();
				}
				// Lines with a link file get a link built from getLineDetailUrl() and the encoded file
				// name, plus this screen as listener.
				if(!TransitNetwork.getLineLinkFile(segments[i]).equals("")) {
					// The buffer is shared across iterations, so it is reset before each URL;
					// otherwise each link would carry the previous lines' URLs in front of its
					// own.
					linkBuilder.setLength(0);
					linkBuilder.append(UserSettings.getLineDetailUrl());
					AdBanner.appendEncoded(linkBuilder, TransitNetwork.getLineLinkFile(segments[i]));
					parent.append(new MarqueeItem(darkText, 
							TransitNetwork.getLineName(segments[i]), 
							TransitNetwork.getInstance().getLineImage(segments[i]), AppMidlet.getInstance().getText(93), 
							linkBuilder.toString(), segments[i], 
							TransitNetwork.getLineForeground(segments[i]), TransitNetwork.getLineBackground(segments[i]), 
							renderWidth, RouteScreen.this));
				} else {
					// Entries without a link file get a different caption (text 94), an empty URL
					// and no listener, so selecting them never reaches onItemSelected.
					parent.append(new MarqueeItem(darkText, 
							TransitNetwork.getLineName(segments[i]), 
							TransitNetwork.getInstance().getLineImage(segments[i]), AppMidlet.getInstance().getText(94), 
							"", segments[i], 
							TransitNetwork.getLineForeground(segments[i]), TransitNetwork.getLineBackground(segments[i]), 
							renderWidth, null));
				}
			}
		}
		
		source.append(new TextItem(UiAssets.getBlackText(), AppMidlet.getInstance().getText(92)));
		source.append(new Label(UiAssets.getWhiteText(), AppMidlet.getInstance().getText(26), Graphics.HCENTER | Graphics.TOP, this));
	}

	public final void onScreenHidden(TransitionScreen source, boolean transitionIsClosing) {
		MainCanvas.mapView.setVisible(true);
	}
	
	/**
	 * Passes the selected item's width to a new AdScreen; the line id and URL of the item are not
	 * used here.
	 */
	public final void onItemSelected(MarqueeItem item) {
		new AdScreen(item.width);
	}
	
	public final void onItemDeselected(MarqueeItem item) {
	}
	
	/**
	 * Called by ConfirmDialog as it appears, so showing the question has no effect here.
	 */
	public final void onCancel() {
	}
	
	public final void onDialogResult(ConfirmDialog dialog, byte opcode) {
		// 2 is the "yes" result
		if(opcode == 2) {
			MainCanvas.showError(routeId);
		}
	}
	
	/**
	 * Returns true whether or not the superclass consumed the command, so no command passes beyond
	 * this screen.
	 */
	public final boolean onCommand(Command cmd) {
		if(!super.onCommand(cmd)) {
			// ask with yes (2) and no (4) buttons
			ConfirmDialog dialog = new ConfirmDialog(AppMidlet.getInstance().getText(28), 
				(byte)6, 
					UiAssets.getBlackText(), UiAssets.getWhiteText(), RouteScreen.this, 300);
			
			dialog.show();
		}
		return true;
	}
}
