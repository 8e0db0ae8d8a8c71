package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * JourneyForm's results: the route that RouteFinder found, as station and line rows under a summary
 * header, with a button for a new search. ResultListScreen does the same for RoutePlannerScreen.
 */
public final class RouteResultScreen extends ScreenHolder implements CommandListener {
    private AnimatedMarker host;
    private JourneyForm form;
    private TextItem header;
    private Label newSearchButton;
    private Vector rows = new Vector();

    /** The route from RouteFinder.findRoute: the top is the first station after the start. */
    public Stack path;
    public short startStation = -1;
    public short endStation = -1;
    /** Marks the start and end stations on the map. */
    public boolean liveMode;

    public RouteResultScreen(TextFont font, UiComponent root, AnimatedMarker host, boolean live, JourneyForm form) {
        super(font, root);
        this.host = host;
        this.liveMode = live;
        this.form = form;
    }

    /**
     * Builds the screen content; onActivate removes it again.
     */
    protected final void onDeactivate() {
        AppMidlet app = AppMidlet.getInstance();
        newSearchButton = new Label(display, app.getText(40), 20, this);
        addChild(newSearchButton);
        if (null == path || path.isEmpty()) {
            header = new TextItem(display, app.getText(41), 20);
            addChild(header);
            return;
        }
        header = new TextItem(display, " ", 20);
        addChild(header);
        PositionKey first = (PositionKey) path.peek();
        short station = (short) (first.offset & 0xFFFF);
        byte line = first.row;
        int minutes = 0;
        Hashtable lines = new Hashtable();
        if (liveMode) {
            host.setFlags(station, (byte) 2, true);
        }
        addStationRow(0, station, -1, line);
        addLineRow(line);
        for (int i = path.size() - 1; i >= 0; i--) {
            PositionKey key = (PositionKey) path.elementAt(i);
            lines.put(new Integer(key.row), new Integer(key.row));
            // A link on another line than the one before it starts at a change station.
            if (key.row != line) {
                addStationRow(1, station, line, key.row);
                addLineRow(key.row);
                line = key.row;
            }
            minutes += key.flags;
            station = key.id;
        }
        if (liveMode) {
            host.setFlags(station, (byte) 4, true);
        }
        addStationRow(2, station, line, -1);
        header.setText(app.getFormattedText(42, new String[] {"" + minutes, "" + path.size(), "" + lines.size()}));
    }

    private void addLineRow(int line) {
        ColorBarItem item = new ColorBarItem(display, TransitData.getRouteLabel(line), 4, TransitData.getRouteFg(line), null);
        addChild(item);
        rows.addElement(item);
    }

    private void addStationRow(int kind, short station, int previousLine, int nextLine) {
        ColorItem item = new ColorItem(display, kind, RouteFinder.stationName(station), previousLine == -1 ? Integer.MAX_VALUE : TransitData.getRouteFg(previousLine), nextLine == -1 ? Integer.MAX_VALUE : TransitData.getRouteFg(nextLine), nextLine);
        addChild(item);
        rows.addElement(item);
    }

    /**
     * Removes everything that onDeactivate added.
     */
    protected final void onActivate() {
        removeChild(header);
        removeChild(newSearchButton);
        while (!rows.isEmpty()) {
            removeChild((UiComponent) rows.elementAt(0));
            rows.removeElementAt(0);
        }
    }

    /**
     * A new search clears both stations and goes back to the form.
     */
    public final boolean onCommand(Command command) {
        if (newSearchButton != command) {
            return false;
        }
        form.startStop = -1;
        form.endStop = -1;
        form.transitionTo(this, form);
        return true;
    }
}
