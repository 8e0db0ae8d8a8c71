/*
 * Lets the user choose start and end stations, a route option and, on some networks, a time zone,
 * then runs a route search on a background TaskQueueThread. Station picks come back through
 * setBinding and the option through accept; saving enqueues a RouteLoadTask that is given this
 * screen. onTick polls the public ready and finished flags, showing a busy overlay once ready.
 * Once finished, it stops the worker and passes levels to a cached ResultListScreen. Child items
 * are built in onDeactivate and removed in onActivate.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RoutePlannerScreen extends ScreenHolder implements DialogListener, Filter, CommandListener, TickListener {

    private TextItem titleItem;
    private Label startButton;
    private Label endButton;
    private Label saveButton;
    public Label zoneButton;
    private StationListScreen stationScreen;            // StationListScreen
    private ResultListScreen resultScreen;               // ResultListScreen
    RouteLayer listener;
    /**
     * -1 means no station chosen, for either end.
     */
    short startStation = -1;
    short endStation = -1;
    boolean firstRun = true;
    /**
     * True after setBinding, so the next rebuild keeps the user's picks instead of reloading the
     * saved search.
     */
    public boolean dirty = false;
    /**
     * 0 waits for ready, 1 waits for finished.
     */
    private int state = 0;
    public boolean ready;
    public boolean finished;
    /**
     * Route result for ResultListScreen; if it is null when the search finishes, the screen stays
     * here.
     */
    public QueueNode[] levels;
    private TaskQueueThread worker;
    private ToggleItem toggle;
	private TextItem toggleLabel;
	private TextItem zoneLabel;
	public ItemListScreen zoneScreen;
	public ItemGroupIndex model;

    public RoutePlannerScreen(TextFont font, UiComponent host, RouteLayer map) {
    	super(font, host);

        listener = map;
        levels = null;
    }

    protected final void onDeactivate() {
        AppMidlet mid = AppMidlet.getInstance();
        short[] saved;
        // Index 0 of the saved search is the start and index 1 the end.
        if( (saved = UserSettings.getSearch()) != null && !dirty ) {
            startStation  = saved[0];
            endStation = saved[1];
        }
        titleItem = new TextItem(display, mid.getText(45), 3);
        addChild(titleItem);
        // An unset station shows text 46; a set one shows text 48 followed by the station name.
        startButton = new Label(UiAssets.whiteText, (-1 == startStation)? mid.getText(46) : new StringBuffer().append(mid.getText(48)).append(' ').append(TransitNetwork.getStationName(startStation)).toString(),1,this);
        addChild(startButton);
        // The focus falls to the first unfilled choice: left, then right, then save once both are set.
        startButton.setSelected(-1 == startStation);
        endButton = new Label(UiAssets.whiteText, (-1 == endStation)? mid.getText(47) : new StringBuffer().append(mid.getText(49)).append(' ').append(TransitNetwork.getStationName(endStation)).toString(),1,this);
        addChild(endButton);
        endButton.setSelected(-1 != startStation && -1 == endStation);
        
        // If either toggle image fails to load, neither the toggle nor its label is added.
        try {
			Image lft = Image.createImage("/toggle-yes.png");
			Image rgt = Image.createImage("/toggle-no.png");
			
			toggleLabel = new TextItem( UiAssets.blackText, mid.getText( 50 ), 1 );
			toggle = new ToggleItem(lft, rgt, 0, 1, this);
			toggle.setValue(UserSettings.getRouteOption());
			addChild(toggleLabel);
			addChild(toggle);
			
		} catch (Exception e) {
		}
        
        // zoneButton is created only for networks with a real-time zone.
        if(TransitNetwork.getInstance().hasRealTimeZone()) {
	        zoneLabel = new TextItem(UiAssets.blackText, mid.getText( 53 ), 1 );
	        zoneButton = new Label(UiAssets.whiteText, TransitNetwork.getInstance().getTimeZone(UserSettings.getTimeZone()).label, 1,this);
	        addChild(zoneLabel);
	        addChild(zoneButton);
        }
        saveButton = new Label(UiAssets.whiteText, mid.getText(51), 1,this);
        addChild(saveButton);
        saveButton.setSelected(-1 != startStation && -1 != endStation);
        if(root != null)
        	root.invalidate();
        // Cleared so a later rebuild reloads the saved search again.
        dirty = false;
    }

    protected final void onActivate() {
        // Removes the same children onDeactivate adds, so the next rebuild does not duplicate
        // them.
        removeChild(titleItem);
        removeChild(startButton);
        removeChild(endButton);
        removeChild(toggleLabel);
        removeChild(toggle);
        removeChild(zoneLabel);
        removeChild(zoneButton);
        removeChild(saveButton);
    }

    StationListScreen getStationScreen() {
        StationListScreen psl;
        // Created on first use and reused afterwards, so its state carries across visits.
        if((psl = stationScreen) == null) {
            psl = new StationListScreen(display, root, this);
            stationScreen = psl;
        }
        return psl;
    }

    ResultListScreen getResultScreen() {
    	// freshSearch reaches only the constructor, so it counts only when the result screen is
    	// first created.
    	boolean freshSearch = firstRun || null == UserSettings.getSearch();
        ResultListScreen rsl;
        if((rsl = resultScreen) == null) {
        	rsl = new ResultListScreen(display, root, listener, freshSearch, this);
            resultScreen = rsl;
        }
        return rsl;
    }

    public final boolean onCommand(Command c) {
        if(startButton == c) {
        	StationListScreen preview = getStationScreen();
        	// The start and end buttons share one station screen, with forward true for the start
        	// and false for the end.
        	preview.forward = true;
            transitionTo(this, preview);
            return true;
        }
        if(endButton == c) {
        	StationListScreen preview = getStationScreen();
        	preview.forward = false;
            transitionTo(this, preview);
            return true;
        }
        if(saveButton == c) {
            // The same station at both ends, or one not chosen yet (-1), is refused before any lookup.
            if(startStation != endStation && -1 != startStation && -1 != endStation) {
                // route request
                // The worker is started lazily and shut down in onTick, so each save after a
                // finished load starts a fresh thread.
                if(null == worker) {
                    worker = new TaskQueueThread();
                    worker.start();
                }
                // The pair is saved before the search, so a later rebuild restores it.
                short[] search = new short[2];
                search[0] = startStation;
                search[1] = endStation;
                UserSettings.saveSearch(search);
                // Flags are cleared before ticking starts, so onTick cannot act on the previous
                // search's results.
                state = 0;
                finished= false;
                ready  = false;
                TickScheduler.scheduleEveryFrame(this);
                // Route option 0 is passed as true.
                worker.enqueue(new RouteLoadTask(startStation, endStation, UserSettings.getRouteOption() == 0, UserSettings.getTimeZone(), this));
            } else {
                // Otherwise a dialog with text 52 is shown and no search starts.
                new ConfirmDialog( AppMidlet.getInstance().getText( 52 ), (byte) 1, UiAssets.blackText, UiAssets.whiteText, this, 300).show();
            }
            return true;
        }

        if(zoneButton == c) {
            // The zone list screen is created on first use and then reused.
            if(zoneScreen == null)
            	zoneScreen = new ItemListScreen(display, root, this);
            transitionTo(this, zoneScreen);
            return true;
        }
        
        return false;
    }

    public final void onTick() {
    	switch (state) {
		case 0:
			if(ready) {
				BusyOverlay.show();
	    		state = 1;
			}
			break;
		case 1:
			if(finished) {
	    		TickScheduler.remove(this);
	    		BusyOverlay.hide();
	    		worker.shutdown();
	    		worker = null;
	    		// The result screen opens only when levels is set; state returns to 0 either way.
	    		if(this.levels != null) {
			    	ResultListScreen nextScreen = getResultScreen();
			    	nextScreen.setPrevQueryResults(levels, startStation, endStation, firstRun);
		            transitionTo(this, nextScreen);
	    		}
	    		state = 0;
			}
		default:
			break;
		}
	}

    /**
     * isFirst true sets the start station and false the end; both mark the picks dirty and go back
     * from the station screen to this one.
     */
    public final void setBinding(short index, boolean isFirst) {
        if(isFirst) {
            startStation = index;
        } else {
            endStation = index;
        }
        dirty = true;
        transitionTo(getStationScreen(), this);
    }

    public final void onCancel() {
    }

    public final void onDialogResult(ConfirmDialog dd, byte b) {
    }

	@Override
	public boolean accept(ToggleItem item) {
		// Stores the toggle value as the route option; any other toggle returns false.
		if(item == toggle) {
			UserSettings.setRouteOption(item.getValue());
			return true;
		}

		return false;
	}


}
