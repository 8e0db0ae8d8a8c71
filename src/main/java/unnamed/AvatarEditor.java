/*
 * Screen that collects an age index, a gender value and a station level for the user profile. Its
 * widgets are built only when the screen is shown, and each one reports back to this class: the
 * toggle through accept, the carousel's selection when it is created, and the station form through
 * onEvent. Confirm needs all three values; it then writes them to UserSettings and sends a request
 * through the shared EventBus. onResult hides the busy overlay and unregisters from the bus. The
 * back button and scroll keys hand control to the host canvas through enableSfx.
 */
package unnamed;

public final class AvatarEditor extends TransitionScreen implements ResultHandler, Filter, KeyListener, KeyHandler, ScreenListener {
    private MainCanvas appContext;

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

    private ConfirmDialog popup;

    /**
     * -1 means no age has been chosen yet. Confirm refuses to save while this or either field
     * below is still -1.
     */
    public int selectedIndex;

    /**
     * Set from the toggle, first when the toggle is created and then on every accept callback.
     */
    private int genderValue;

    /**
     * Stays -1 until the station form calls onEvent.
     */
    private int selectedLevel;

    public AvatarEditor(MainCanvas listener) {
        super(WidgetRenderer.copyRightBounds(), 4, false, true, true, null, null, 300);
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
        selectedLevel = -1;
        appContext = null;
        genderValue = -1;
        selectedIndex = -1;
        appContext = listener;
        // Registering this screen as its own listener is what routes onScreenShown and
        // onScreenHidden here.
        setListener((ScreenListener)this);
    }

    public final void onScreenShown(TransitionScreen screen, boolean flag) {
        // Runs only for the call with flag set, so the widgets are appended once per showing. The
        // append order below is the order the items are added to the screen.
        if(!flag)
            return;
        AppMidlet strings = AppMidlet.getInstance();
        titleLabel = new TextItem(UiAssets.blackText, strings.getText(84), 3);
        append(titleLabel);
        subtitleLabel = new TextItem(UiAssets.blackText, strings.getText(85), 3);
        append(subtitleLabel);
        // An image that fails to load is silently skipped. The toggle then never exists,
        // genderValue stays -1, and confirm can only show the error popup.
        try {
            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage("/toggle-male.png");
            javax.microedition.lcdui.Image image1 = javax.microedition.lcdui.Image.createImage("/toggle-female.png");
            int i = 0;
            int j = 0;
            genderToggle = new ToggleItem(image, image1, 77, 70, this);
            append(genderToggle);
            genderValue = genderToggle.getValue();
        }
        catch(Exception ignored) { }
        hintLabel = new TextItem(UiAssets.blackText, strings.getText(86), 3);
        append(hintLabel);
        try {
            javax.microedition.lcdui.Image image2 = javax.microedition.lcdui.Image.createImage("/carousel-normal.png");
            javax.microedition.lcdui.Image image3 = javax.microedition.lcdui.Image.createImage("/carousel-select.png");
            // Each strip is cut into five equal tiles. For example, a 250 by 40 image gives 50 by
            // 40 tiles, indexed 0 to 4 by the frame arrays.
            TileSheet normalSheet = new TileSheet(image2, image2.getWidth() / 5, image2.getHeight(), 5);
            TileSheet selectSheet = new TileSheet(image3, image3.getWidth() / 5, image3.getHeight(), 5);
            int normalFrames[] = {
                0, 1, 2, 3, 4
            };
            int selectFrames[] = {
                0, 1, 2, 3, 4
            };
            carousel = new ItemPicker(normalSheet, selectSheet, normalFrames, selectFrames, 0, this);
            append(carousel);
            // The carousel's starting value is taken as the age at once, so the user does not have
            // to move it before confirming.
            selectedIndex = carousel.getSelectedValue();
        }
        catch(Exception ignored) { }
        ageLabel = new TextItem(UiAssets.blackText, strings.getText(87), 3);
        append(ageLabel);
        saveButton = new Label(UiAssets.whiteText, strings.getText(68), 3, this);
        append(saveButton);
        confirmButton = new Label(UiAssets.whiteText, strings.getText(88), 3, this);
        append(confirmButton);
        backButton = new Label(UiAssets.whiteText, strings.getText(89), 3, this);
        append(backButton);
    }

    public final void onScreenHidden(TransitionScreen screen, boolean flag) {
        if(!flag)
            return;
        // Tells the host that this screen is done once it has been hidden.
        if(null != appContext)
            appContext.onProgressDone(this);
    }

    public final boolean onCommand(Command command) {
        // Commands are matched by identity against the three buttons created in onScreenShown.
        if(saveButton == command) {
            // The form reports the chosen station back through onEvent, which also closes it.
            dialog = new ItemSelectForm(this);
            dialog.show();
            return true;
        }
        if(confirmButton == command && null != appContext) {
            // Saves only when age, gender and station are all set. Otherwise the popup shows text
            // 90 and nothing is written.
            if(-1 != selectedIndex && -1 != genderValue && -1 != selectedLevel) {
                UserSettings.setHasSkippedRegistered(false);
                UserSettings.setAge(selectedIndex);
                UserSettings.setGender(genderValue);
                UserSettings.setStation(selectedLevel);
                EventBus fetcher = MainCanvas.getEventBus();
                // Registers as a listener before the request is sent; onResult removes the
                // registration again.
                fetcher.onAdded(this);
                String url = UserSettings.getSlotEleven();
                // The stored URL goes through UrlBuilder before it is handed to the bus as a
                // string.
                String requestUrl = UrlBuilder.buildUrl(url).toString();
                fetcher.onValueChanged(requestUrl, this);
            } else {
                String message = AppMidlet.getInstance().getText(90);
                popup = new ConfirmDialog(message, (byte)1, UiAssets.blackText, UiAssets.whiteText, null, 300);
                popup.show();
            }
            return true;
        }
        if(backButton == command && null != appContext) {
            appContext.enableSfx();
            return true;
        } else {
            // Commands that match none of the buttons go to the superclass.
            return super.onCommand(command);
        }
    }

    /**
     * Any key passed here leaves the screen through the host. It returns false only when there is
     * no host.
     */
    protected final boolean scrollTo(int key) {
        if(null != appContext) {
            appContext.enableSfx();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The input is not read; the call only asks the host to enable music.
     */
    public final void readState(java.io.DataInput datainput) {
        if(null != appContext)
            appContext.enableMusic();
    }

    public final void onDismiss() {
        BusyOverlay.show();
    }

    public final void onResult(Object obj, SendResult result) {
        // Hides the overlay and drops the bus registration first, whatever the outcome.
        BusyOverlay.hide();
        MainCanvas.getEventBus().onRemoved(this);
        // The screen moves on only when both a result and a host exist.
        if(null != result && null != appContext) {
            appContext.enableSfx();
            return;
        }
    }

    public final void onEvent(int level) {
        // Stores the station level, shows its name through text template 66, and relabels the save
        // button with text 91.
        selectedLevel = level;
        ageLabel.setText(AppMidlet.getInstance().getFormattedText(66, new String[] {
            String.valueOf(TransitNetwork.getStationName(level))
        }));
        saveButton.setText(AppMidlet.getInstance().getText(91));
        if(null != dialog)
            dialog.close();
    }

    public final boolean accept(ToggleItem toggle) {
        if(genderToggle == toggle) {
            // The cast keeps the low 16 bits of the toggle value and reads them as an unsigned
            // number.
            genderValue = (char)genderToggle.getValue();
            return true;
        } else {
            return false;
        }
    }
}
