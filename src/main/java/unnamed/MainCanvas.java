/*
 * Runs the application's screens as a state machine that update advances once per frame: title
 * image, splash or advert, an optional upgrade-check dialog, then registration or the map menu,
 * and on leaving a closing advert before resources are released and the MIDlet is destroyed. On
 * its first call, update loads settings, icon sheets and localized texts. It then moves between
 * states by elapsed time or by flags that dialog, network and menu callbacks set. changeState
 * builds each screen's widget tree under the shared root component. render repaints that root when
 * it is dirty, through an off-screen buffer on single-buffered devices, and overlays a hint text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends AnimatedCanvas implements ResultHandler, DialogListener, ConfirmListener, ResponseListener {
    /**
     * State codes kept in state; state starts at 0, and the first update moves it to
     * STATE_INTRO_NEW.
     */
    private static final byte STATE_INTRO_NEW = 1;
    private static final byte STATE_SPLASH = 2;
    private static final byte STATE_UPDATE_CHECK = 3;
    private static final byte STATE_REGISTRATION = 4;
    private static final byte STATE_MAP = 5;
    private static final byte STATE_COMPLETE = 6;
    private static final byte STATE_EXIT = 7;
    private static final byte STATE_RESULT = 8;
    private static final byte STATE_UPDATE_OFFER = 9;
    private static final byte STATE_UPDATE = 10;
    private static final byte STATE_ERROR = 11;
    private static boolean enabledByDefault = true;
    private static boolean disabledByDefault = false;

    private AppMidlet app = null;

    /**
     * Image shown by the title, splash and closing screens; an advert icon replaces it when one is
     * available.
     */
    private Image titleImage = null;

    /**
     * Start time of the title and splash screens
     */
    private long titleStartedAt = 0L;

    /**
     * Start time of the closing advert screen
     */
    private long stateStartedAt = 0L;
    /**
     * Map route layer built in STATE_MAP and handed to the sub-screens; handleMenuAction and
     * resumeSelectionAnimation dereference it, so they need the map screen to exist.
     */
    private RouteLayer selector = null;
    /**
     * Menu shown over the map; it is rebuilt on each entry to STATE_MAP and nulled when the
     * closing or final state is entered.
     */
    public static CarouselMenu mapView = null;
    private byte state = 0;
    /**
     * Registration editor created on entry to STATE_REGISTRATION; enableMusic and enableSfx close
     * it and do nothing while it is null.
     */
    private AvatarEditor progressView = null;
    private TileSheet smallIcons = null;
    private TileSheet largeIcons = null;
    /**
     * Shared event bus, created in the constructor and returned by getEventBus; each new canvas
     * replaces it.
     */
    private static EventBus eventHandler = null;
    /**
     * Non-null only on devices that are not double-buffered; setupLayout sets it.
     */
    private OffscreenBuffer offscreenBuffer = null;
    /**
     * Cached text widget for the hint overlay; drawMessage rebuilds it only when messageText
     * differs from the text requested.
     */
    private UiComponent messageBox = null;
    /**
     * Counts onShown calls; only the first call switches the help prompt off.
     */
    private int showCount = 0;
    private boolean hintVisible = true;
    private String messageText = null;
    private boolean resourcesLoaded = false;
    private boolean mapInitialized = false;
    /**
     * Current advert; its label is opened as a URL when the closing screen is tapped or key 14 is
     * pressed.
     */
    private Item imageEntry = null;
    /**
     * Upgrade information delivered by onResponse; its URL is opened when the user accepts an
     * update.
     */
    private UpdateInfo result = null;
    private boolean spareFlag = false;
    /**
     * Set by onResponse when an update is available; in STATE_UPDATE_CHECK it opens the update URL
     * and quits.
     */
    private boolean pendingMenu = false;
    /**
     * Set by onResponse when no update is available; in STATE_UPDATE_CHECK it moves to the map.
     */
    private boolean pendingLogin = false;
    /**
     * Set by the network onResult when it receives a non-null SendResult during the check; in
     * STATE_UPDATE_CHECK it leads to the error dialog.
     */
    private boolean pendingRetry = false;
    /**
     * onDismiss sets this to true and the network onResult sets it to false; update compares it
     * with wasPaused to show or hide the busy overlay once per change.
     */
    private boolean paused = false;
    private boolean wasPaused = false;

    /**
     * Loads the shared widget images and builds the event bus around an HTTP worker that reports
     * back to this canvas.
     */
    public MainCanvas(AppMidlet midlet) {
        this.app = midlet;
        WidgetRenderer.loadImages();
        eventHandler = new EventBus(new HttpRequestWorker(this));
    }

    public final int getFrameTime() {
        // Milliseconds since the last frame, narrowed to int.
        return ((int) (System.currentTimeMillis() - getLastFrameTime()));
    }

    public final void update(int delta) {
        // deferred one-time loading of resources
        if (!resourcesLoaded) {
            // Settings load first, because the language read below and later screens depend on
            // them.
            UserSettings.loadRecords(UserSettings.dataFilePath);
            try {
                // load icons used in the menu
                Image smallIconTiles = Image.createImage("/small-icons.png");
                Image largeIconTiles = Image.createImage("/large-icons.png");
                // Tile width and height both equal the image height, so each sheet is a horizontal
                // strip of square tiles.
                smallIcons = new TileSheet(smallIconTiles, smallIconTiles.getHeight(), smallIconTiles.getHeight(), 10);
                largeIcons = new TileSheet(largeIconTiles, largeIconTiles.getHeight(), largeIconTiles.getHeight(), 10);

                // load UI text, in the stored language (1 Spanish) when one was chosen
                String loadInput = 1 == UserSettings.getLanguage() ? "/locale_es.bin" : "/locale_en.bin";
                AppMidlet.getInstance().loadTexts(loadInput);
            } catch (Exception e) {
                // Any image or text loading failure aborts with only the message kept;
                // resourcesLoaded stays false.
                throw new RuntimeException(e.getMessage());
            }
            // Needs the screen size; it also creates the off-screen buffer when required.
            setupLayout();
            // Fetched here, before any screen needs it; the returned instance is not kept.
            TransitNetwork.getInstance();

            // Set only after every load step succeeds, so until then render draws nothing.
            resourcesLoaded = true;
        }
        // The overlay is toggled only on a change of paused, and wasPaused is then synced, so each
        // change acts once.
        if (wasPaused && !paused) {
            BusyOverlay.hide();
        } else if (!wasPaused && paused) {
            BusyOverlay.show();
        }
        wasPaused = paused;

        switch (state) {
            case 0:
                // The first frame leaves the initial state 0.
                changeState(STATE_INTRO_NEW);
                break;
            case STATE_INTRO_NEW:
                // The title stays for 2 seconds, counted from titleStartedAt, which changeState
                // sets.
                if (2000L <= System.currentTimeMillis() - titleStartedAt) {
                    changeState(STATE_SPLASH);
                }
                break;
            case STATE_SPLASH:
                long timeDiff = System.currentTimeMillis() - titleStartedAt;
                // The splash restarts titleStartedAt, so these 3 seconds count from the splash and
                // not from the title.
                if (3000L <= timeDiff) {
                    // The update check runs only when both settings allow it; otherwise the flow
                    // goes straight to registration or the map.
                    if (UserSettings.getSlotEight() && UserSettings.shouldCheckUpgrade()) {
                        changeState(STATE_UPDATE_CHECK);
                    } else {
                        goToNextScreen();
                    }
                }
                break;
            case STATE_UPDATE_CHECK:
                // Waits here until a callback sets a flag; an available update is checked first,
                // then no update, then failure.
                if (pendingMenu) {
                    Platform.openUrl(result.getUrl());
                    AppMidlet.getInstance().quit();
                } else if (pendingLogin) {
                    changeState(STATE_MAP);
                } else if (pendingRetry) {
                    changeState(STATE_ERROR);
                }
                break;
            case STATE_COMPLETE:
                // STATE_COMPLETE lasts exactly one frame: its resources were released on entry,
                // and the next frame exits.
                changeState(STATE_EXIT);
                break;
            case STATE_RESULT:
                // the closing advert is shown for 3 seconds
                if (3000L <= (System.currentTimeMillis() - stateStartedAt)) {
                    changeState(STATE_COMPLETE);
                    break;
                }

                SharedInstance.getInstance();

                // A tap and key 14 are checked independently, so both can open the advert URL in
                // the same frame.
                DragTracker dragSnapshot;
                if (null != (dragSnapshot = getDragSnapshot())
                        && dragSnapshot.isTap() && null != imageEntry) {
                    Platform.openUrl(imageEntry.getLabel());
                }
                if (consumeKeyPress(14)) {
                    if (null != imageEntry) {
                        Platform.openUrl(imageEntry.getLabel());
                    }
                }
                break;
            default:
                break;
        }

        // After the state step, the root widget handles input for this delta, then one bus event
        // runs, then the scheduled tick listeners.
        UiComponent.getRoot().handleEvent(this, delta);
        eventHandler.processNext();
        TickScheduler.tickAll();
    }

    /**
     * Does nothing if the state is unchanged. Otherwise it builds the new screen first and then
     * assigns state, so the code inside each case still sees the previous state; a garbage
     * collection is requested after each change.
     */
    private void changeState(byte newState) {
        if (this.state == newState) {
            // already in the requested state
        } else {
            switch (newState) {
                case STATE_INTRO_NEW: {
                    try {
                        titleImage = Image.createImage("/title.png");
                    } catch (Exception e) {
                    }
                    UiComponent masterLayout;
                    (masterLayout = UiComponent.getRoot()).bounds.setFrom(WidgetRenderer.copyMainBounds());
                    masterLayout.setVisible(false);

                    ImageSprite bg;
                    (bg = new ImageSprite(titleImage)).bounds.setFrom(WidgetRenderer.copyMainBounds());

                    // center the image vertically
                    bg.bounds.y = (bg.bounds.height - titleImage.getHeight()) >> 1;
                    // The sprite first spans the whole main area, so the y above uses the area
                    // height: a 320-high area and a 120-high image give y = 100, and only then
                    // does the sprite shrink to the image size.
                    bg.bounds.width = titleImage.getWidth();
                    bg.bounds.height = titleImage.getHeight();

                    // The intro appends to the root without clearing it; each later screen calls
                    // removeAllChildren first.
                    masterLayout.append(bg);
                    masterLayout.setVisible(true);
                    masterLayout.relayout();
                    titleStartedAt = System.currentTimeMillis();
                    break;
                }
                case STATE_SPLASH: {
                    try {
                        // Uses the advert icon when an advert has one, after stamping the advert
                        // with the current time and time-zone offset; otherwise it uses the
                        // bundled image. Exceptions are swallowed.
                        imageEntry = AdvertManager.getInstance().getAdvert();
                        Image adImage = null;
                        if (null != imageEntry) {
                            imageEntry.setStamp(System.currentTimeMillis(), AdvertManager.getTimeZoneOffset());
                            adImage = imageEntry.getIcon();
                        }

                        if (null != adImage) {
                            titleImage = adImage;
                        } else {
                            titleImage = Image.createImage("/orange.png");
                        }
                    } catch (Exception e) {
                    }

                    UiComponent masterLayout;
                    (masterLayout = UiComponent.getRoot()).removeAllChildren();
                    masterLayout.setVisible(false);

                    ImageSprite bg;
                    (bg = new ImageSprite(titleImage)).bounds.setFrom(WidgetRenderer.copyMainBounds());

                    // center the image vertically
                    bg.bounds.y = (bg.bounds.height - titleImage.getHeight()) >> 1;
                    bg.bounds.width = titleImage.getWidth();
                    bg.bounds.height = titleImage.getHeight();

                    masterLayout.append(bg);
                    masterLayout.setVisible(true);
                    masterLayout.relayout();
                    // Resets the timer that the splash's 3-second check reads.
                    titleStartedAt = System.currentTimeMillis();
                    break;
                }
                case STATE_UPDATE_CHECK: {
                    // onDialogResult identifies this dialog by comparing its title with text 63,
                    // so text ids link each dialog to its handling branch.
                    ConfirmDialog dialog = newDialog(AppMidlet.getInstance().getText(63), (byte) 6);
                    dialog.show();
                    break;
                }
                case STATE_REGISTRATION: {
                    // The editor reports back through onProgressDone, which moves to the map.
                    progressView = new AvatarEditor(this);
                    progressView.show();
                    break;
                }
                case STATE_MAP: {
                    // Releases the title image before the map objects are allocated.
                    titleImage = null;
                    // Stays null if construction fails, which skips the tile preload below.
                    TileCache tileCache = null;
                    try {
                        mapView = new CarouselMenu(UiAssets.blackBold,
                                smallIcons, largeIcons, 0, 0, getScreenWidth(), getScreenHeight(),
                                0x1F2988, 0xD8DAEA,
                                this, 300);
                        tileCache = new TileCache("/maptile_", 5, 150, 200, 50,
                                UserSettings.getTileCount());
                        selector = new RouteLayer(tileCache, 5, 10,
                                UserSettings.getBouncyMap());
                        int pendingSelectionId = UserSettings.getStation();
                        int selectMode = 1;
                        // without a saved station, fall back to the default one
                        if (-1 == pendingSelectionId) {
                            pendingSelectionId = TransitNetwork.getDefaultStation();
                            selectMode = 8;
                        }
                        selector.setFlags(pendingSelectionId, (byte) selectMode, true);
                    } catch (Exception e) {
                    }

                    // Fills the menu entries and selects the first one, but only the first time.
                    this.initMap();

                    mapView.bounds.setFrom(WidgetRenderer.copyMainBounds());
                    selector.bounds.setFrom(WidgetRenderer.copyMainBounds());
                    // preload the visible tiles
                    if (null != tileCache) {
                        // Preloads the tiles around the route layer's current position within its
                        // bounds.
                        tileCache.loadVisibleTiles(new Point(selector.posX,
                                selector.posY), selector.bounds);
                    }
                    UiComponent masterLayout;
                    (masterLayout = UiComponent.getRoot()).removeAllChildren();
                    masterLayout.append(selector);
                    masterLayout.append(mapView);
                    // The hint follows the stored help prompt; onShown clears that prompt.
                    hintVisible = UserSettings.getHelpPrompt();
                    masterLayout.relayout();
                    break;
                }
                case STATE_COMPLETE: {
                    // release everything before exiting
                    TickScheduler.clear();
                    UiComponent.getRoot().removeAllChildren();
                    // The root is swapped for null once it has been emptied.
                    UiComponent.swapRoot(null);
                    titleImage = null;
                    selector = null;
                    mapView = null;
                    progressView = null;
                    smallIcons = null;
                    largeIcons = null;
                    offscreenBuffer = null;
                    messageBox = null;
                    messageText = null;
                    imageEntry = null;
                    result = null;
                    this.loadResources();
                    break;
                }
                case STATE_EXIT: {
                    // Stops the canvas loop first, then tells the application manager the MIDlet
                    // is destroyed.
                    stopRunning(false);
                    ((MIDlet) app).notifyDestroyed();
                    break;
                }
                case STATE_RESULT: {
                    try {
                        // Drops the map-screen references before loading the closing advert;
                        // offscreenBuffer is kept because render still uses it.
                        titleImage = null;
                        selector = null;
                        mapView = null;
                        progressView = null;
                        smallIcons = null;
                        largeIcons = null;
                        messageBox = null;
                        messageText = null;
                        result = null;
                        imageEntry = AdvertManager.getInstance().getAdvert();
                        if (null != imageEntry) {
                            imageEntry.setStamp(System.currentTimeMillis(), AdvertManager.getTimeZoneOffset());
                            titleImage = imageEntry.getIcon();
                        }
                        if (null == titleImage) {
                            titleImage = Image.createImage("/orange.png");
                        }
                    } catch (Exception e) {
                    }
                    UiComponent masterLayout;
                    (masterLayout = UiComponent.getRoot()).removeAllChildren();
                    masterLayout.setVisible(false);

                    ImageSprite bg;
                    (bg = new ImageSprite(titleImage)).bounds.setFrom(WidgetRenderer.copyMainBounds());

                    // center the image vertically
                    bg.bounds.y = (bg.bounds.height - titleImage.getHeight()) >> 1;
                    bg.bounds.width = titleImage.getWidth();
                    bg.bounds.height = titleImage.getHeight();

                    masterLayout.append(bg);
                    masterLayout.setVisible(true);
                    masterLayout.relayout();

                    // Starts the 3-second timer for the closing advert.
                    stateStartedAt = System.currentTimeMillis();
                    break;
                }
                case STATE_UPDATE_OFFER: {
                    // Title text 64 is matched in onDialogResult: accepting with a known result
                    // opens the update URL and quits.
                    ConfirmDialog dialog = newDialog(AppMidlet.getInstance().getText(64), (byte) 6);
                    dialog.show();
                    break;
                }
                case STATE_UPDATE: {
                    // Title text 65 is matched in onDialogResult, which opens the update URL and
                    // quits.
                    ConfirmDialog dialog = newDialog(AppMidlet.getInstance().getText(65), (byte) 1);
                    dialog.show();
                    break;
                }
                case STATE_ERROR: {
                    // Title text 60 is matched in onDialogResult, which continues to the next
                    // screen.
                    ConfirmDialog dialog = newDialog(AppMidlet.getInstance().getText(60), (byte) 1);
                    dialog.show();
                    break;
                }
                default:
                    break;
            }
            state = newState;
            System.gc();
        }
    }

    public final void initMap() {
        // Clears the menu first, so repeated calls do not duplicate the nine entries.
        mapView.clearItems();
        AppMidlet app = AppMidlet.getInstance();
        mapView.addItem(6, app.getText(30), 5, 5);
        mapView.addItem(2, app.getText(31), 1, 1);
        mapView.addItem(8, app.getText(32), 7, 7);
        mapView.addItem(3, app.getText(33), 2, 2);
        mapView.addItem(5, app.getText(34), 4, 4);
        mapView.addItem(7, app.getText(35), 6, 6);
        mapView.addItem(4, app.getText(36), 3, 3);
        mapView.addItem(10, app.getText(39), 8, 8);
        mapView.addItem(1, app.getText(38), 0, 0);

        // select the first item only once
        if (!mapInitialized) {
            mapView.selectNextItem(1);
            mapInitialized = true;
        }
        // Resets the menu to the main bounds after the entries change.
        mapView.bounds.setFrom(WidgetRenderer.copyMainBounds());
        mapView.relayout();
    }

    /**
     * Draw the current screen
     *
     * @param g The graphics context of the display
     */
    public final void render(Graphics g) {
        // Nothing is drawn until the first update has loaded its resources.
        if (!resourcesLoaded) {
            return;
        }
        // On single-buffered devices, paint to the off-screen buffer first
        Graphics target;
        if (!isDoubleBuffered() && null != offscreenBuffer) {
            target = offscreenBuffer.getGraphics();
        } else {
            target = g;
        }
        // Repaints only when the root is dirty. The map state skips the white clear; every other
        // state fills the screen with white first.
        if (UiComponent.getRoot().isDirty()) {
            if (STATE_MAP != this.state) {
                target.setColor(0xFFFFFF);
                target.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            }
            UiComponent.getRoot().paint(target);
            if (STATE_MAP == this.state) {
                // The hint shows only while the menu is idle and hintVisible is still set.
                if (null != mapView && mapView.isIdle() && hintVisible) {
                    SharedInstance.getInstance();
                    drawMessage(AppMidlet.getInstance().getText(101), target);
                }
            } else if (STATE_RESULT == this.state && null != this.imageEntry
                    && null != this.imageEntry.getLabel()) {
                SharedInstance.getInstance();
                drawMessage(AppMidlet.getInstance().getText(103), target);
            }
        }
        // copy the off-screen buffer to the display (single-buffered devices only)
        if (!isDoubleBuffered() && null != offscreenBuffer) {
            offscreenBuffer.drawTo(g, 0, 0);
        }
    }

    public final void onShown() {
        // Only the first call turns the help prompt off, both in storage and for this session.
        ++showCount;
        if (1 == showCount) {
            UserSettings.setHelpPrompt(false);
            hintVisible = false;
        }
    }

    public final boolean onMenuKey(int menuId) {
        // Id 1 opens a yes/no dialog only when the network prompt setting is on, and returns true
        // only then; id 5 moves to the closing advert.
        if (1 == menuId) {
            if (UserSettings.getNetworkPrompt()) {
                YesNoDialog confirmDialog = new YesNoDialog(AppMidlet.getInstance().getText(104),
                        this, UiAssets.blackText, UiAssets.whiteText, 300,
                        AppMidlet.getInstance().getText(1),
                        AppMidlet.getInstance().getText(2)
                );

                confirmDialog.show();
                return true;
            } else {
                return false;
            }
        }
        if (5 == menuId) {
            changeState(STATE_RESULT);
            return true;
        }
        return false;
    }

    public final void handleMenuAction(final int optionId, final AnimatedView host) {
        // Each option id opens its own screen on host; the ids are distinct, so at most one branch
        // runs.
        if (1 == optionId) {
            new AdBanner(host);
        }
        if (2 == optionId) {
            RoutePlannerScreen planner = new RoutePlannerScreen(
                    UiAssets.getBlackText(), host, selector);
            // The planner is created and then deactivated with false straight away.
            planner.deactivate(false);
        }
        if (3 == optionId) {
            Image img = null;
            try {
                img = Image.createImage("/logo.png");
            } catch (Exception exc) {
                // leave as null
            }
            StringBuffer scrollBuf = new StringBuffer();
            scrollBuf.append(AppMidlet.getInstance().getFormattedText(97, new String[]{app.getVersion()}));
            scrollBuf.append('\n');
            scrollBuf.append(AppMidlet.getInstance().getText(98));
            scrollBuf.append('\n');
            scrollBuf.append(app.getCopyright());
            new PrivacyPolicyScreen(UiAssets.blackText,
                    host, img,
                    scrollBuf.toString(), true);
        }
        if (4 == optionId) {
            new SettingsScreen(UiAssets.getBlackText(), host, selector);
        }
        if (6 == optionId) {
            new FindStationMenu(UiAssets.getBlackText(), host, selector, this);
        }
        if (7 == optionId) {
            new HelpScreen(UiAssets.getBlackText(), host, true);
        }
        if (9 == optionId) {
            new ActionScreen(UiAssets.getBlackText(), host, selector, this);
        }
        if (8 == optionId) {
            AppMidlet midlet = AppMidlet.getInstance();
            // The SMS body is text 99 with the channel and the download URL filled in.
            String[] args = new String[]{AppMidlet.getInstance().getChannel(), UserSettings.getDownloadUrl()};
            String fullMessage = midlet.getFormattedText(99, args);
            new SmsComposeForm(UiAssets.blackText, host, UiAssets.whiteText,
                    midlet.getText(110),
                    midlet.getText(109),
                    fullMessage,
                    midlet.getText(112),
                    midlet.getText(114),
                    midlet.getText(115),
                    midlet.getText(113),
                    midlet.getText(111),
                    midlet.getText(116));
        }
        if (10 == optionId) {
            new SelectionDialog(UiAssets.blackText, host);
        }
        // stop the animation of the selected item while another screen is shown
        RouteLayer selectView;
        if (null != (selectView = selector).routeMarkers) {
            // Index pendingCount is read only when the marker list is longer than that index; the
            // matching marker is unscheduled here and rescheduled by resumeSelectionAnimation.
            if (selectView.routeMarkers.size() > selectView.pendingCount) {
                FrameAnimation tagUp;
                if (TickScheduler.isScheduled(tagUp = (FrameAnimation) selectView.routeMarkers.elementAt(selectView.pendingCount))) {
                    TickScheduler.remove(tagUp);
                }
            }
        }
    }

    public final void enableMusic() {
        if (null != this.progressView) {
            // Closes the editor and records the user as registered; it does nothing when no editor
            // is open.
            this.progressView.close();
            UserSettings.setRegistered(true);
        }
    }

    public final void enableSfx() {
        if (null != this.progressView) {
            this.progressView.close();
            // Closes the editor and records that registration was skipped.
            UserSettings.setHasSkippedRegistered(true);
        }
    }

    public final void onProgressDone(AvatarEditor thick) {
        // Reacts only to the editor this canvas created, and then moves to the map.
        if (thick == progressView) {
            changeState(STATE_MAP);
        }
    }

    public final void onResult(boolean isFg) {
        if (isFg) {
            // Only a true flag opens the menu's panel.
            mapView.openPanel();
        }
    }

    public final void refreshMap() {
        mapView.confirmEdit();
    }

    public final void onCancel() {
    }

    public final void onDialogResult(ConfirmDialog dialog, byte result) {
        // Dialogs are told apart by comparing their title with the text they were created with.
        // For text 63, the check time is recorded and result 2 starts the fetch; any other result
        // skips it.
        if (0 == dialog.getTitle().compareTo(AppMidlet.getInstance().getText(63))) {
            UserSettings.setUpgradeLastCheckedAt(System.currentTimeMillis());
            if (2 == result) {
                // The canvas registers with the bus before fetching; the network onResult removes
                // it again.
                getEventBus()
                        .onAdded(this);
                AppMidlet.getInstance().fetch(getEventBus(), this, AppMidlet.getInstance().getUpgradeUri());
                UiComponent.getRoot().relayout();
            } else {
                goToNextScreen();
            }
        } else if (0 == dialog.getTitle().compareTo(AppMidlet.getInstance().getText(64))) {
            if (2 == result
                    && null != this.result) {
                Platform.openUrl(this.result.getUrl());
                AppMidlet.getInstance().quit();
            } else {
                goToNextScreen();
            }
        } else if (0 == dialog.getTitle().compareTo(AppMidlet.getInstance().getText(60))) {
            goToNextScreen();
        } else if (0 == dialog.getTitle().compareTo(AppMidlet.getInstance().getText(65))) {
            Platform.openUrl(this.result.getUrl());
            AppMidlet.getInstance().quit();
        }
    }

    public final void onDismiss() {
        // The next update sees the change from not paused to paused and shows the busy overlay.
        this.wasPaused = this.paused;
        this.paused = true;
    }

    public final void onResult(Object data, SendResult result) {
        // Clears paused, so the next update hides the overlay, and removes this canvas from the
        // bus.
        this.wasPaused = this.paused;
        this.paused = false;
        getEventBus()
                .onRemoved(this);
        if (STATE_UPDATE_CHECK == this.state) {
            // During the update check, a non-null SendResult marks failure, which update turns
            // into the error dialog.
            if (null != result) {
                pendingRetry = true;
            }
        } else if (UserSettings.hasRegistered()) {
            // Outside the check, state is assigned directly without changeState, so no screen is
            // built here.
            this.state = STATE_MAP;
        } else {
            this.state = STATE_REGISTRATION;
        }
    }

    private ConfirmDialog newDialog(String body, final byte style) {
        // Every confirm dialog shares the same fonts and reports to this canvas.
        ConfirmDialog confirmDialog = new ConfirmDialog(body,
                20, style,
                true, UiAssets.blackText, UiAssets.whiteText,
                this, 300);
        return confirmDialog;
    }

    public final void onResponse(final UpdateInfo content) {
        // Records the check time and sets exactly one flag, which update acts on in
        // STATE_UPDATE_CHECK.
        result = content;
        UserSettings.setUpgradeLastCheckedAt(System.currentTimeMillis());
        if (!content.isUpdateAvailable()) {
            pendingLogin = true;
        } else {
            pendingMenu = true;
        }
    }

    private void goToNextScreen() {
        // Registration is shown only when the user has neither registered nor has hasNoSkips set;
        // otherwise the map is shown.
        if (!UserSettings.hasRegistered() && !UserSettings.hasNoSkips()) {
            changeState(STATE_REGISTRATION);
        } else {
            changeState(STATE_MAP);
        }
    }

    private void setupLayout() {
        // Lays out the panels for the full screen, sizes the root and the optional buffer, then
        // places the soft-key callout.
        WidgetRenderer.layoutPanels(0, 0,
                getScreenWidth(), getScreenHeight());

        Rect outerLayout = WidgetRenderer.copyMainBounds();
        UiComponent.getRoot().setBounds(outerLayout);
        // single-buffered devices need an off-screen buffer
        if (isDoubleBuffered()) {
            offscreenBuffer = null;
        } else {
            offscreenBuffer = new OffscreenBuffer(outerLayout);
        }
        int orientation = getSoftKeyFlags(22,
                isLandscape());
        // The callout sits 4 pixels above the soft-key bar, inside the main bounds.
        int yIndication = WidgetRenderer.copyMainBounds().getBottom() - GameInputCanvas.getSoftKeyBarHeight()
                - 4;

        // Bits 4 and 8 of the flags select the left and right callouts; none is shown when both
        // are clear.
        boolean leftActive = 0 != (orientation
                & 4);

        boolean rightActive = 0 != (orientation
                & 8);

        if (leftActive || rightActive) {
            WidgetRenderer.showCallout(leftActive, rightActive,
                    16, yIndication, true,
                    4);
        }
    }

    private void layoutMessage(TextFont font) {
        // Width is the screen minus two activity-icon widths; the first relayout fixes the height
        // that the position needs. Example: a 240-wide screen and a 16-wide icon give width 208
        // and x = 16; a 40-high box on a 320-high screen with a 14-pixel line gives y = 320 - 40 -
        // 28 = 252.
        messageBox.bounds.width = getScreenWidth()
                - (WidgetRenderer.getActivityIcon().getTileWidth() << 1);
        messageBox.relayout();
        // center horizontally, two lines above the bottom edge
        messageBox.bounds.x = ((getScreenWidth()
                - messageBox.bounds.width) >> 1);
        messageBox.bounds.y = ((getScreenHeight()
                - messageBox.bounds.height)
                - (font.getLineHeight() << 1));
        messageBox.relayout();
    }

    private void drawMessage(String message, Graphics g) {
        TextFont font = UiAssets.getBlueText();
        // The widget is rebuilt and laid out only when none exists yet or the text has changed.
        if (null == messageBox
                || (null == messageText
                || 0 != messageText.compareTo(message))) {
            messageText = message;
            messageBox = new TextItem(font, message,
                    3);
            layoutMessage(font);
        }
        // The frame extends the box by the width of 'M' on each side and by one line height above
        // and below.
        int margin = font.charWidth('M');
        int aPadding = font.getLineHeight();
        WidgetRenderer.drawFrame(g, messageBox.bounds.x - margin,
                messageBox.bounds.y - aPadding,
                messageBox.bounds.width
                        + (margin << 1),
                messageBox.bounds.height + (aPadding << 1),
                true);
        messageBox.paint(g);
    }

    public final void setSize(int w, int h) {
        // Recomputes the layout for the new size; an existing message is laid out again using
        // blackText line metrics.
        setupLayout();
        if (null != messageBox) {
            layoutMessage(UiAssets.blackText);
        }
        UiComponent masterLayout;
        if (null != (masterLayout = UiComponent.getRoot()
        )) {
            masterLayout.setSize(w, h);
        }
    }

    public static synchronized EventBus getEventBus() {
        return eventHandler;
    }

    public static void showError(int errorResId) {
        // Builds the station info URL from a template by filling {0} with the client id, {1} with
        // the encoded station name, {2} with latitude and {3} with longitude, for example
        // "a{0}b{1}" with client 7 and name X giving "a7bX". It then opens the URL, clears the
        // root and quits.
        String stationName = TransitNetwork.getStationName((short) errorResId);
        String lat = TransitNetwork.getStationLat(errorResId);
        String lon = TransitNetwork.getStationLon(errorResId);
        String url = UserSettings.getStationInfoUrl();
        url = replaceToken(url, "{0}", "" + UserSettings.getClientId());
        StringBuffer escapedSegment = new StringBuffer();
        AdBanner.appendEncoded(escapedSegment, stationName);
        url = replaceToken(url, "{1}", escapedSegment.toString());
        url = replaceToken(url, "{2}", lat);
        url = replaceToken(url, "{3}", lon);
        Platform.openUrl(url);
        UiComponent.getRoot().removeAllChildren();
        UiComponent.swapRoot(null);
        AppMidlet.getInstance().quit();
    }

    // replaces the first occurrence of match
    private static String replaceToken(String content, String match, String replacement) {
        int startPos = 0;
        int endPos = -1;
        StringBuffer out = null;
        int len = match.length();
        // Returns content unchanged when match is absent. Otherwise only the first match is
        // replaced: "x{1}y{1}" with "Z" gives "xZy{1}".
        if ((endPos = content.indexOf(match)) != -1) {
            out = new StringBuffer();
            out.append(content.substring(startPos, endPos));
            out.append(replacement);
            out.append(content.substring(startPos = endPos
                    + len));
            return out.toString();
        }
        return content;
    }

    public final void resumeSelectionAnimation() {
        // Reschedules the marker at index pendingCount with its own delay if it is not already
        // scheduled, undoing the stop done by handleMenuAction.
        if (null != selector.routeMarkers) {
            if (selector.routeMarkers.size() > selector.pendingCount) {
                FrameAnimation tagUp;
                if (!TickScheduler.isScheduled(tagUp = (FrameAnimation) selector.routeMarkers.elementAt(selector.pendingCount))) {
                    TickScheduler.schedule(tagUp, tagUp.delay);
                }
            }
        }
    }
}
