/*
 * Modal dialog built on AnimatedScreen that acts as its own screen listener. The first onShow adds
 * a title label and a stack of buttons chosen by a bit mask. Pressing a button stores that
 * button's bit as the result and closes the dialog. Once the closing animation ends, onHide passes
 * the result to the ActionHandler.
 */
package unnamed;

public final class MessageDialog
  extends AnimatedScreen
  implements CommandHandler, AnimatedScreenListener {

    private String title;

    private int titleFlags;

    private ActionHandler resultListener;

    /**
     * Bit mask of the buttons to create: 1 Ok, 2 Yes, 4 No, 8 Cancel.
     */
    private byte buttons;

    private TextLabel titleBar;

    private Label okButton;

    private Label yesButton;

    private Label noButton;

    private Label cancelButton;

    /**
     * Bit of the pressed button; it stays 0 until a button is pressed.
     */
    private byte result;

    private TextFont titleStyle;

    private TextFont buttonStyle;

    /**
     * titleFlags are the title's TextLabel flags and buttons is the button bit mask. A
     * status bar shrinks the dialog to the content bounds.
     */
    public MessageDialog(String title, int titleFlags, byte buttons, boolean statusBar,
                         TextFont titleStyle, TextFont buttonStyle, ActionHandler completionHandler, int holdThreshold) {
        // A status bar selects the right bounds, otherwise the left ones. No target command or
        // outside listener is passed, because setListener below installs the dialog itself.
        super((statusBar ? WidgetRenderer.copyRightBounds() : WidgetRenderer.copyLeftBounds()),

                4, true, false, true, null, null,
                holdThreshold);

        this.title = title;
        this.buttons = buttons;
        this.resultListener = completionHandler;
        this.titleFlags = titleFlags;

        this.result = 0;

        this.buttonStyle = buttonStyle;
        this.titleStyle = titleStyle;

        this.setListener((AnimatedScreenListener) this);
    }

    public MessageDialog(String title, byte buttons, TextFont titleStyle, TextFont buttonStyle,
                         ActionHandler resultHandler, int holdThreshold) {
        // Title flags 3 centre the title.
        this(title, 3, buttons, false, titleStyle,
                buttonStyle, resultHandler, holdThreshold);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void onShow(AnimatedScreen screen, boolean initialShow) {
        // Content is built only once; later shows reuse it, since the flag is true only on the
        // first show after the listener was set.
        if (!initialShow) {
            return;
        }

        if ((null != this.title) && (this.title.length() > 0)) {
            this.titleBar = new TextLabel(this.titleStyle, this.title,
                    this.titleFlags);

            this.append(this.titleBar);
        }
        StackLayout stack = new StackLayout();

        // Buttons are added in mask order; for example, buttons = 6 (2|4) gives Yes, then No.
        if (0 != (this.buttons & 1)) {
            this.okButton = new Label(this.buttonStyle, "Ok",
                    3, this);

            stack.append(this.okButton);
        }

        if (0 != (this.buttons & 2)) {
            this.yesButton = new Label(this.buttonStyle, "Yes",
                    3, this);

            stack.append(this.yesButton);
        }

        if (0 != (this.buttons & 4)) {
            this.noButton = new Label(this.buttonStyle, "No",
                    3, this);

            stack.append(this.noButton);
        }

        if (0 != (this.buttons & 8)) {
            this.cancelButton = new Label(this.buttonStyle,
                    "Cancel",
                    3, this);

            stack.append(this.cancelButton);
        }
        this.append(stack);

        // The handler is reset once, when the content is first built.
        if (null != this.resultListener) {
            this.resultListener.onReset();
        }
    }

    public final void onHide(AnimatedScreen screen, boolean initialHide) {
        if (null != this.resultListener) {
            // Runs on every hide, whatever initialHide says, and reports 0 if no button was
            // pressed.
            this.resultListener.onEvent(this, this.result);
        }
    }

    public final boolean handleCommand(Command src) {
        // The parent deals with the close button first, which leaves result unchanged.
        if (super.handleCommand(src)) {
            return true;
        }
        boolean source = (src == this.okButton);

        if (source) {
            // Each result equals the mask bit that created its button, so result 2 stands for Yes,
            // just as bit 2 did in buttons.
            this.result = 1;
            this.close();

            return true;
        }
        source = (src == this.yesButton);

        if (source) {
            this.result = 2;
            this.close();

            return true;
        }
        source = (src == this.noButton);

        if (source) {
            this.result = 4;
            this.close();

            return true;
        }
        source = (src == this.cancelButton);

        if (source) {
            this.result = 8;
            this.close();

            return true;
        }

        return false;
    }
}
