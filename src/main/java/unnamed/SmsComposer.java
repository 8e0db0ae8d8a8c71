package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;

/**
 * Screen dialog used to compose and send a text message.
 */
public final class SmsComposer implements CommandListener, TickListener, Lifecycle, SendCallback, AnimatedScreenListener, TextEntryListener {

    /**
     * Label showing the prompt for the phone number.
     */
    private TextLabel numberField;

    /**
     * Field used to input the number to send the message to.
     */
    private TextInput phoneField;

    private Label sendCommandSource;

    /**
     * {@link MultiTapField} used by the text message contact picker to input the name or first letter of
     * contact to look for.
     */
    TextInput contactPicker;

    /**
     * "Send Text" button.
     */
    private Label sendCommand;

    /**
     * Label used to display operation results.
     */
    private TextLabel statusLabel;

    /**
     * Label used to display disclaimer text.
     */
    private TextLabel hintLabel;

    /**
     * Font used for the "Send Text" button.
     */
    private TextFont commandFont;
    private String promptText;
    private String messageBody;
    private String hintText;
    private String sendLabel;
    private String sentText;
    private String errorText;
    private String noNumberText;
    private String selectTitle;
    private String sendingText;

    /**
     * Whether or not a text message is currently being sent.
     */
    private boolean sending;

    /**
     * Component that the dialog's items are added to.
     */
    private UiComponent parentScreen;

    /**
     * Command removed from and added back to the contact screen while its menu is rebuilt.
     */
    private Command backCommand;

    /**
     * Style used to format standard text
     * such as labels and phone form field values.
     */
    private TextFont dialogFont;

    /**
     * Whether or not a message was successfully sent.
     */
    private boolean success;

    /**
     * {@code true} if an attempt to send a message has been made but
     * not yet evaluated, {@code false} otherwise.
     */
    private boolean pending;

    /**
     * Screen used to pick a contact from to use as a destination to send the text message to.
     */
    AnimatedScreen menuScreen;

    /**
     * Source of the contacts listed in the contact picker.
     */
    ContactRepository contactStore;

    /**
     * Menu that lets the user choose a destination for the text message
     * from a list of contacts.
     */
    private CompositeItem contactMenu;

    /**
     * Builds the dialog's widgets into the parent in display order: prompt, number field, status,
     * send button, hint.
     */
    public SmsComposer(TextFont dialogFont, UiComponent parent, TextFont commandFont, String text) {
        pending = false;
        success = true;
        parentScreen = parent;
        this.commandFont = commandFont;
        this.dialogFont = dialogFont;
        promptText = "Enter your friend's telephone number:";
        hintText = "Text charged at your standard operator rate.";
        sendLabel = "Send Text";
        sentText = "Message sent.";
        errorText = "There was a problem sending your message.";
        noNumberText = "*Please supply a number.";
        selectTitle = "Select Contact";
        sendingText = "Sending...";
        messageBody = text;
        SharedInstance shared = SharedInstance.getInstance();
        numberField = new TextLabel(dialogFont, promptText, 20);
        parentScreen.append(numberField);
        phoneField = new TextInput(dialogFont, 20, TextInput.numericFlag, null);
        parentScreen.append(phoneField);
        statusLabel = new TextLabel(dialogFont, "", 17);
        parentScreen.append(statusLabel);
        shared = SharedInstance.getInstance();
        sendCommand = new Label(commandFont, sendLabel, 17, this);
        parentScreen.append(sendCommand);
        hintLabel = new TextLabel(dialogFont, hintText, 17);
        parentScreen.append(hintLabel);
    }

    /**
     * Typing a number clears old status; typing in the contact picker refilters the contact menu.
     */
    public final void onTextEntered(TextInput component) {
        if (phoneField == component) {
            statusLabel.setText("");
        } else {
            if (contactPicker == component) {
                // An empty query shows the full contact list again.
                if (contactPicker.getText().equals("")) {
                    clearContactMenu();
                    populateContacts();
                    menuScreen.relayout();
                } else {
                    clearContactMenu();
                    // Matching is a case-insensitive prefix test on contact names.
                    String query = component.getText().toLowerCase();
                    if (null != query && query.length() != 0) {
                        // The back command is removed while the menu is rebuilt and added again
                        // afterwards.
                        menuScreen.removeChild(backCommand);
                        Vector contacts = new Vector();
                        int contactCount = contactStore.size();
                        for (int i = 0; i < contactCount; i++) {
                            ContactEntry contact;
                            if (
                                null != (contact = contactStore.getEntry(i))
                                && contact.name.toLowerCase().startsWith(query)
                            ) {
                                contacts.addElement(contact);
                            }
                        }
                        // Each contact's label is parsed as its menu item value.
                        contactMenu = new CompositeItem(dialogFont, "", null, 7, 0);
                        int contactCount2 = contacts.size();
                        for (int j = 0; j < contactCount2; j++) {
                            ContactEntry contact2 = (ContactEntry) contacts.elementAt(j);
                            try {
                                contactMenu.addChild(
                                        new CompositeItem(dialogFont, contact2.name, null, 7, Integer.parseInt(contact2.id))
                                );
                            } catch (NumberFormatException ex) {
                                // A label that is not a number gives an item showing the exception
                                // text with value -1, so one bad entry does not stop the list.
                                contactMenu.addChild(new CompositeItem(dialogFont, ex.toString(), null, 7, -1));
                            }
                        }
                        new ScreenNavigator(menuScreen, contactMenu, null, this, 500);
                        menuScreen.append(backCommand);
                        menuScreen.relayout();
                    }
                }
            }
        }
    }

