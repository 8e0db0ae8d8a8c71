/*
 * Lets the user pick a station for a RoutePlannerScreen, either from a home-station row, an
 * optional found-station row or a list built from a text search. onDeactivate builds these rows
 * and the search field, and onActivate removes them along with earlier results. Each search
 * through onTextEntered replaces the result labels, and onCommand maps the pressed component to a
 * station id and passes it to controller.setBinding with the forward flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StationListScreen extends ScreenHolder implements TextEntryListener, CommandListener {
	private RoutePlannerScreen controller;
	private TextItem titleLabel;
	private TextInput searchField;
	private Vector items;
	private String[] names;
	private StackLayout fromRow;
	private StackLayout toRow;
	private PaintStyle fromButton;
	private PaintStyle toButton;
	/**
	 * Parallel to names: searchStations fills both, so a result label at position i stands for
	 * stationIds[i].
	 */
	private short[] stationIds;
	/**
	 * Passed unchanged to every setBinding call made here.
	 */
	boolean forward;

	public StationListScreen(TextFont font, UiComponent container, RoutePlannerScreen destScreen) {
		super(font, container);
		// Both arrays have 40 entries and are reused by every search; searchStations' return value
		// is used as the count of filled entries.
		names = new String[40];
		stationIds = new short[40];
		controller = destScreen;
	}
	
	protected final void onDeactivate() {
		short[] weights = new short[] { 30, 0 };
		fromRow = new StackLayout();
		fromButton = new PaintStyle(UiAssets.getStationCursorSmall());
		fromButton.setListener(StationListScreen.this);
		fromRow.append(fromButton);
		fromRow.append(new TextItem(UiAssets.getBlackText(), TransitNetwork.getStationName((int)(short)UserSettings.getStation()), Graphics.LEFT | Graphics.VCENTER));
		fromRow.setWeights(weights);
		addChild(fromRow);
		// -1 means no found station, in which case toRow and toButton are not created by this
		// call.
		int destId = UserSettings.getFoundStation();
		if(-1 != destId) {
			toRow = new StackLayout();
			toButton = new PaintStyle(UiAssets.getStationFoundSmall());
			toButton.setListener(StationListScreen.this);
			toRow.append(toButton);
			toRow.append(new TextItem(UiAssets.getBlackText(), TransitNetwork.getStationName((int)((short)destId)), Graphics.LEFT | Graphics.VCENTER));
			toRow.setWeights(weights);
			addChild(toRow);
		}
		titleLabel = new TextItem(display, AppMidlet.getInstance().getText(29), Graphics.TOP | Graphics.LEFT);
		addChild(titleLabel);
		searchField = new TextInput(display, Graphics.TOP | Graphics.LEFT, StationListScreen.this);
		addChild((UiComponent)searchField);
	}
	
	protected final void onActivate() {
		// clean up 
		removeChild(titleLabel);
		removeChild(searchField);
		removeChild(fromRow);
		removeChild(toRow);
		clearItems();
	}

	/**
	 * Removes each result from both the container and the vector until the vector is empty, so the
	 * two never drift apart; before the first search items is null and nothing happens.
	 */
	private void clearItems() {
		if(null == items)
			return;
		Object nextItem = null;
		while(!items.isEmpty()) {
			nextItem = items.elementAt(0);
			removeChild((UiComponent)nextItem);
			items.removeElement(nextItem);
		}
	}

	public final boolean onCommand(Command cmd) {
		// A null command with a controller sends the planner back to its station screen.
		if(null == cmd && null != controller) {
			controller.transitionTo(controller.getStationScreen(), controller);
			return true;
		} else if(fromButton == cmd) {
			// Without a home station (-1) the row shows the default station, which is then chosen.
			controller.setBinding((short)(-1 == UserSettings.getStation() ? TransitNetwork.getDefaultStation() : UserSettings.getStation()), forward);
			return true;
		} else if(toButton == cmd) {
			controller.setBinding((short)UserSettings.getFoundStation(), forward);
			return true;
		} else if(null != items && items.contains(cmd)) {
			// Labels are appended to items in search-result order, so the third label has index 2
			// and binds stationIds[2].
			controller.setBinding(stationIds[items.indexOf(cmd)], forward);
			return true;
		}
		return false;
	}
	
	public final void onTextEntered(TextInput input) {
		if(null == items) {
			items = new Vector();
		}
		clearItems();
		String str = input.getText();
		// Null or empty text clears earlier results and only refreshes; each branch ends in
		// refresh() so removals and additions are redrawn.
		if(null != str && 0 != str.length()) {
			int len = TransitNetwork.getInstance().searchStations(str, names, stationIds);
			if(0 == len) {
				// no matching stations
				refresh();
			} else {
				for(int i = 0;i < len;i++) {
					Label temp = new Label(display, names[i], Graphics.TOP | Graphics.LEFT, StationListScreen.this);
					temp.setBorder(false);
					addChild((UiComponent)temp);
					items.addElement(temp);
				}
				refresh();
			}
		} else {
			refresh();
		}
	}
}
