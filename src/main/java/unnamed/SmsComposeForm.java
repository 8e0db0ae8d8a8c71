package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;

public final class SmsComposeForm
  implements TextEntryListener, Listener, CommandListener, TickListener, Lifecycle, SendCallback, ScreenListener
{
  private TextFont uiDisplay;
  private TextFont screenDisplay;
  private UiComponent container;
  private String titleText;
  private String sendPrefix;
  private String hintText;
  private String sendLabel;
  private String successText;
  private String errorText;
  private String emptyText;
  private String promptText;
  private String sentText;
  /**
   * True between onSending and onResult, which stops a second send from starting.
   */
  private boolean pendingSend;
  /**
   * Set by onResult so that onTick, not the callback, updates the status text and the display.
   */
  private boolean resumePending;
  private boolean showSuccess;
  private TransitionScreen contactList;
  private CompositeItem filteredList;
  private ContactRepository contactSource;
  private TextInput contactField;
  private Command selectCommand;

  public SmsComposeForm(TextFont initUiDisplay, UiComponent initContainer, TextFont initScreenDisplay, String labelSend, String labelTitle, String initSendPrefix, String initHint, String initSuccess, String initError, String initEmpty, String initPrompt, String initSent)
  {
    this.pendingSend = false;
    this.resumePending = false;
    this.showSuccess = true;

    this.container = initContainer;
    this.screenDisplay = initScreenDisplay;
    this.uiDisplay = initUiDisplay;

    this.titleText = labelTitle;
    this.sendPrefix = initSendPrefix;
    this.hintText = initHint;
    this.sendLabel = labelSend;
    this.successText = initSuccess;
    this.errorText = initError;
    this.emptyText = initEmpty;
    this.promptText = initPrompt;
    this.sentText = initSent;

    nameField = new TextItem(uiDisplay, titleText, 20);
    container.append(nameField);

    // Numeric input for the phone number.
    recipientField = new TextInput(uiDisplay, 20, TextInput.numericFlag, null);
    container.append(recipientField);

    statusLabel = new TextItem(uiDisplay, "", 17);
    container.append(statusLabel);

    SharedInstance.getInstance();

    sendCommand = new Label(screenDisplay, sendLabel, 17, this);
    container.append(sendCommand);

    hintLabel = new TextItem(uiDisplay, hintText, 17);
    container.append(hintLabel);

    SharedInstance.getInstance();
  }


  public final void onTextEntered(TextInput input)
  {
    // Editing the number clears any stale status message.
    if (recipientField == input)
    {
      statusLabel.setText("");
      return;
    }

    if (contactField == input)
    {
      // An empty filter rebuilds the full, unfiltered list.
      if (contactField.getText().equals(""))
      {
        clearContactList();
        populateContacts();
        contactList.relayout();
        return;
      }

      clearContactList();

      String lowered = input.getText().toLowerCase();
      String prefix;

      if ((prefix = lowered.toLowerCase()) == null || prefix.length() == 0)
      {
        return;
      }

      // The select command is removed and appended again after the new rows, so it stays last on
      // the screen.
      contactList.removeChild(selectCommand);
      Vector matches = new Vector();
      int i = contactSource.size();

      for (int j = 0; j < i; j++)
      {
        ContactEntry entry;
        // Case-insensitive prefix match on the name. Null entries are skipped.
        if ((entry = contactSource.getEntry(j)) != null && entry.name.toLowerCase().startsWith(prefix))
        {
          matches.addElement(entry);
        }
      }

      filteredList = new CompositeItem(uiDisplay, "", null, 7, 0);

      int k = matches.size();

      for (int j = 0; j < k; j++)
      {
        ContactEntry entry = (ContactEntry)matches.elementAt(j);

        try
        {
          // The row id is the entry id parsed as an int. A non-numeric id gives a row showing the
          // exception text, with id -1.
          filteredList.addChild(new CompositeItem(uiDisplay, entry.name, null, 7, Integer.parseInt(entry.id)));
        }
        catch (NumberFormatException localNumberFormatException)
        {
          filteredList.addChild(new CompositeItem(uiDisplay, localNumberFormatException.toString(), null, 7, -1));
        }
      }
      new Navigator(contactList, filteredList, null, this, 500);
      contactList.append(selectCommand);
      contactList.relayout();
      return;
    }
  }

  public final boolean onCommand(Command command)
  {
    if (sendCommand == command)
    {
      // An empty number shows emptyText and sends nothing.
      if (null == recipientField || 0 == recipientField.getText().length())
      {
        statusLabel.setText(emptyText);
      }
      else
      {
        try
        {
          // While a send is pending, pressing send does nothing but still counts as handled.
          if (!pendingSend)
          {
            String str;
            // The message body is sendPrefix alone. A new connection is opened for every send.
            Platform.sendMessage((MessageConnection)Connector.open(str = new StringBuffer().append("sms://").append(recipientField.getText()).toString()), new StringBuffer().append(sendPrefix).append("").toString(), null, this);
            TickScheduler.scheduleEveryFrame(this);
          }
        }
        catch (Exception ignored)
        {
          // Any exception from opening the connection or sending shows errorText, and onTick is
          // not scheduled in that case.
          statusLabel.setText(errorText);
        }
      }
      return true;
    }

    if (command == exitCommand)
    {
      SharedInstance.getInstance();
    }
    // Every command other than send returns false, leaving it for other handlers.
    return false;
  }

  public final void onTick()
  {
    if (resumePending)
    {
      // The whole UI is invalidated so the new status text is redrawn.
      UiComponent.getRoot().invalidate();
      TickScheduler.remove(this);
      resumePending = false;

      if (showSuccess)
      {
        statusLabel.setText(successText);
      }
      else
      {
        statusLabel.setText(errorText);
      }
    }
  }

  public final void onResult(boolean success)
  {
    // Only records the outcome; the status text is shown on the next tick.
    resumePending = true;
    showSuccess = success;
    pendingSend = false;
  }

  public final void onScreenShown(TransitionScreen screen, boolean show)
  {
    // Each time the contact screen is shown, a new heading and input are appended and the full
    // list is built.
    if (screen == contactList)
    {
      screen.append(new TextItem(uiDisplay, "Select Contact"));
      contactField = new TextInput(uiDisplay, 20, this);
      screen.append(contactField);
      contactField.setSelected(true);
      populateContacts();
    }
  }

  /**
   * Rebuilds the unfiltered list. As on the filter path, a non-numeric entry code gives a row
   * with id -1.
   */
  private void populateContacts()
  {
    contactList.removeChild(selectCommand);
    int i = contactSource.size();
    filteredList = new CompositeItem(uiDisplay, "", null, 7, 0);

    for (int j = 0; j < i; j++)
    {
      ContactEntry entry;
      if ((entry = contactSource.getEntry(j)) != null)
      {
        try
        {
          filteredList.addChild(new CompositeItem(uiDisplay, entry.name, null, 7, Integer.parseInt(entry.id)));
        }
        catch (NumberFormatException localNumberFormatException)
        {
          filteredList.addChild(new CompositeItem(uiDisplay, localNumberFormatException.toString(), null, 7, -1));
        }
      }
    }
    new Navigator(contactList, filteredList, null, this, 500);
    contactList.append(selectCommand);
  }

  public final void onScreenHidden(TransitionScreen screen, boolean hide)
  {
    if (screen == contactList)
    {
      // Copies whatever the contact field holds, which onNavigate sets to the looked-up number.
      recipientField.setText(contactField.getText());
    }
  }

  private void clearContactList()
  {
    if (filteredList != null)
    {
      // Removes each row's view from the screen and drops the row from the list, until none are
      // left.
      Vector children = filteredList.children;
      while (!children.isEmpty())
      {
        CompositeItem child = (CompositeItem)children.elementAt(0);
        contactList.removeChild(child.view);
        children.removeElement(child);
      }
    }

    contactList.clearFocus();
    contactList.resetScroll();
    contactList.invalidate();
  }

  /**
   * i is the row id, i.e. the parsed entry code. It is turned back into a string for the lookup.
   * close then triggers onScreenHidden, which copies the number into recipientField.
   */
  public final void onNavigate(int i)
  {
    String ddd = contactSource.findNumber(new StringBuffer().append("").append(i).toString());
    contactField.setText(ddd);
    contactField.relayout();
    contactList.close();
  }

  public final void onSending()
  {
    // Set before any result arrives; sentText stays visible until onTick shows the outcome.
    pendingSend = true;

    if (statusLabel != null)
    {
      statusLabel.setText(sentText);
    }
  }

  public final void pause()
  {
  }

  public final void resume()
  {
    // Resuming closes an open contact screen, which also copies its field into the recipient field
    // through onScreenHidden.
    if (contactList != null)
    {
      contactList.close();
    }
  }

  private TextItem nameField;
  private TextInput recipientField;
  private TextItem hintLabel;
  private TextItem statusLabel;
  private Label sendCommand;
  private Label exitCommand;

}
