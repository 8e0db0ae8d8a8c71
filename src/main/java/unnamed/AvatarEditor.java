package unnamed;

public final class AvatarEditor extends Screen implements ResultHandler, Filter, KeyListener, StateReader, Listener {
    private AppContext appContext;

    private TextItem titleLabel;

    private TextItem subtitleLabel;

    private ToggleItem genderToggle;

    private TextItem ageLabel;

    private Label saveButton;

    private Label confirmButton;

    private Label backButton;

    public ItemPicker carousel;

    private ItemSelectForm dialog;

    private TextItem hintLabel;

    private HttpTask popup;

    public int selectedIndex;

    private int genderValue;

    private int selectedLevel;

    public AvatarEditor(AppContext listener) {
        super(Display2.getDisplay(), 4, false, true, true, null, null, 300);
        titleLabel = null;
        subtitleLabel = null;
        genderToggle = null;
        ageLabel = null;
        saveButton = null;
        confirmButton = null;
        backButton = null;
        carousel = null;
        dialog = null;
        hintLabel = null;
        popup = null;
        // -1 marks a value as unset. Confirm saves only when age, gender and level are all set.
        selectedLevel = -1;
        appContext = null;
        genderValue = -1;
        selectedIndex = -1;
        appContext = listener;
        setListener((Listener)this);
    }

    /**
     * Builds the screen only when flag is true. A failed image load leaves the toggle or picker
     * null and its value at -1, so Confirm then shows the message popup.
     */
    public final void onScreenShown(Screen screen, boolean flag) {
        if(!flag)
            return;
        Strings strings = Strings.getInstance();
        titleLabel = new TextItem(RendererFactory.blackText, strings.getText(84), 3);
        addChild(titleLabel);
        subtitleLabel = new TextItem(RendererFactory.blackText, strings.getText(85), 3);
        addChild(subtitleLabel);
        try {
            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage("/toggle-male.png");
            javax.microedition.lcdui.Image image1 = javax.microedition.lcdui.Image.createImage("/toggle-female.png");
            int i = 0;
            int j = 0;
            genderToggle = new ToggleItem(image, image1, 77, 70, this);
            addChild(genderToggle);
            genderValue = genderToggle.getSelection();
        }
        catch(Exception ignored) { }
        hintLabel = new TextItem(RendererFactory.blackText, strings.getText(86), 3);
        addChild(hintLabel);
        try {
            javax.microedition.lcdui.Image image2 = javax.microedition.lcdui.Image.createImage("/carousel-normal.png");
            javax.microedition.lcdui.Image image3 = javax.microedition.lcdui.Image.createImage("/carousel-select.png");
            // Each sheet is cut into 5 equal tiles across its width.
            TileSheet normalSheet = new TileSheet(image2, image2.getWidth() / 5, image2.getHeight(), 5);
            TileSheet selectSheet = new TileSheet(image3, image3.getWidth() / 5, image3.getHeight(), 5);
            int normalFrames[] = {
                0, 1, 2, 3, 4
            };
            int selectFrames[] = {
                0, 1, 2, 3, 4
            };
            carousel = new ItemPicker(normalSheet, selectSheet, normalFrames, selectFrames, 0, this);
            addChild(carousel);
            selectedIndex = carousel.getSelectedValue();
        }
        catch(Exception ignored) { }
        ageLabel = new TextItem(RendererFactory.blackText, strings.getText(87), 3);
        addChild(ageLabel);
        saveButton = new Label(RendererFactory.whiteText, strings.getText(68), 3, this);
        addChild(saveButton);
        confirmButton = new Label(RendererFactory.whiteText, strings.getText(88), 3, this);
        addChild(confirmButton);
        backButton = new Label(RendererFactory.whiteText, strings.getText(89), 3, this);
        addChild(backButton);
    }

    public final void onScreenHidden(Screen screen, boolean flag) {
        if(!flag)
            return;
        if(null != appContext)
            appContext.onProgressDone(this);
    }

    public final boolean onCommand(Command command) {
        if(saveButton == command) {
            dialog = new ItemSelectForm(this);
            dialog.show();
            return true;
        }
        if(confirmButton == command && null != appContext) {
            // Stores the choices, then registers with the event bus and sends the request.
            // onResult unregisters.
            if(-1 != selectedIndex && -1 != genderValue && -1 != selectedLevel) {
                Settings.setHasSkippedRegistered(false);
                Settings.setAge(selectedIndex);
                Settings.setGender(genderValue);
                Settings.setStation(selectedLevel);
                Fetcher fetcher = AppContext.getEventBus();
                fetcher.register(this);
                String url = Settings.getSlotEleven();
                String requestUrl = UrlEncoder.buildUrl(url).toString();
                fetcher.request(requestUrl, this);
            } else {
                String message = Strings.getInstance().getText(90);
                popup = new HttpTask(message, (byte)1, RendererFactory.blackText, RendererFactory.whiteText, null, 300);
                popup.show();
            }
            return true;
        }
        if(backButton == command && null != appContext) {
            appContext.enableSfx();
            return true;
        } else {
            return super.onCommand(command);
        }
    }

    protected final boolean scrollTo(int key) {
        if(null != appContext) {
            appContext.enableSfx();
            return true;
        } else {
            return false;
        }
    }

    public final void onLoad(java.io.DataInput datainput) {
        if(null != appContext)
            appContext.enableMusic();
    }

    /**
     * The Ticker is paused here and resumed in onResult.
     */
    public final void onDismiss() {
        Ticker.pause();
    }

    public final void onResult(Object obj, Result result) {
        Ticker.resume();
        AppContext.getEventBus().onRemoved(this);
        if(null != result && null != appContext) {
            appContext.enableSfx();
            return;
        }
    }

    /**
     * level comes from the selection form. The save button text changes and an open form reloads.
     */
    public final void onEvent(int level) {
        selectedLevel = level;
        ageLabel.setText(Strings.getInstance().getFormattedText(66, new String[] {
            String.valueOf(AdConfig.getStationName(level))
        }));
        saveButton.setText(Strings.getInstance().getText(91));
        if(null != dialog)
            dialog.reload();
    }

    public final boolean accept(ToggleItem toggle) {
        if(genderToggle == toggle) {
            // The char cast makes the stored value non-negative, so a -1 selection no longer reads
            // as unset.
            genderValue = (char)genderToggle.getSelection();
            return true;
        } else {
            return false;
        }
    }
}
