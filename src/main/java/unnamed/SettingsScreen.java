/*
 * Builds a settings panel into the host component and keeps UserSettings in step with it. The
 * constructor appends a title naming the chosen station, a button that opens an ItemSelectForm
 * whose selection returns through onEvent, and image toggles whose changes are saved in accept.
 * When UserSettings.getSlotEight holds, it also adds an upgrade-check toggle and an upgrade
 * button. Pressing that button registers this screen with the main event bus and starts a fetch;
 * onDismiss and onResult drive the busy overlay, and onResponse relabels the button. onScreenShown
 * and onNavigate build the locale menu and apply the chosen locale.
 */
package unnamed;

import com.teldera.tube.TubeApp;

import javax.microedition.lcdui.Image;

/**
 * Each toggle uses 0 for the yes image and 1 for no, matching the getValue() == 0 checks in
 * accept.
 */
public final class SettingsScreen implements ResultHandler, Filter, Listener, CommandListener, KeyListener, ScreenListener, ResponseListener {
    private TextItem titleLabel = null;
    private Label languageButton = null;
    private ItemSelectForm languageMenu = null;
    private TextItem soundLabel = null;
    private ToggleItem soundToggle = null;
    private TextItem vibrateLabel = null;
    private ToggleItem vibrateToggle = null;
    private TextItem extraLabel = null;
    private ToggleItem extraToggle = null;
    private Label extraButton = null;
    private TransitionScreen screen;
    private StationMarkers settings;
    private TextFont font;
    private UiComponent host;
    /**
     * Last update reply from onResponse; its URL is opened once the upgrade button shows text 61.
     */
    private UpdateInfo account;

    public SettingsScreen(TextFont font, UiComponent host, StationMarkers settings) {
        this.settings = settings;
        this.font = font;
        this.host = host;

        AppMidlet app = AppMidlet.getInstance();

        String src = null;
        int station = UserSettings.getStation();
        String title;
        // -1 means no station is set, so plain text 67 is used instead of text 66 filled with the
        // station name.
        if (-1 != station) {
            title = app.getFormattedText(66, new String[]{TransitNetwork.getStationName((short) station)});
        } else {
            title = app.getText(67);
        }

        this.titleLabel = new TextItem(this.font, title, 3);
        this.host.append(this.titleLabel);
        this.languageButton = new Label(UiAssets.getWhiteText(), app.getText(68), 3, this);
        this.host.append(this.languageButton);
        this.soundLabel = new TextItem(this.font, app.getText(69), 3);
        this.host.append(this.soundLabel);

        try {
            // Both images are shared by every toggle. If either fails to load, the catch skips all
            // toggles and their labels, while the title and both buttons still appear.
            Image yesImg = Image.createImage("/toggle-yes.png");
            Image noImg = Image.createImage("/toggle-no.png");

            this.soundToggle = new ToggleItem(yesImg, noImg, 0, 1, this);
            this.soundToggle.setValue(UserSettings.getNetworkPrompt() ? 0 : 1);
            this.host.append(this.soundToggle);

            this.vibrateLabel = new TextItem(this.font, app.getText(70), 3);
            this.host.append(this.vibrateLabel);

            this.vibrateToggle = new ToggleItem(yesImg, noImg, 0, 1, this);
            this.vibrateToggle.setValue(UserSettings.getBouncyMap() ? 0 : 1);
            this.host.append(this.vibrateToggle);

            // autoupdate
            if (UserSettings.getSlotEight()) {
                this.extraLabel = new TextItem(this.font, app.getText(71), 3);
                this.host.append(this.extraLabel);

                this.extraToggle = new ToggleItem(yesImg, noImg, 0, 1, this);
                this.extraToggle.setValue(UserSettings.getUpgradeCheck() ? 0 : 1);
                this.host.append(this.extraToggle);
            }

        } catch (Exception e) {
        }

        // Created outside the try so it appears even without toggle images. onCommand and
        // onResponse touch it only behind the same flag, because it is null otherwise.
        if (UserSettings.getSlotEight()) {
            this.extraButton = new Label(UiAssets.whiteText, app.getText(72), 3, this);
            this.host.append(this.extraButton);
        }
    }

