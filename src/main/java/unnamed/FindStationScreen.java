/*
 * Adds a hint text and a "Find Station" button to the given form. Pressing that button opens a
 * station picker. A station index passed to select is saved in settings, flagged on the marker
 * layer and then closes the map menu when a map screen was given.
 */
package unnamed;

public class FindStationScreen implements CommandListener, Selectable {

	private TextLabel hint;
	public Label findButton;
	public StationScreen dialog;
	public AnimatedMarker navigator;
	public TubeMapScreen listener;
	private TextFont font;
	private UiComponent form;

	public FindStationScreen(TextFont font, UiComponent display, AnimatedMarker markerLayer,
			TubeMapScreen callback) {
		this.font = font;
		this.form = display;
		this.navigator = markerLayer;
		this.listener = callback;
		this.hint = new TextLabel(this.font,
				"To search for a station and show it on the map click the \"Find Station\" button below:",
				68);
		this.findButton = new Label(MapResources.getWhiteBoldFont(), "Find Station \u00bb", 3, this);
		this.form.append(this.hint);
		this.form.append(this.findButton);
	}

	public boolean onCommand(Command command) {
		// Compares by identity, so only the button this screen created is handled; any other
		// command returns false.
		if (this.findButton == command) {
			this.dialog = new StationScreen(this, true);
			this.dialog.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the station screen (which leaves an open one open), stores the choice, flags the
	 * station on the map, then hides the menu.
	 */
	public void select(int item) {
		// The dialog stays null until the button has been pressed at least once.
		if ((null != this.dialog)) {
			this.dialog.show();
		}

		AppSettings.setFoundStation(item);
		this.navigator.applyFlags(item, (byte) 16, true, true);
		if (null != this.listener) {
			this.listener.hideMenu();
		}

	}
}