    /**
     * Send needs a non-empty number; a second press while sending does nothing.
     */
    public final boolean onCommand(Command handler) {
        if (sendCommand == handler) {
            if (null != phoneField && 0 != phoneField.getText().length()) {
                try {
                    if (!sending) {
                        MessageConnection connection = (MessageConnection) Connector
                                .open("sms://" + phoneField.getText());
                        Platform.sendMessage(connection, messageBody + "", null, this);
                        // Ticks run every frame to pick up the result set by onSent, likely on
                        // another thread, and show it on the UI.
                        TickScheduler.scheduleEveryFrame(this);
                    }
                } catch (Exception ex) {
                    statusLabel.setText(errorText);
                }
            } else {
                statusLabel.setText(noNumberText);
            }
            return true;
        }
        if (handler == sendCommandSource) {
            SharedInstance.getInstance();
        }

        return false;
    }

    public final void pause() {
    }

    public final void resume() {
        if (null != menuScreen) {
            menuScreen.close();
        }
    }

    public final void onTick() {
        // Result is applied once; ticking stops until the next send.
        if (pending) {
            UiComponent.getRoot().invalidate();
            TickScheduler.remove(this);
            pending = false;
            if (success) {
                statusLabel.setText(sentText);
            } else {
                statusLabel.setText(errorText);
            }
        }
    }

    /**
     * Only records the outcome; the label is updated later in tick.
     */
    public final void onResult(boolean success) {
        pending = true;
        this.success = success;
        sending = false;
    }

    public final void onSending() {
        sending = true;

        if (null != statusLabel) {
            statusLabel.setText(sendingText);
        }
    }

    /**
     * The picker screen gets its title, search field and full contact list each time it is shown.
     */
    public final void onShow(AnimatedScreen screen, boolean back) {
        if (screen == menuScreen) {
            screen.append(new TextLabel(dialogFont, selectTitle));
            contactPicker = new TextInput(dialogFont, 20, this);
            screen.append(contactPicker);
            contactPicker.setSelected(true);
            populateContacts();
        }
    }

    /**
     * As on the filtered path, a non-numeric label gives an item with value -1.
     */
    private void populateContacts() {
        menuScreen.removeChild(backCommand);
        int contactCount = contactStore.size();
        contactMenu = new CompositeItem(dialogFont, "", null, 7, 0);
        for (int j = 0; j < contactCount; j++) {
            ContactEntry contact;
            if (null != (contact = contactStore.getEntry(j))) {
                try {
                    contactMenu.addChild(
                            new CompositeItem(dialogFont, contact.name, null, 7, Integer.parseInt(contact.id))
                    );
                } catch (NumberFormatException ex) {
                    contactMenu.addChild(new CompositeItem(dialogFont, ex.toString(), null, 7, -1));
                }
            }
        }
        new ScreenNavigator(menuScreen, contactMenu, null, this, 500);
        menuScreen.append(backCommand);
    }

    /**
     * Leaving the picker copies the picker field's text into the phone number field.
     */
    public final void onHide(AnimatedScreen screen, boolean back) {
        if (screen == menuScreen) {
            phoneField.setText(contactPicker.getText());
        }
    }

    /**
     * Items are removed from the screen one by one before the screen itself is cleared and reset.
     */
    private void clearContactMenu() {
        Object obj = (Object) null;
        if (null != contactMenu) {
            Vector menuItems = (contactMenu).children;
            while (!menuItems.isEmpty()) {
                CompositeItem item = (CompositeItem) (obj = menuItems.elementAt(0));
                menuScreen.removeChild(((CompositeItem) item).view);
                menuItems.removeElement(obj);
            }
        }
        menuScreen.clearFocus();
        menuScreen.resetScroll();
        menuScreen.invalidate();
    }
}
