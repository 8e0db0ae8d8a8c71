/*
 * Shows a found route as a list of rows with approve and cancel buttons. setPrevQueryResults
 * stores the path and its end stations first. onDeactivate then builds an approve button, a
 * summary header, station and line rows at the start and at each route change, a final station
 * row, a note and a cancel button. When no path is set, it builds a no-route header instead.
 * onActivate removes what was built, and onCommand hands approve to the planner controller and
 * cancel to the controller's listener before dismissing the parent menu.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ResultListScreen extends ScreenHolder implements CommandListener {
    private RouteLayer owner;
    QueueNode[] items;
    /**
     * When true, the start and end stations get marks 2 and 4 on the owner layer.
     */
    boolean flag;
    private TextItem header;
    private Label approveButton;
    private Label cancelButton;
    private UiComponent parentMenu;
    private Vector rows;
    private RoutePlannerScreen controller;

    /**
     * -1 means unset; both values must differ from -1 for a route to show.
     */
    short firstIndex = -1;
	short lastIndex = -1;

    public ResultListScreen(TextFont label, UiComponent parentMenu, RouteLayer owner, boolean flag, RoutePlannerScreen controller) {
        super(label, parentMenu);
        this.owner = owner;
        this.flag = flag;
        this.parentMenu = parentMenu;
        this.controller = controller;

        items = null;
        lastIndex = -1;
        firstIndex = lastIndex;
    }


    /**
     * Hands over the route found between the two stations; flag marks them on the map.
     */
    final void setPrevQueryResults(QueueNode[] route, short first, short last, boolean mark) {
        items = route;
        firstIndex = first;
        lastIndex = last;
        flag = mark;
    }

    protected final void onDeactivate() {

        AppMidlet app = AppMidlet.getInstance();
        approveButton = new Label(UiAssets.getWhiteText(), app.getText(40), 20, this);
        addChild(approveButton);
        boolean hasSelectedRoute = null != items && (items.length != 0 && firstIndex != -1 && lastIndex != -1);
        if (hasSelectedRoute) {
            if (null == rows) {
                rows = new Vector();
            }

            // Placeholder text; the summary is set after the loop, once the totals are known.
            header = new TextItem(display, " ", 20);
            addChild(header);
            int cost = 0;
            short previousLine = -1;
            // These Hashtables act as sets: lines counts distinct lines whose type isn't 1, and
            // stations counts distinct stations.
            Hashtable lines = new Hashtable();
            Hashtable stations = new Hashtable();

            for(int i = 0; i < items.length; ++i) {
            	short line = TransitNetwork.getInstance().getNodeRouteId(items[i].key);
                short station = TransitNetwork.getInstance().getNodeStation(items[i].key);

                if (TransitNetwork.getInstance().getLine(line).type != 1) {
                    lines.put(new Short(line), new Short(line));
                }

                stations.put(new Short(station), new Short(station));

                if (i == 0) {
                	station = TransitNetwork.getInstance().getNodeStation(items[i].key);
                    if (flag) {
                    	owner.setFlags(station, (byte) 2, true);
                    }
                    addStationRow(0, station, -1, line);
                    addLineRow(line);
                    previousLine = line;
                } else {
                    short node = TransitNetwork.getInstance().getNodeRoute(items[i].key);
                    // A route change starts a new leg. kind is 3 if the leg just ended was on a
                    // type 1 line, else 1, and the station row carries the old and new line
                    // colours.
                    if (node != TransitNetwork.getInstance().getNodeRoute(items[i - 1].key)) {
                        int kind;
                        if (TransitNetwork.getInstance().getLine(previousLine).type == 1) {
                            kind = 3;
                        } else {
                            kind = 1;
                        }

                        cost += TransitNetwork.getInstance().getLinkCost(items[i].parentIndex);
                        node = TransitNetwork.getInstance().getNodeStation(items[i].key);
                        addStationRow(kind, node, previousLine, line);
                        addLineRow(line);
                        previousLine = line;
                    } else if (i == items.length - 1) {
                        cost += TransitNetwork.getInstance().getLinkCost(items[i].parentIndex);
                        node = TransitNetwork.getInstance().getNodeStation(items[i].key);
                        if (flag) {
                            owner.setFlags(node, (byte) 4, true);
                        }
                        addStationRow(2, node, line, -1);
                    } else {
                        cost += TransitNetwork.getInstance().getLinkCost(items[i].parentIndex);
                    }
                }
            }

            // Text 42 gets the total link cost, the stops as distinct stations minus one, and the
            // number of distinct lines; for example, cost 12 over 4 stations on 2 lines gives
            // "12", "3", "2".
            header.setText(app.getFormattedText(42, new String[]{"" + cost, "" + (stations.size() - 1), "" + lines.size()}));
            approveButton.setSelected(true);
            TextItem note = new TextItem(UiAssets.getBlackText(), app.getText(43), 17);
            addChild(note);
            // Only the note joins rows here; the header and buttons are removed by their fields in
            // onActivate.
            rows.addElement(note);
            cancelButton = new Label(UiAssets.getWhiteText(), app.getText(44), 17, this);
            addChild(cancelButton);
        } else {
        	// no route to show
            header = new TextItem(display, app.getText(41), 20);
            addChild(header);
            // With no route, marks 2 and 4 are passed false with -1 in place of a station.
            owner.setFlags(-1, (byte) 2, false);
            owner.setFlags(-1, (byte) 4, false);
        }
    }
    
    private void addLineRow(short line) {
        int color = TransitNetwork.getLineForeground(line);
        Line lineInfo = TransitNetwork.getInstance().getLine(line);
        // Type 1 lines get a colour bar with no name text.
        ColorBarItem item = new ColorBarItem(UiAssets.getBlueText(), lineInfo.type == 1 ? null : lineInfo.name, 4, color, TransitNetwork.getInstance().getLineImage(line));
        addChild(item);
        rows.addElement(item);
    }

    private void addStationRow(int kind, short station, int previousLine, int nextLine) {
    	// A missing line (-1) becomes Integer.MAX_VALUE as its colour: the first row has no
    	// previous line, and the end row has no next line.
    	ColorItem item = new ColorItem(UiAssets.getBlueText(), kind, TransitNetwork.getStationName(station), previousLine == -1 ? Integer.MAX_VALUE : TransitNetwork.getLineForeground(previousLine), nextLine == -1 ? Integer.MAX_VALUE : TransitNetwork.getLineForeground(nextLine), nextLine);
        addChild(item);
        rows.addElement(item);
    }

    protected final void onActivate() {
    	removeChild(header);
        removeChild(approveButton);
        removeChild(cancelButton);
        UiComponent row = null;

        // Emptying rows lets the next build start fresh; rows stays null if no route was ever
        // shown.
        while (null != rows && !rows.isEmpty()) {
            row = (UiComponent) rows.elementAt(0);
            removeChild(row);
            rows.removeElement(row);
        }

    }

    public final boolean onCommand(Command command) {
        // Approve resets both picker values to -1, sets firstRun and reopens the picker screen;
        // dirty keeps the cleared values from being replaced by the saved search.
        if (approveButton == command && null != this.controller) {
        	this.controller.endStation = -1;
        	this.controller.startStation = -1;
        	this.controller.firstRun = true;
        	this.controller.dirty = true;
            this.controller.transitionTo(this.controller.getResultScreen(), this.controller);
            return true;
        } else if (cancelButton == command && null != this.controller) {
        	// Cancel hands the controller's model to its listener, if there is one, and then
        	// dismisses the parent menu, which must be an AnimatedView.
        	if (controller.listener != null) {
        		controller.listener.loadRoutes(controller.model);        		
        	}
        	((AnimatedView)parentMenu).dismiss();
        	return true;
        } else {
        	return false;
        }
    }
}