    public final boolean onCommand(Command cmd) {
        // Returns true only for the buttons handled here.
        if (this.languageButton == cmd) {
            this.languageMenu = new ItemSelectForm(this);
            this.languageMenu.show();
            return true;
        }

        if (cmd.equals(null)) {
            this.screen = new TransitionScreen(WidgetRenderer.copyLeftBounds(), 4, true, false, true, new PaintStyle(WidgetRenderer.getCloseButtonImage()), this, 300);
            this.screen.show();
        }

        if (UserSettings.getSlotEight() && this.extraButton == cmd) {
            // The press is stamped as the last upgrade check before either branch runs.
            UserSettings.setUpgradeLastCheckedAt(System.currentTimeMillis());

            // The button text doubles as state: after onResponse sets text 61, a press opens the
            // update URL and quits the app instead of fetching again.
            if (this.extraButton.getText().compareTo(AppMidlet.getInstance().getText(61)) == 0) {
                Platform.openUrl(this.account.getUrl());
                AppMidlet.getInstance().quit();
            } else {
                // Registering first lets the bus deliver onDismiss and onResult here; the bus
                // ignores a repeat registration.
                MainCanvas.getEventBus().onAdded(this);
                AppMidlet.getInstance().fetch(MainCanvas.getEventBus(), this, AppMidlet.getInstance().getUpgradeUri());
            }

            return true;
        }

        return false;
    }

    public final void onEvent(int key) {
        // Acts only after the selection form has been opened. The key is stored as the station,
        // flagged in settings and shown in the title.
        if (null != this.languageMenu) {
            UserSettings.setStation(key);
            this.settings.setFlags(key, (byte) 1, true);
            this.languageMenu.close();

            this.titleLabel.setText(AppMidlet.getInstance().getFormattedText(66, new String[]{TransitNetwork.getStationName((short) key)}));
        }
    }

    public final boolean accept(ToggleItem item) {
        if (this.soundToggle == item) {
            // Each toggle writes straight through; returning true lets ToggleItem keep the change,
            // and false makes it revert.
            UserSettings.setNetworkPrompt(soundToggle.getValue() == 0 );
            return true;

        } else if (UserSettings.getSlotEight() && this.extraToggle == item) {
            UserSettings.setUpgradeCheck(extraToggle.getValue() == 0);
            return true;

        } else if (this.vibrateToggle == item) {
            // This choice goes both to the live settings object and to UserSettings.
            boolean isSelected = (0 == this.vibrateToggle.getValue());
            this.settings.setBounce(isSelected);
            UserSettings.setBouncyMap(isSelected);
            return true;
        }

        return false;
    }

    public final void onDismiss() {
        BusyOverlay.show();
    }

    public final void onResult(Object obj, SendResult result) {
        // Every result ends the busy overlay and the bus registration; only a non-null result also
        // opens the confirm dialog with text 60.
        BusyOverlay.hide();
        MainCanvas.getEventBus().onRemoved(this);

        if (null != result) {
            String expandedText = AppMidlet.getInstance().getText(60);
            boolean wait = true;
            ConfirmDialog dialog = new ConfirmDialog(expandedText, 3, (byte) 1, true, UiAssets.blueText, UiAssets.whiteText, null, 300);
            dialog.show();
        }
    }

    public final void onResponse(UpdateInfo account) {
        // Ignored without the slot-eight flag, because extraButton exists only then.
        if (!UserSettings.getSlotEight()) {
            return;
        }

        this.account = account;
        if (!account.isUpdateAvailable()) {
            this.extraButton.setText(AppMidlet.getInstance().getText(62));
        } else {
            this.extraButton.setText(AppMidlet.getInstance().getText(61));
        }

        this.extraButton.invalidate();
    }

    public final void onScreenShown(TransitionScreen parent, boolean shown) {
        CompositeItem menu = new CompositeItem(UiAssets.blackBold, "", null, 4, 0);

        // Entries carry codes 0 and 1, passed to onNavigate; if a flag image fails, no
        // navigator is shown.
        try {
            menu.addChild(new CompositeItem(UiAssets.blackBold, AppMidlet.getInstance().getText(8), Image.createImage("/flag_en.png"), 4, 0));
            menu.addChild(new CompositeItem(UiAssets.blackBold, AppMidlet.getInstance().getText(9), Image.createImage("/flag_es.png"), 4, 1));
            new Navigator(parent, menu, null, this, 250);
        } catch (Exception e) {
        }

    }

    public final void onScreenHidden(TransitionScreen parent, boolean shown) {
    }

    public final void onNavigate(int code) {
        // The locale is set first. Then the transition screen closes and the host, which must be
        // an AnimatedView here, is dismissed.
        TubeApp.setLocale(code);
        this.screen.close();
        ((AnimatedView) this.host).dismiss();
    }
}
