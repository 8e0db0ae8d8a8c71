/*
 * Drives the main canvas. update2 lazily loads settings and icon sheets, then advances a timed
 * state machine through title, splash, optional update check, registration, the map menu and an
 * exit sequence. setState runs each state's entry work once, rebuilding the root UiComponent tree.
 * render paints that tree, into an offscreen buffer when the canvas is not double buffered, and
 * adds hint text. Dialog, registration, carousel and network callbacks feed back either through
 * setState or through flags that update2 reads on the next tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main screen state machine. screenState steps through 1 (title), 2 (splash), 3 (update check), 4
 * (registration), 5 (map and carousel menu), 8 (favourite on the way out), 6 (cleanup) and 7
 * (exit); dialog states 9, 10 and 11 are entered from here too.
 */
public final class TubeMapScreen
    extends LogoAnimationCanvas
    implements ResultHandler, ActionHandler, ConfirmListener, ResponseListener
{
    private static boolean enabled = true;
    private static boolean verbose = false;
    private Image titleImage = null;
    /**
     * Set on entering states 1 and 2; update2 compares it with 2000 and 3000 ms.
     */
    private long stateStartMillis = 0;
    /**
     * Set on entering state 8; after 3000 ms that state moves to cleanup.
     */
    private long menuStartMillis = 0;
    private AnimatedMarker mapLayer = null;
    /**
     * The Carousel View displayed on the main screen
     */
    public static CarouselView menu = null;
    /**
     * The application that created this canvas
     */
    private AppMidlet midlet = null;
    /**
     * The current state of the screen
     */
    private byte screenState = 0;
    /**
     * Registration screen
     */
    private RegistrationScreen optionsMenu = null;
    /**
     * The small icon TileSheet used in the Carousel
     */
    private TileSheet smallIcons = null;
    /**
     * The large icon TileSheet used in the Carousel
     */
    private TileSheet largeIcons = null;
    /**
     * Created in the constructor around an HttpWorker and shared through getEventDispatcher.
     */
    private static EventBus eventQueue = null;
    /**
     * Only made by layoutMenu when the canvas is not double buffered.
     */
    private OffscreenBuffer buffer = null;
    private UiComponent infoText = null;
    /**
     * Incremented by onForeground; only the first call acts.
     */
    private int pauseCount = 0;
    /**
     * Should we display a hint to the user
     */
    private boolean showHint = true;
    private String lastInfo = null;
    /**
     * Renderer has been initialised
     */
    private boolean initialised = false;
    /**
     * Advert item fetched at the splash and reused at exit, where its label is opened as a URL.
     */
    private Item favorite = null;
    private UpdateInfo updatePackage = null;
    private boolean pendingRefresh = false;
    /**
     * updateReady and updateFailed are set by onResponse and updateNeeded by onResult; state 3
     * checks them in that order.
     */
    private boolean updateReady = false;
    private boolean updateFailed = false;
    private boolean updateNeeded = false;
    /**
     * onDismiss and onResult shift these two; update2 shows or hides the busy overlay when they
     * differ.
     */
    private boolean wasVisible = false;
    private boolean isVisible = false;

    public TubeMapScreen(AppMidlet application) {
        super();
        midlet = application;
        WidgetRenderer.loadImages();
        eventQueue = new EventBus(new HttpWorker());
    }

    public final int nextFrameDelay() {
        long currentMillis;
        currentMillis = System.currentTimeMillis();
        // Milliseconds since the inherited lastTickTime.
        return (int) (currentMillis - this.lastTickTime);
    }

    public final void update2(int delta) {
        // First-call setup. layoutMenu must run after the icon sheets load, because it reads
        // smallIcons' tile height.
        if (!initialised) {
            AppSettings.loadRecords(AppSettings.storeFileName);
            try {
                Image i1 = Image.createImage("/small-icons.png");
                Image i2 = Image.createImage("/large-icons.png");
                // Tile width and height are both the image height.
                smallIcons = new TileSheet(i1, i1.getHeight(), i1.getHeight(), 9);
                largeIcons = new TileSheet(i2, i2.getHeight(), i2.getHeight(), 9);
            }
            catch (Exception e) {
                // Any image load failure ends setup with a RuntimeException carrying only the
                // message.
                throw new RuntimeException(e.getMessage());
            }
            layoutMenu();
            TransitData.getInstance();
            initialised = true;
        }
        // After onDismiss (isVisible false, wasVisible true) the overlay is shown; after onResult
        // (isVisible true, wasVisible false) it is hidden.
        if (isVisible && !wasVisible) {
            BusyOverlay.hide();
        }
        else if (!isVisible && wasVisible) {
            BusyOverlay.show();
        }
        switch (this.screenState) {
            case 0: {
                this.setState((byte) 1);
                break;
            }
            // title image
            case 1: {
                if (2000 <= (System.currentTimeMillis() - this.stateStartMillis)) {
                    this.setState((byte) 2);
                }
                break;
            }
            // splash image
            case 2: {
                if (3000 <= (System.currentTimeMillis() - this.stateStartMillis)) {
                    // The update check is offered only when both settings agree; otherwise
                    // registration or the menu follows.
                    if (AppSettings.isEighthFieldTrue() && AppSettings.shouldCheckUpgrade()) {
                        setState((byte) 3);
                    }
                    else {
                        this.chooseNextState();
                    }
                }
                break;
            }
            // waiting for the upgrade check
            case 3: {
                // updateReady wins over the other flags: the update URL opens and the application
                // quits.
                if (updateReady) {
                    Platform.openUrl(updatePackage.getUrl());
                    AppMidlet.getInstance().quit();
                }
                else if (updateFailed) {
                    // onResponse sets updateFailed when no update is available, so the menu
                    // follows directly.
                    setState((byte) 5);
                }
                else if (updateNeeded) {
                    // updateNeeded comes from a report in onResult and leads to the error dialog.
                    setState((byte) 11);
                }
                break;
            }
            // cleaned up, exit next
            case 6: {
                setState((byte) 7);
                break;
            }
            // favourite shown on the way out
            case 8: {
                if (3000 <= (System.currentTimeMillis() - this.menuStartMillis)) {
                    setState((byte) 6);
                }
                else {
                    SharedInstance.getInstance();
                    // Within the 3000 ms window, a tap or key 14 opens the favourite's label as a
                    // URL.
                    DragTracker tap = getDragSnapshot();
                    if (null != tap && tap.isTap() && null != favorite) {
                        Platform.openUrl(favorite.getLabel());
                    }
                    if (this.consumeKeyPress(14) && null != favorite) {
                        Platform.openUrl(favorite.getLabel());
                    }
                }
                break;
            }
        }
        // Runs on every tick whatever the state: input to the root, then the event bus and
        // TickScheduler.
        UiComponent.getRoot().handleEvent(this, delta);
        eventQueue.processNext();
        TickScheduler.tickAll();
    }

    /**
     * Entry actions run only when the state really changes, so calling this again with the current
     * state does nothing. screenState is assigned only after the entry code, so that code still sees
     * the previous state.
     */
    private void setState(byte value) {
        if (this.screenState != value) {
            switch (value) {
                case 3: {
                    // onEvent recognises this dialog by comparing its title to this exact text, so
                    // any change here must be matched there.
                    newDialog("Would you like to check for newer versions of this application?" +
                        " Performing this action requires a network connection, which will incur" +
                        " network data charges. If an update is available then this application" +
                        " may need to close to install.", (byte) 6).show();
                    break;
                }
                case 9: {
                    newDialog("An upgrade is available but is not mandatory, would you like to" +
                        " download it? The application will need to exit in order to install the" +
                        " update.", (byte) 6).show();
                    break;
                }
                case 10: {
                    newDialog("An upgrade is available and is mandatory, to download click the Ok" +
                        " button below. The application will need to exit in order to install the" +
                        " update.", (byte) 1).show();
                    break;
                }
                case 11: {
                    newDialog("An error occurred whilst attempting to check for updates, to" +
                        " continue press Ok.", (byte) 1).show();
                    break;
                }
                case 1: {
                    try {
                        // A failed load is ignored and leaves titleImage unchanged.
                        titleImage = Image.createImage("/title.png");
                    }
                    catch (Exception e) {
                    }
                    UiComponent r = UiComponent.getRoot();
                    r.bounds.setFrom(WidgetRenderer.copyMainBounds());
                    // Root is hidden while its children change, then shown and relaid out.
                    r.setVisible(false);
                    ImageSprite sprite = new ImageSprite(titleImage);
                    Rect bnd = sprite.bounds;
                    bnd.setFrom(WidgetRenderer.copyMainBounds());
                    // Centres the sprite vertically in the main bounds: height 320 and image 100
                    // give y 110.
                    bnd.y = (bnd.height - titleImage.getHeight()) >> 1;
                    bnd.width = titleImage.getWidth();
                    bnd.height = titleImage.getHeight();
                    r.append(sprite);
                    r.setVisible(true);
                    r.relayout();
                    this.stateStartMillis = System.currentTimeMillis();
                    break;
                }
                case 2: {
                    try {
                        // The advert's icon replaces the title image, and it is stamped with the
                        // current time and time zone offset; with no advert a bundled image is
                        // shown.
                        favorite = AdvertManager.getInstance().getAdvert();
                        if (null != favorite) {
                            titleImage = favorite.getIcon();
                            favorite.setStamp(System.currentTimeMillis(), AdvertManager.getTimeZoneOffset());
                        }
                        else {
                            titleImage = Image.createImage("/orange.png");
                        }
                    }
                    catch (Exception e) {
                    }
                    UiComponent r = UiComponent.getRoot();
                    r.removeAllChildren();
                    r.setVisible(false);
                    ImageSprite sprite = new ImageSprite(titleImage);
                    Rect bnd = sprite.bounds;
                    bnd.setFrom(WidgetRenderer.copyMainBounds());
                    bnd.y = (bnd.height - titleImage.getHeight()) >> 1;
                    bnd.width = titleImage.getWidth();
                    bnd.height = titleImage.getHeight();
                    r.append(sprite);
                    r.setVisible(true);
                    r.relayout();
                    this.stateStartMillis = System.currentTimeMillis();
                    break;
                }
                case 6: {
                    // Releases the scheduler, the root tree and every held resource. It then
                    // resets the inherited animation fields and reloads the base canvas resources;
                    // the next update moves on to 7.
                    TickScheduler.clear();
                    UiComponent r = UiComponent.getRoot();
                    r.removeAllChildren();
                    UiComponent.swapRoot(null);
                    titleImage = null;
                    mapLayer = null;
                    menu = null;
                    optionsMenu = null;
                    smallIcons = null;
                    largeIcons = null;
                    buffer = null;
                    infoText = null;
                    lastInfo = null;
                    favorite = null;
                    updatePackage = null;
                    elapsed = 0;
                    phase = 0;
                    phaseTime = 0;
                    finished = false;
                    super.loadResources();
                    state = 0;
                    lastTickTime = System.currentTimeMillis();
                    break;
                }
                case 4: {
                    optionsMenu = new RegistrationScreen(this);
                    optionsMenu.show();
                    break;
                }
                case 5: {
                    titleImage = null;
                    TileCache frames = null;
                    try {
                        // Carousel covering the full canvas, with this as handler.
                        menu = new CarouselView(
                            MapResources.blackBoldFont,
                            smallIcons,
                            largeIcons,
                            0,
                            0,
                            width,
                            height,
                            0x1F2988,
                            0xD8DAEA,
                            this,
                            300
                        );
                        frames = new TileCache("/maptile_", 4, 173, 230, 32, AppSettings.getRecordCount());
                        mapLayer = new AnimatedMarker(frames, 4, 8, AppSettings.isBouncyMap());
                        // getStation returns -1 when none is saved; the default station is then
                        // used with flag 0x8 instead of 0x1.
                        int colour = AppSettings.getStation();
                        byte flags = 0x1;
                        if (-1 == colour) {
                            colour = TransitData.getDefaultStation();
                            flags = 0x8;
                        }
                        mapLayer.setFlags(colour, flags, true);
                    }
                    catch (Exception e) {
                    }
                    // main menu items
                    menu.addItem(0x6, "Find Station", 5, 0x5);
                    menu.addItem(0x2, "Route Planner", 1, 0x1);
                    menu.addItem(0x8, "Send To A Friend", 7, 0x7);
                    menu.addItem(0x3, "About", 2, 0x2);
                    menu.addItem(0x5, "Exit Application", 4, 0x4);
                    menu.addItem(0x7, "Help", 6, 0x6);
                    menu.addItem(0x4, "Settings", 3, 0x3);
                    menu.addItem(0x9, "Maps", 8, 0x8);
                    menu.addItem(0x1, "Live Information", 0, 0x0);
                    menu.bounds.setFrom(WidgetRenderer.copyMainBounds());
                    mapLayer.bounds.setFrom(WidgetRenderer.copyMainBounds());
                    if (null != frames) {
                        // Preloads the map tiles visible at the marker's current position.
                        frames.loadVisibleTiles(new Point(mapLayer.posX, mapLayer.posY), mapLayer.bounds);
                    }
                    UiComponent r = UiComponent.getRoot();
                    r.removeAllChildren();
                    // Map layer first, then the carousel, in the root's child order.
                    r.append(mapLayer);
                    r.append(menu);
                    showHint = AppSettings.isHelpPrompt();
                    r.relayout();
                    break;
                }
                case 8: {
                    try {
                        if (null != favorite) {
                            titleImage = favorite.getIcon();
                            favorite.setStamp(System.currentTimeMillis(), AdvertManager.getTimeZoneOffset());
                        }
                        else {
                            titleImage = Image.createImage("/orange.png");
                        }
                    }
                    catch (Exception e) {
                    }
                    UiComponent r = UiComponent.getRoot();
                    r.removeAllChildren();
                    r.setVisible(false);
                    ImageSprite sprite = new ImageSprite(titleImage);
                    Rect bnd = sprite.bounds;
                    bnd.setFrom(WidgetRenderer.copyMainBounds());
                    bnd.y = (bnd.height - titleImage.getHeight()) >> 1;
                    bnd.width = titleImage.getWidth();
                    bnd.height = titleImage.getHeight();
                    r.append(sprite);
                    r.setVisible(true);
                    r.relayout();
                    // Starts the 3000 ms window that state 8 checks in update2.
                    this.menuStartMillis = System.currentTimeMillis();
                    break;
                }
                case 7: {
                    // animationThreadRunning=false stops the loop of the base canvas.
                    animationThreadRunning = false;
                    ((MIDlet) midlet).notifyDestroyed();
                    break;
                }
            }
            this.screenState = value;
            // Requests a garbage collection after each state change.
            System.gc();
        }
    }

    public final void render(Graphics g) {
        // Nothing is drawn until update2 has finished setup.
        if (!initialised) {
            return;
        }
        Graphics xGfx = null;
        if (!isDoubleBuffered() && null != buffer) {
            xGfx = buffer.getGraphics();
        }
        else {
            xGfx = g;
        }
        final UiComponent r = UiComponent.getRoot();
        // Repaints only when the root is dirty. Every state except 5 clears to white first; in
        // state 5 the map and carousel cover the screen.
        if (r.isDirty()) {
            if (5 != screenState) {
                xGfx.setColor(0xFFFFFF);
                xGfx.fillRect(0, 0, width, height);
            }
            r.paint(xGfx);
            if (5 == screenState) {
                // The hint shows only while the carousel is idle and the hint is still enabled.
                if (null != menu && menu.isIdle() && this.showHint) {
                    SharedInstance.getInstance();
                    drawInfo("For the Menu tap the map!", xGfx);
                }
            }
            else if (8 == screenState && null != favorite && null != favorite.getLabel()) {
                SharedInstance.getInstance();
                drawInfo("Tap here for more information on " + favorite.getDescription() + "!", xGfx);
            }
        }
        // Copies the offscreen frame to the screen when it was used.
        if (!isDoubleBuffered() && null != buffer) {
            buffer.drawTo(g, 0, 0);
        }
    }

    public final void onForeground() {
        // Only the first call turns the hint off and saves that setting; later calls just count.
        pauseCount++;
        if (1 == pauseCount) {
            AppSettings.setHelpPrompt(false);
            showHint = false;
        }
    }

    public final boolean onKeyPressed(int styleBits) {
        // Key style 1 asks for confirmation only when the network prompt setting is on, and
        // returns true only when a dialog was shown; style 5 starts the exit sequence through
        // state 8.
        if (1 == styleBits) {
            if (AppSettings.isNetworkPrompt()) {
                new YesNoDialog(AppMidlet.getInstance().getText(104), this, MapResources.blackPlainFont, MapResources.whiteBoldFont, 300, AppMidlet.getInstance().getText(1), AppMidlet.getInstance().getText(2)).show();
                return (true);
            }
            return (false);
        }
        if (5 == styleBits) {
            this.setState((byte) 8);
            return (true);
        }
        return (false);
    }

    public final void onMenuItemSelected(int id, TransitionPanel result) {
        // Ids are distinct, so at most one branch runs, each opening its screen in result.
        if (0x1 == id) {
            new LineInfoLoader(this, result);
        }
        if (0x2 == id) {
            new JourneyForm(MapResources.getBlackPlainFont(), result, mapLayer).deactivate(false);
        }
        if (0x3 == id) {
            Image icon = null;
            try {
                icon = Image.createImage("/logo.png");
            }
            catch (Exception e) {
            }
            StringBuffer b = new StringBuffer();
            b.append("Tube Map (Version " + midlet.getVersion() + ")");
            b.append('\n');
            b.append("TFL Map License 08/1288/P");
            b.append('\n');
            b.append(midlet.getCopyright());
            new ProfileOverlay(MapResources.blackPlainFont, result, icon, b.toString(), true);
        }
        if (0x4 == id) {
            new SettingsScreen(MapResources.getBlackPlainFont(), result, mapLayer);
        }
        if (0x6 == id) {
            new FindStationScreen(MapResources.getBlackPlainFont(), result, mapLayer, this);
        }
        if (0x7 == id) {
            new HelpMenu(MapResources.getBlackPlainFont(), result, true);
        }
        if (0x9 == id) {
            new LocalInfoScreen(MapResources.getBlackPlainFont(), result, mapLayer, this);
        }
        if (0x8 == id) {
            StringBuffer msg = new StringBuffer();
            msg.append("A friend recommends you download the");
            msg.append(" " + AppMidlet.getInstance().getChannel());
            msg.append(" Tube Map application from: ");
            msg.append(AppSettings.getDownloadUrl());
            new SmsComposer(MapResources.blackPlainFont, result, MapResources.whiteBoldFont, msg.toString());
        }
    }

    public final void openOptions() {
        // Closing registration through this path marks the user registered; closeOptions marks it
        // skipped instead.
        if (null != optionsMenu) {
            optionsMenu.close();
            AppSettings.markRegistered(true);
        }
    }

    public final void closeOptions() {
        if (null != optionsMenu) {
            optionsMenu.close();
            AppSettings.setSkippedRegistered(true);
        }
    }

    public final void onOptionsChosen(RegistrationScreen combo) {
        // Only the registration screen this canvas opened moves it to the menu.
        if (combo == optionsMenu) {
            this.setState((byte) 5);
        }
    }
    public final void onResult(boolean setting) {
        if (setting) {
            TubeMapScreen.menu.openPanel();
        }
    }
    public final void hideMenu() {
        TubeMapScreen.menu.finishMenu();
    }
    public final void onReset() {
    }

    public final void onEvent(MessageDialog dialog, byte result) {
        // Dialogs are matched by title against their setState text, and process stops once one
        // matches.
        boolean process = false;
        if (0 == dialog.getTitle().compareTo("Would you like to check for newer versions of this application? Performing this action requires a network connection, which will incur network data charges. If an update is available then this application may need to close to install.")) {
            AppSettings.setUpgradeLastCheckedAt(System.currentTimeMillis());
            // Result 2 registers this on the event bus and fetches the upgrade URI; replies arrive
            // in onResponse or onResult.
            if (2 == result) {
                getEventDispatcher().onAdded(this);
                AppMidlet.getInstance().fetch(getEventDispatcher(), this, AppMidlet.getInstance().getUpgradeUri());
                UiComponent.getRoot().relayout();
            }
            else {
                chooseNextState();
            }
            process = true;
        }
        if (!process && 0 == dialog.getTitle().compareTo("An upgrade is available but is not mandatory, would you like to download it? The application will need to exit in order to install the update.")) {
            if (2 == result && null != updatePackage) {
                Platform.openUrl(updatePackage.getUrl());
                AppMidlet.getInstance().quit();
            }
            else {
                this.chooseNextState();
            }
            process = true;
        }
        if (!process && 0 == dialog.getTitle().compareTo("An error occurred whilst attempting to check for updates, to continue press Ok.")) {
            this.chooseNextState();
            process = true;
        }
        if (!process && 0 == dialog.getTitle().compareTo("An upgrade is available and is mandatory, to download click the Ok button below. The application will need to exit in order to install the update.")) {
            // The mandatory dialog opens the update and quits whatever the result.
            Platform.openUrl(updatePackage.getUrl());
            AppMidlet.getInstance().quit();
            process = true;
        }
    }

    public final void onDismiss() {
        // Saves the previous wasVisible in isVisible and sets wasVisible, which update2 turns into
        // showing the overlay.
        isVisible = wasVisible;
        wasVisible = true;
    }

    /**
     * While the upgrade check is waiting, any report marks the check as failed, which leads to the
     * error dialog of state 11. Elsewhere screenState is set directly, which skips the entry actions in
     * setState.
     */
    public final void onResult(Object result, SendResult report) {
        isVisible = wasVisible;
        wasVisible = false;
        // Undoes the onAdded made when the upgrade fetch started.
        getEventDispatcher().onRemoved(this);
        if (3 == this.screenState) {
            if (null != report) {
                updateNeeded = true;
            }
        }
        else {
            if (AppSettings.isRegistered()) {
                this.screenState = 5;
            }
            else {
                this.screenState = 4;
            }
        }
    }

    private MessageDialog newDialog(String message, byte style) {
        // Shared dialog style: the common fonts, this as listener and fixed size values.
        return new MessageDialog(message, 20, style, true, MapResources.blackPlainFont, MapResources.whiteBoldFont, this, 300);
    }

    public final void onResponse(UpdateInfo info) {
        updatePackage = info;
        // The check time is recorded whether or not an update exists.
        AppSettings.setUpgradeLastCheckedAt(System.currentTimeMillis());
        if (info.isUpdateAvailable()) {
            updateReady = true;
        }
        else {
            updateFailed = true;
        }
    }

    private void chooseNextState() {
        // Registration is shown unless the user is registered or the skip allowance is used up.
        if (!AppSettings.isRegistered() && !AppSettings.isSkipExhausted()) {
            setState((byte) 4);
        }
        else {
            setState((byte) 5);
        }
    }
    private void layoutMenu() {
        // Lays out panels to the full canvas and gives the root the main bounds.
        WidgetRenderer.layoutPanels(0, 0, this.width, this.height);
        final Rect bnd = WidgetRenderer.copyMainBounds();
        UiComponent.getRoot().setBounds(bnd);
        if (isDoubleBuffered()) {
            buffer = null;
        }
        else {
            buffer = new OffscreenBuffer(bnd);
        }
        int flags = this.getSoftKeyFlags(22, this.landscape);
        if (0 == flags) {
            // no key flags known for this orientation: use defaults
            SharedInstance.getInstance();
            // Default flags 0x20 and 0x8 when none are known for this orientation.
            flags = flags | 0x20 | 0x8;
        }
        // Bottom of main bounds minus a small icon and 4 pixels: bottom 320 with 24-pixel tiles
        // gives 292.
        int gapTop = WidgetRenderer.copyMainBounds().getBottom() - smallIcons.getTileHeight() - 4;

        boolean s = 0 != (flags & 0x4);
        boolean h = 0 != (flags & 0x8);
        // The callout appears only when bit 0x4 or bit 0x8 is set.
        if (s || h) {
            WidgetRenderer.showCallout(s, h, 16, gapTop, true, 4);
        }
    }
    private void layoutInfo(TextFont font) {
        // Leaves room for two activity icons. The first relayout gives the height, which the
        // position then uses: width 240 with 20-pixel icons gives label width 200 at x 20.
        infoText.bounds.width = this.width - (WidgetRenderer.getActivityIcon().getTileWidth() << 1);
        infoText.relayout();
        infoText.bounds.x = (this.width - infoText.bounds.width) >> 1;
        // Sits two line heights above the canvas bottom.
        infoText.bounds.y = this.height - infoText.bounds.height - (font.getLineHeight() << 1);
        infoText.relayout();
    }

    private void drawInfo(String message, Graphics plain) {
        TextFont font = MapResources.getPlainFont();
        // The label is rebuilt only when the message changes.
        if (null == infoText || null == lastInfo || (0 != lastInfo.compareTo(message))) {
            lastInfo = message;
            infoText = new TextLabel(font, message, 3);
            layoutInfo(font);
        }
        int dim = font.charWidth('M');
        short h2 = font.getLineHeight();
        // The frame is padded by one 'M' width on each side and one line height above and below.
        WidgetRenderer.drawFrame(plain, infoText.bounds.x - dim, infoText.bounds.y - h2, infoText.bounds.width + (dim << 1), infoText.bounds.height + (h2 << 1), true);
        infoText.paint(plain);
    }

    public final void onSizeChanged(int width, int style) {
        // Reruns the layout and, when a root exists, resizes it to the new values.
        layoutMenu();
        if (null != infoText) {
            layoutInfo(MapResources.plainFont);
        }
        UiComponent r = UiComponent.getRoot();
        if (null != r) {
            r.setSize(width, style);
        }
    }
  	/**
	 * @return The event queue
	 */
	public static synchronized EventBus getEventDispatcher() {
		return eventQueue;
	}

    /**
     * Opens a station page and quits. The settings template gets the client id in {0}, the encoded
     * station name in {1}, and latitude and longitude in {2} and {3}.
     */
    public static void openStationInfo(int station) {
        RouteFinder.create();
        final String name = RouteFinder.stationName((short) station);
        final String latitude = TransitData.getStationLatitude(station);
        final String longitude = TransitData.getStationLongitude(station);
        String template = AppSettings.getStationInfoUrl();
        StringBuffer s = new StringBuffer();
        LineInfoLoader.appendEncoded(s, name);
        template = replaceFirst(template, "{0}", "" + AppSettings.getClientId());
        template = replaceFirst(template, "{1}", s.toString());
        template = replaceFirst(template, "{2}", latitude);
        template = replaceFirst(template, "{3}", longitude);
        Platform.openUrl(template);
        UiComponent.getRoot().removeAllChildren();
        UiComponent.swapRoot(null);
        AppMidlet.getInstance().quit();
    }

	private static String replaceFirst(String source, String find, String replace) {
		StringBuffer result = null;
		int i = 0;
		// Replaces only the first occurrence and returns source unchanged if find is absent:
		// "a{0}b{0}" with "7" gives "a7b{0}".
		if (-1 != (i = source.indexOf(find))) {
            return (source.substring(0, i) + replace + source.substring(i + find.length()));
		}
		else {
			return (source);
		}
	}
}
