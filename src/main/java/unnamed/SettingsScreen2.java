package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Route search form: two station choices, a route option toggle, an optional time zone choice and
 * a save button.
 */
public final class SettingsScreen2 extends ScreenHolder implements DialogListener, Filter, CommandListener, TickListener {

    private TextItem titleItem;
    private Label leftChoice;
    private Label rightChoice;
    private Label saveButton;
    public Label extraChoice;
    private StationListScreen previewScreen;            // StationListScreen
    private ResultListScreen pickerScreen;               // ResultListScreen
    RouteLayer listener;
    short leftValue = -1;
    short rightValue = -1;
    boolean firstRun = true;
    public boolean dirty = false;
    private int state = 0;
    public boolean ready;
    public boolean finished;
    public QueueNode[] levels;
    private TaskQueueThread worker;
    private ToggleItem toggle;
	private TextItem toggleLabel;
	private TextItem zoneLabel;
	public ItemListScreen colorScreen;
	public ItemGroupIndex model;

    public SettingsScreen2(TextFont tf, UiComponent w, RouteLayer rl) {
    	super(tf, w);

        listener = rl;
        levels = null;
    }

    protected final void onDeactivate() {
        AppMidlet mid = AppMidlet.getInstance();
        short[] search1;
        // The saved search is used only while the user has not picked new stations.
        if( (search1 = UserSettings.getSearch()) != null && !dirty ) {
            leftValue  = search1[0];
            rightValue = search1[1];
        }
        titleItem = new TextItem(display, mid.getText(45), 3);
        addChild(titleItem);
        // A value of -1 means no station has been chosen yet.
        leftChoice = new Label(UiAssets.whiteText, (-1 == leftValue)? mid.getText(46) : new StringBuffer().append(mid.getText(48)).append(' ').append(TransitNetwork.getStationName(leftValue)).toString(),1,this);
        addChild(leftChoice);
        // The focus falls to the first unfilled choice: left, then right, then save once both are set.
        leftChoice.setSelected(-1 == leftValue);
        rightChoice = new Label(UiAssets.whiteText, (-1 == rightValue)? mid.getText(47) : new StringBuffer().append(mid.getText(49)).append(' ').append(TransitNetwork.getStationName(rightValue)).toString(),1,this);
        addChild(rightChoice);
        rightChoice.setSelected(-1 != leftValue && -1 == rightValue);
        
        // If either toggle image fails to load, the toggle and its label are left out.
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
        
        // extraChoice is created only for networks with a real-time zone.
        if(TransitNetwork.getInstance().hasRealTimeZone()) {
	        zoneLabel = new TextItem(UiAssets.blackText, mid.getText( 53 ), 1 );
	        extraChoice = new Label(UiAssets.whiteText, TransitNetwork.getInstance().getTimeZone(UserSettings.getTimeZone()).label, 1,this);
	        addChild(zoneLabel);
	        addChild(extraChoice);
        }
        saveButton = new Label(UiAssets.whiteText, mid.getText(51), 1,this);
        addChild(saveButton);
        saveButton.setSelected(-1 != leftValue && -1 != rightValue);
        if(root != null)
        	root.invalidate();
        // Cleared so that the next rebuild reloads the saved search.
        dirty = false;
    }

    protected final void onActivate() {
        removeChild(titleItem);
        removeChild(leftChoice);
        removeChild(rightChoice);
        removeChild(toggleLabel);
        removeChild(toggle);
        removeChild(zoneLabel);
        removeChild(extraChoice);
        removeChild(saveButton);
    }

    StationListScreen getPreviewScreen() {
        StationListScreen psl;
        if((psl = previewScreen) == null) {
            psl = new StationListScreen(display, root, this);
            previewScreen = psl;
        }
        return psl;
    }

    ResultListScreen getPickerScreen() {
    	// Read only when the picker is first created. Later calls reuse that screen unchanged.
    	boolean freshSearch = firstRun || null == UserSettings.getSearch();
        ResultListScreen rsl;
        if((rsl = pickerScreen) == null) {
        	rsl = new ResultListScreen(display, root, listener, freshSearch, this);
            pickerScreen = rsl;
        }
        return rsl;
    }

    public final boolean onCommand(Command c) {
        if(leftChoice == c) {
        	boolean forward = true; 
        	StationListScreen preview = getPreviewScreen();
        	preview.forward = forward;
            transitionTo(this, preview);
            return true;
        }
        if(rightChoice == c) {
        	boolean forward = false; 
        	StationListScreen preview = getPreviewScreen();
        	preview.forward = forward;
            transitionTo(this, preview);
            return true;
        }
        if(saveButton == c) {
            // The same station at both ends, or one not chosen yet (-1), is refused before any lookup.
            if(leftValue != rightValue && -1 != leftValue && -1 != rightValue) {
                // route request
                SettingsScreen2 lass = this;
                short leftIndex = leftValue;
                short rightIndex = rightValue;
                SettingsScreen2 mid2 = lass;
                // The worker is started lazily and shut down in onTick, so each save after a
                // finished load starts a fresh thread.
                if(null == lass.worker) {
                    lass.worker = new TaskQueueThread();
                    lass.worker.start();
                }
                short[] search = new short[2];
                search[0] = leftIndex;
                search[1] = rightIndex;
                UserSettings.saveSearch(search);
                // The flags are reset before scheduling, so onTick does not act on an earlier
                // load.
                mid2.state = 0;
                mid2.finished= false;
                mid2.ready  = false;
                TickScheduler.scheduleEveryFrame(mid2);
                mid2.worker.enqueue(new RouteLoadTask(leftIndex, rightIndex, UserSettings.getRouteOption() == 0, UserSettings.getTimeZone(), mid2));
            } else {
                new ConfirmDialog( AppMidlet.getInstance().getText( 52 ), (byte) 1, UiAssets.blackText, UiAssets.whiteText, this, 300).show();
            }
            return true;
        }

        if(extraChoice == c) {
            if(colorScreen == null)
            	colorScreen = new ItemListScreen(display, root, this);
            transitionTo(this, colorScreen);
            return true;
        }
        
        return false;
    }

    public final void onTick() {
    	switch (state) {
		// Case 0 waits for ready, then case 1 waits for finished. Results are shown only if levels
		// is non-null.
		case 0:
			if(ready) {
				MainMenu3.hasParent();
	    		state = 1;
			}
			break;
		case 1:
			if(finished) {
	    		TickScheduler.remove(this);
	    		MainMenu3.destroy();
	    		worker.shutdown();
	    		worker = null;
	    		if(this.levels != null) {
			    	ResultListScreen nextScreen = getPickerScreen();
			    	nextScreen.setPrevQueryResults(levels, leftValue, rightValue, firstRun);
		            transitionTo(this, nextScreen);
	    		}
	    		state = 0;
			}
		default:
			break;
		}
	}

    public final void setBinding(short index, boolean isFirst) {
        if(isFirst) {
            leftValue = index;
        } else {
            rightValue = index;
        }
        // Marks a user change so that onDeactivate keeps it instead of the saved search.
        dirty = true;
        transitionTo(getPreviewScreen(), this);
    }

    public final void onCancel() {
    }

    public final void onDialogResult(ConfirmDialog dd, byte b) {
    }

	@Override
	public boolean accept(ToggleItem item) {
		if(item == toggle) {
			UserSettings.setRouteOption(item.getValue());
			return true;
		}

		return false;
	}


}
