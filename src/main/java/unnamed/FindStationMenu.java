/*
 * Builds the find-station controls on a given screen and handles their presses. The constructor
 * appends a text row and a find button, and onCommand opens an ItemSelectForm or a
 * NearbyListScreen, passing this object to it. onEvent later receives the chosen station, closes
 * any open form, saves the station, flags it on the route layer and asks the canvas to redraw.
 */
package unnamed;

/**
 * Adds the find-station entries to the given screen. The second button exists only when
 * LocationService reports availability.
 */
public class FindStationMenu implements CommandListener, KeyListener {
    private Label nearbyButton;
    public MainCanvas observer;
    public RouteLayer parentView;
    private TextFont displayLabel;
    private UiComponent screen;
    public Label findButton;
    private TextItem buttonRow;
    public ItemSelectForm activeDialog;

    public FindStationMenu(TextFont label, UiComponent screen, RouteLayer parentView, MainCanvas observer) {
        displayLabel = label;
        this.screen = screen;
        this.parentView = parentView;
        this.observer = observer;
        AppMidlet app = AppMidlet.getInstance();
        buttonRow = new TextItem(displayLabel, app.getText(10), 68);
        findButton = new Label(UiAssets.whiteText, app.getText(11), 3, this);
        this.screen.append(buttonRow);
        this.screen.append(findButton);
        // When this check fails, nearbyButton stays null.
        if (LocationService.isAvailable()) {
        	nearbyButton = new Label(UiAssets.whiteText, app.getText(12), 3, this);
        	this.screen.append(nearbyButton);
        }
    }

    public boolean onCommand(Command command) {
        // Matches by reference against the labels; when nearbyButton is null, the second test
        // fails for any non-null command.
        if (findButton == command) {
            activeDialog = new ItemSelectForm(this, true);
            activeDialog.show();
            return true;
        } else if (nearbyButton == command) {
        	NearbyListScreen nearby = new NearbyListScreen(this);
        	nearby.show();
        	return true;
        } else {
        	return false;
        }
    }

    public void onEvent(int cookie) {
    	// Only the find button sets activeDialog, so it can still be null here.
    	if (null != activeDialog) {
    		activeDialog.close();
    	}

        UserSettings.setFoundStation(cookie);
        // Mark 16 is set on the chosen station in the route layer before the map is redrawn.
        parentView.updateFlags(cookie, (byte) 16, true, true);
        if (null != observer) {
            observer.refreshMap();
        }
    }
}
