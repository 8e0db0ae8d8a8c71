package unnamed;

import java.util.Vector;

/**
 * A full screen to retrieve station information from the user.
 * 
 */
public final class StationFinderScreen
	extends ScreenHolder
	implements CommandListener, TextEntryListener
{

	/** Source listener. */
	private JourneyForm listener = null;

	/** Label. */
	private TextLabel header = null;

	/** Button to launch search. */
	private Label findButton = null;

	/** Search term to find.. */
	private TextInput searchInput = null;

	/** List of buttons that display each result. */
	private Vector resultButtons = null;

	/** List of station names and IDs, adjusted as necessary. */
	private String[] stationNames = new String[40];

	/** List of matching IDs. */
	private short[] stationIds = new short[40];

	/** True, indicating that the parent should be forced to a set action. */
	boolean pendingSearch = false;

	/** Button to return to defined home station. */
	private PaintStyle homeIcon = null;
	
	/** Button to return to the found station. */
	private PaintStyle foundIcon = null;
	
	/** Home station section. */
	private StackLayout homeSection = null;

	/** Found station section. */
	private StackLayout foundSection = null;
	

	/**
	 * Initializes a new StationFinderScreen.
	 * @param pFont The base font.
	 * @param pTarget The component that hosts this screen.
	 * @param pListener The object that receives station selection callbacks.
	 */
	public StationFinderScreen(
		final TextFont pFont,
		final UiComponent pTarget,
		final JourneyForm pListener)
	{
		// The font passed to super is the one later read as display for the header, input field
		// and result buttons.
		super(
			pFont,
			pTarget);
	
		// store listener.
		//
		listener = pListener;
	}


	/**
	 * {@inheritDoc}
	 */
	protected final void onDeactivate()
	{	
		// factor layout weights.
		//
		short[] columnWeights = new short[] {30, 0};

		// build home cursor section.
		//
		homeSection = new StackLayout();

		// add icon.
		//
		homeIcon = new PaintStyle(
			MapResources.getStationCursorSmall());
		// Icons notify this screen, and handleCommand matches them by identity.
		homeIcon.setListener(this);
		homeSection.append(homeIcon);

		// add home station title.
		//
		RouteFinder.create();
		homeSection.append(new TextLabel(
			MapResources.getBlackPlainFont(),
			RouteFinder.stationName(
				(short) AppSettings.getStation()),
			6));

		// add home station cursor section.
		//
		homeSection.setWeights(columnWeights);
		// Home is always listed first; the found station only appears when one is stored.
		addChild(homeSection);
		
		// check for identified station.
		//
		final short identified = (short)AppSettings.getFoundStation();
		// -1 means no found station; the value is cast to short before this check.
		if (-1 != identified)
		{
			// build section.
			//
			foundSection = new StackLayout();
	
			// add icon.
			//
			foundIcon = new PaintStyle(
				MapResources.getStationFoundSmall());
			foundIcon.setListener(this);
			foundSection.append(foundIcon);
	
			// add found station title.
			//
			RouteFinder.create();
			foundSection.append(new TextLabel(
				MapResources.getBlackPlainFont(),
				RouteFinder.stationName(identified),
				6));
	
			// add found station section.
			//
			foundSection.setWeights(columnWeights);
			addChild(foundSection);
		}

		// add static label.
		//
		header = new TextLabel(
			display,
			"or station starts with...",
			20);
		addChild(header);
		
		// add input field.
		//
		searchInput = new TextInput(display, 20, this);
		addChild(searchInput);
	}


	/**
	 * {@inheritDoc}
	 */
	protected final void onActivate()
	{
		// foundSection may still be null here when no found station was stored.
		removeChild(header);
		removeChild(searchInput);
		removeChild(homeSection);
		removeChild(foundSection);
		// Result buttons are removed too, so the next entry starts from an empty list.
		clearResults();
	}


	/**
	 * Helper method to clear the list of station items.
	 */
	private void clearResults()
	{
		// handle unallocated results list.
		//
		if (null == resultButtons)
		{
			return;
		}

		UiComponent targetContent = null;
		
		// reset results.
		//
		while(!resultButtons.isEmpty())
		{
			// Always take the head element until empty, avoiding index shifts during removal.
			targetContent = (UiComponent)resultButtons.elementAt(0);
			removeChild(targetContent);
			resultButtons.removeElement(targetContent);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public final boolean onCommand(final Command pSource)
	{
		// return to picker menu.
		//
		if (null == pSource
			&& null != listener)
		{
			// A null source is a back request; it returns to the stop picker instead of choosing a
			// station.
			listener.transitionTo(listener.getStopPicker(), listener);
			return true;
		}
				
		// handle selection of home station.
		//
		else if (homeIcon == pSource)
		{
			// pendingSearch is passed on so the listener knows whether to continue searching after
			// the stop is set.
			listener.setStop((short)AppSettings.getStation(), pendingSearch);
			return true;
		}

		// handle selection of found station.
		//
		else if (foundIcon == pSource)
		{
			listener.setStop((short)AppSettings.getFoundStation(), pendingSearch);
			return true;
		}

		// determine if any listed items invoked this handler.
		//
		else if (null != resultButtons
			&& resultButtons.contains(pSource))
		{
			// Button positions line up with stationIds because buttons are added in match order
			// after clearing.
			listener.setStop(stationIds[
				resultButtons.indexOf(pSource)],
					pendingSearch);
			return true;
		}
	
		// command was not handled.
		//
		return false;
	}


	/**
	 * {@inheritDoc}
	 */
	public final void onTextEntered(final TextInput pEntry)
	{
		// lazy instantiation.
		if (null == resultButtons)
		{
			// Created on first input, so clearResults treats null as an empty list.
			resultButtons = new Vector();
		}

		// clear previous results.
		//
		clearResults();

		String query = pEntry.getText();
		
		// check entry.
		//
		if (null == query
			|| 0 == query.length())
		{
			// An empty query still relays out so the cleared results disappear.
			refresh();
			return;
		}

		// find matches.
		//
		RouteFinder.create();
		// Results are written into the fixed 40-slot arrays; the returned count bounds the loop
		// below.
		int matchCount = RouteFinder.findMatch(query, stationNames, stationIds);
		if (0 == matchCount)
		{
			refresh();
			return;
		}

		// factor results.
		//
		Label targetButton = null;
		// Every button uses the same handler; the index in resultButtons selects the station ID.
		for (int i = 0; i < matchCount; ++i)
		{
			// factor result button.
			//
			targetButton = new Label(
				display,
				stationNames[i],
				20,
				this);

			// adjust display.
			//
			targetButton.setBorder(false);
		
			// add to list.
			//
			addChild(targetButton);
			// Order here must match stationIds for handleCommand's lookup.
			resultButtons.addElement(targetButton);
		}
		
		refresh();
	}
}
