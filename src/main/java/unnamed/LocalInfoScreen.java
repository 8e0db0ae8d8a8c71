package unnamed;

/**
 * The local information entry of TubeMapScreen's menu: once a station is found and marked, it asks
 * whether to open that station's local information page, which ends the app. ActionScreen does the
 * same for MainCanvas.
 */
public final class LocalInfoScreen extends FindStationScreen implements ActionHandler {

	public LocalInfoScreen(TextFont font, UiComponent display, AnimatedMarker markerLayer, TubeMapScreen callback) {
		super(font, display, markerLayer, callback);
	}

	/**
	 * The station search opens without returning by itself.
	 */
	public final boolean onCommand(Command command) {
		if (findButton != command) {
			return false;
		}
		dialog = new StationScreen(this, false);
		dialog.show();
		return true;
	}

	public final void select(int item) {
		super.select(item);
		// the map's menu is hidden while the question is shown
		TubeMapScreen.menu.setVisible(false);
		new MessageDialog(AppMidlet.getInstance().getText(28), (byte) 6, MapResources.blackPlainFont,
				MapResources.whiteBoldFont, this, 300).show();
	}

	public final void onReset() {
		TubeMapScreen.menu.setVisible(false);
	}

	/**
	 * Result 2 opens the page of the found station; any other result shows the menu again.
	 */
	public final void onEvent(MessageDialog dialog, byte result) {
		if (2 == result) {
			TubeMapScreen.openStationInfo(AppSettings.getFoundStation());
			return;
		}
		TubeMapScreen.menu.setVisible(true);
	}
}
