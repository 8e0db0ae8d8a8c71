package unnamed;

/**
 * Adds the main-menu entries to the given screen. The second button exists only when
 * LocationService reports availability.
 */
public class MainMenu2 implements CommandListener, KeyListener {
    private Label secondaryButton;
    public MainCanvas observer;
    public RouteLayer parentView;
    private TextFont displayLabel;
    private UiComponent screen;
    public Label primaryButton;
    private TextItem buttonRow;
    public ItemSelectForm activeDialog;

    public MainMenu2(TextFont label, UiComponent screen, RouteLayer parentView, MainCanvas observer) {
        displayLabel = label;
        this.screen = screen;
        this.parentView = parentView;
        this.observer = observer;
        AppMidlet app = AppMidlet.getInstance();
        buttonRow = new TextItem(displayLabel, app.getText(10), 68);
        primaryButton = new Label(UiAssets.whiteText, app.getText(11), 3, this);
        this.screen.append(buttonRow);
        this.screen.append(primaryButton);
        // When this check fails, secondaryButton stays null.
        if (LocationService.isAvailable()) {
        	secondaryButton = new Label(UiAssets.whiteText, app.getText(12), 3, this);
        	this.screen.append(secondaryButton);
        }
    }

    /**
     * Returns true when the command was one of this menu's buttons.
     */
    public boolean onCommand(Command command) {
        if (primaryButton == command) {
            activeDialog = new ItemSelectForm(this, true);
            activeDialog.show();
            return true;
        } else if (secondaryButton == command) {
        	NearbyListScreen nearby = new NearbyListScreen(this);
        	nearby.show();
        	return true;
        } else {
        	return false;
        }
    }

    /**
     * Closes any open select dialog, stores the chosen station, marks it on the map with flag 16
     * and refreshes the map.
     */
    public void onEvent(int cookie) {
    	if (null != activeDialog) {
    		activeDialog.close();
    	}

        UserSettings.setFoundStation(cookie);
        parentView.updateFlags(cookie, (byte) 16, true, true);
        if (null != observer) {
            observer.refreshMap();
        }
    }
}
