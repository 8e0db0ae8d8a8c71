/*
 * A screen that searches stations by typed text and lists the matches as labels; choosing a label
 * reports its station id to the listener. The title and input are built each time the screen
 * becomes visible. Every text change removes the previous result labels, reruns the search into
 * the name and id buffers, and appends one label per match. In multi-select mode a choice hides
 * the map view and, once the screen is hidden, opens a route screen for the found station.
 */
package unnamed;

import java.util.Vector;

public final class ItemSelectForm extends TransitionScreen
  implements TextEntryListener, CommandListener, ScreenListener
{
  private KeyListener listener;
  private TextInput selector;
  private TextItem titleLabel;
  private Vector selectedItems;
  private String[] itemNames;
  private short[] itemIds;
  private boolean multiSelect = false;
  private boolean changed = false;

  public ItemSelectForm(KeyListener listener)
  {
    super(WidgetRenderer.copyRightBounds(), 4, true, false, true, null, null, 300);
    // Result buffers for the latest search: index i of itemNames and itemIds describes the same
    // match.
    this.itemNames = new String[40];
    this.itemIds = new short[40];
    this.listener = listener;
    setListener((ScreenListener)this);
  }

  public ItemSelectForm(KeyListener listener, boolean multiSelect)
  {
    this(listener);
    this.multiSelect = multiSelect;
  }

  public final void onScreenShown(TransitionScreen screen, boolean visible)
  {
    if (!visible)
    {
      return;
    }
    TextFont font;
    titleLabel = new TextItem(font = UiAssets.getBlackText(), AppMidlet.getInstance().getText(96), 20);
    append(titleLabel);
    selector = new TextInput(font, 20, this);
    append(selector);
    selector.setSelected(true);
  }

  public final void onScreenHidden(TransitionScreen screen, boolean visible)
  {
    if ((multiSelect) && (changed))
    {
      changed = false;
      // changed is reset first, so a single choice opens one route screen.
      new RouteScreen((short)UserSettings.getFoundStation()).show();
    }
  }

  public final boolean onCommand(Command command)
  {
    if ((null != selectedItems) && (selectedItems.contains(command)))
    {
      if ((multiSelect) && (MainCanvas.mapView != null))
      {
        changed = true;
        MainCanvas.mapView.setVisible(false);
      }

      // Labels are appended to selectedItems in result order after the old ones are cleared, so a
      // label's position there equals the index of its id in itemIds.
      listener.onEvent(itemIds[selectedItems.indexOf(command)]);
      return true;
    }
    return super.onCommand(command);
  }

  public final void onTextEntered(TextInput input)
  {
    if (null == selectedItems)
    {
      selectedItems = new Vector();
    }
    // Old results are removed before each search, so the list never mixes two queries. Empty text
    // leaves the list empty.
    updateOverlay();
    String text;
    if ((null != (text = input.getText())) && (0 != text.length()))
    {
      TransitNetwork.getInstance();
      int count;
      if (0 == (count = TransitNetwork.searchStations(text, itemNames, itemIds)))
      {
        relayout();
        return;
      }
      Label entry;
      for (int i = 0; i < count; i++)
      {
        (entry = new Label(UiAssets.getBlackText(), itemNames[i], 20, this)).setBorder(false);
        append(entry);
        selectedItems.addElement(entry);
      }
      relayout();
      return;
    }
    relayout();
  }

  private void updateOverlay()
  {
    while (!selectedItems.isEmpty())
    {
      UiComponent entry = (UiComponent)selectedItems.elementAt(0);
      removeChild(entry);
      selectedItems.removeElement(entry);
    }

    invalidateLayout();
    resetScroll();
    invalidate();
  }
}
