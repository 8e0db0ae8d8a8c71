package unnamed;

import java.util.Vector;

/**
 * A screen that lets the user pick a station by typing the start of its name.
 */
public final class StationScreen extends AnimatedScreen implements CommandHandler, AnimatedScreenListener, TextEntryListener {
	private Selectable host = null;
	private TextLabel startLabel = null;
	private TextInput menu = null;
	private Vector items = null;
	/**
	 * Slots are filled by RouteFinder.findMatch and read back by index; both arrays hold at most
	 * 40 matches and must stay the same length.
	 */
	private String[] itemNames = new String[40];
	private short[] itemIds = new short[40];

	/**
	 * Indicates that after the user chooses a station, the station's details should be shown.
	 */
	private boolean autoReturn = false;
	/**
	 * Indicates that the station details should be shown once this screen is hidden.
	 */
	private boolean pendingReturn = false;

	/**
	 * Constructs a StationScreen.
	 *
	 * @param host the Selectable object that will be sent selection events
	 */
	public StationScreen(Selectable host) {
		super(WidgetRenderer.copyRightBounds(), 4, true, false, true, null, null, 300);

		this.host = host;
		setListener(this);
	}

	public StationScreen(Selectable host, boolean autoReturn) {
		this(host);
		this.autoReturn = autoReturn;
	}

	/**
	 * Listens for changes to screen visibility.
	 */
	public final void onShow(final AnimatedScreen screen, final boolean isBecomingVisible) {
		if (!isBecomingVisible) {
			return;
		}

		TextFont f = MapResources.getBlackPlainFont();

		startLabel = new TextLabel(f, "Station starts with...", 20);
		append(startLabel);

		menu = new TextInput(f, 20, this);
		append(menu);
		menu.setSelected(true);
	}

	/**
	 * Runs on every hide. The detail screen opens only if a station was chosen while autoReturn is
	 * set, and the flag is cleared first so it opens once.
	 */
	public final void onHide(final AnimatedScreen screen, final boolean isBecomingVisible) {
		if (autoReturn && pendingReturn) {
			pendingReturn = false;
			StationDetailScreen s = new StationDetailScreen((short) AppSettings.getFoundStation());
			s.show();
		}
	}

	public final boolean handleCommand(final Command source) {
		// Only the result buttons built in onEvent are handled here; any other source, or any
		// source before the first edit, goes to the parent.
		if (null == items || !items.contains(source)) {
			return super.handleCommand(source);  // not for us -- let our parent handle it
		}

		/*
		 Hide the menu; the station details are shown once this screen is hidden.
		 */
		if (autoReturn && null != TubeMapScreen.menu) {
			pendingReturn = true;
			TubeMapScreen.menu.setVisible(false);
		}

		// A button's place in items equals its match index, because buttons are added in findMatch
		// order and the whole list is cleared before each rebuild.
		host.select(itemIds[items.indexOf(source)]);
		return true;
	}

	public final void onTextEntered(final TextInput source) {
		if (null == items) {
			items = new Vector();
		}
		// Old result buttons are removed on every keystroke, so an empty or unmatched prefix
		// leaves the list empty.
		refreshBackground();
		
		String podField = source.getText();

		if (null == podField || 0 == podField.length()) {
			/* Nothing typed: no matches to show. */
			relayout();
			return;
		} else {
			/* Populate matching station names as menu items. */
			RouteFinder.create();
			int numItems = RouteFinder.findMatch(podField, itemNames, itemIds);

			if (0 == numItems) {
				relayout();
				return;
			} else {
				for (int i = 0; i < numItems; ++i) {
					Label item = new Label(MapResources.getBlackPlainFont(), itemNames[i],
										 20, this);
					item.setBorder(false);
					append(item);
					items.addElement(item);
				}
			}
		}

		relayout();
	}

	private void refreshBackground() {
		// Removes the result buttons only; the label and text field are not in items and stay
		// attached.
		while (!items.isEmpty()) {
			UiComponent temp = (UiComponent) items.elementAt(0);
			removeChild(temp);
			items.removeElement(temp);
		}
		invalidateLayout();
		resetScroll();
		invalidate();
	}
}
