package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Represents details of a particular station, and is the main interface to
 * the line information retriever.
 * 
 */
public final class StationDetailScreen
	extends AnimatedScreen
	implements ItemListener, ResultHandler, ActionHandler, ConfirmListener,
		CommandHandler, KeyHandler, AnimatedScreenListener
{

	/** Line codes array. */
	private byte[] lineCodes = null;
	
	/** URL to access. */
	private String url = null;

	/** Line code count. */
	private int lineCount = 0;
	
	/** Text to display from the line information response. */
	private String detailText = null;

	/** Station ID. */
	private short stationId = 0;

	/**
	 * Never read or written in this class.
	 */
	private boolean busy = false;
	
	/** Close command. */
	private Command closeCommand = null;


	/**
	 * Initializes a new StationDetailScreen.
	 */
	public StationDetailScreen(final short pStationId)
	{
		// launch screen with close command.
		//
		super(
			WidgetRenderer.copyLeftBounds(),
			6,
			false,
			true,
			true,
			 new PaintStyle(WidgetRenderer.getCloseButtonImage()),
			 null,
			 300);

		// register self for screen transitions.
		//
		setListener(this);

		// set up close command.
		//
		closeCommand = new PaintStyle(WidgetRenderer.getCloseButtonImage());
		// The close command passed to super and this one are separate instances.
		setTarget(closeCommand);

		// store station ID.
		//
		stationId = pStationId;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final void onShow(
		final AnimatedScreen pWindow,
		final boolean pIsVertical)
	{
		// retrieve codes array.
		//
		lineCodes = new byte[8];
		// The array holds at most eight codes; lineCount is assumed to stay within it.
		lineCount = TransitData.getConnectedRoutes(stationId, lineCodes);
					
		// factor heading.
		//
		final TextFont font =
			MapResources.getPlainFont();

		// The finder is created before looking up the station name for the heading.
		RouteFinder.create();
		pWindow.append(new TextLabel(
			font,
			RouteFinder.stationName(stationId),
			17
			));
		
		// measure widest label for alignment purposes.
		//
		int widestLabel = 0;
		// Reassigned per route, so each label uses the font chosen for its own background.
		TextFont textFont = null;

		// Line rows are added to the same window as the heading, after it.
		final UiComponent target = pWindow;
		
		// remember self for handler.
		//
		final StationDetailScreen self = this;

		// collect widest route label.
		//
		int measure = 0;		
		// A first pass measures every real route so all rows in the second pass share one label
		// width.
		for (int i = 0; i < self.lineCount; ++i)
		{
			// verify line is real.
			//
			if (!TransitData.isRouteReal(self.lineCodes[i]))
			{
				// Routes that are not real are skipped in both passes, so they never widen the
				// column or get a row.
				continue;
			}

			// select primary font by route's background brightness.
			//
			textFont = TransitData.isRouteDarkFont(self.lineCodes[i])
				? MapResources.getPlainFont()
				: MapResources.getWhiteBoldFont();
				
			// store relative width.
			//
			measure = textFont.stringWidth(
				TransitData.getRouteLabel(self.lineCodes[i]));
		
			// check if this is greater.
			//
			if (widestLabel < measure)
			{
				widestLabel = measure;
			}
		}
	
		// accumulate query string.
		//
		StringBuffer query = new StringBuffer();
		// The buffer is reused; it is cleared before each route that has a query.
		for (int i = 0; i < self.lineCount; ++i)
		{
			// handle non-commercial routes.
			//
			if (!TransitData.isRouteReal(self.lineCodes[i]))
			{
				// Skipping here must match the measuring pass, or the column width would not fit
				// the shown rows.
				continue;
			}

			// select primary font by route's background brightness.
			//
			textFont =
				TransitData.isRouteDarkFont(self.lineCodes[i])
				? MapResources.getPlainFont()
				: MapResources.getWhiteBoldFont();

			// handle routes without a query string specially.
			//
			if (!TransitData.getRouteQuery(self.lineCodes[i]).equals(""))
			{
				// clear buffer.
				//
				query.setLength(0);
				
				// prepare new query string.
				//
				query.append(AppSettings.getLineDetailUrl());
				// The route query is appended encoded after the configured prefix to form the
				// label's title, which onLineSelected later turns into the request URL.
				LineInfoLoader.appendEncoded(
					query,
					TransitData.getRouteQuery(self.lineCodes[i]));
	
				// create line status record for the present line.
				//
				target.append(new MarqueeItem(
					textFont,
					TransitData.getRouteLabel(self.lineCodes[i]),
					null,
					"Click for Line Status.",
					query.toString(),
					self.lineCodes[i],
					TransitData.getRouteFg(self.lineCodes[i]),
					TransitData.getRouteBg(self.lineCodes[i]),
					widestLabel,
					self));
			}
			else
			{
				// create line status record for the present line.
				//
				target.append(new MarqueeItem(
					textFont,
					TransitData.getRouteLabel(self.lineCodes[i]),
					null,
					"No Line Status Available.",
					"",
					self.lineCodes[i],
					TransitData.getRouteFg(self.lineCodes[i]),
					TransitData.getRouteBg(self.lineCodes[i]),
					widestLabel,
					null));
			}
	
		}

		// prompt for infoscreen functionality.
		//
		pWindow.append(new TextLabel(
			MapResources.getBlackPlainFont(),
			"Click the button below to get local information for the area around this station."));
		
		// add local information retriever.
		//
		pWindow.append(new Label(
			MapResources.getWhiteBoldFont(),
			"Local Info" + " " + '\u00BB',
			17,
			this));
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final void onHide(
		final AnimatedScreen pWindow,
		final boolean pIsVertical)
	{
		// show the menubar.
		//
		TubeMapScreen.menu.setVisible(true);
	}


	/**
	 * {@inheritDoc}
	 */
	public final void onItemSelected(final MarqueeItem pLabel)
	{
		// build url.
		//
		StringBuffer query = new StringBuffer();
		query.append(AppSettings.getLineDetailUrl());
		LineInfoLoader.appendEncoded(query, TransitData.getRouteQuery(pLabel.width));
		url = UrlBuilder.buildUrl(query.toString());

		
		// handle application policy of getting connection first.
		//
		if (AppSettings.isNetworkPrompt())
		{
			// prompt.
			//
			(new YesNoDialog(
				AppMidlet.getInstance().getText(104),
				this,
				MapResources.blackPlainFont,
				MapResources.whiteBoldFont,
				300, AppMidlet.getInstance().getText(1), AppMidlet.getInstance().getText(2)
				))
					.show();
		}

		// no prompt was required.
		//
		else
		{
			// issue download request.
			//
			final EventBus dispatcher = TubeMapScreen.getEventDispatcher();	
			// Registering before sending lets onResult run for this request; onResult removes the
			// listener again.
			dispatcher.onAdded(this);
			dispatcher.onValueChanged(url, this);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public final void onItemDeselected(final MarqueeItem pLabel)
	{}
	

	/**
	 * {@inheritDoc}
	 */
	public final void onResult(final boolean pIsApproved)
	{
		// A refused connection leaves the screen as it is with no request sent.
		if (pIsApproved)
		{
			// issue download request.
			//
			final EventBus dispatcher = TubeMapScreen.getEventDispatcher();	
			// Same sequence as the no-prompt path in onLineSelected.
			dispatcher.onAdded(this);
			dispatcher.onValueChanged(url, this);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public final void onResult(
		final Object pResult,
		final SendResult pReport)
	{
		// deregister self.
		//
		TubeMapScreen.getEventDispatcher().onRemoved(this);

		// remove retriever. 
		//
		synchronized (UiComponent.getRoot())
		{
			// disable screen.
			//
			BusyOverlay.hide();

			// check for failure.
			//
			if (null != pReport)
			{
				// factor error message.
				//
				StringBuffer buffer = new StringBuffer();
				// The generic message is always shown; a reason is appended only for codes 1 to 4.
				buffer.append("There was a network communications error during detailed line information retrieval.");
				
				// append reason.
				//
				switch (pReport.reason)
				{
					// Codes outside 1 to 4 fall to default and add no reason text.
					case 1:
						buffer.append(" A network connection was denied.");
						break;
	
					case 2:
						buffer.append(" A network connection could not be established.");
						break;
	
					case 3:
						buffer.append(" A technical error occurred during connection.");
						break;
	
					case 4:
						buffer.append(" A poor network connection caused a problem.");
						break;
					
					// Unknown failure codes still show the base message.
					default:
						break;
				}
	
				// display report.
				//
				(new MessageDialog(
					buffer.toString(),
					68,
					(byte) 1,
					false,
					MapResources.getBlackPlainFont(),
					MapResources.getWhiteBoldFont(),
					this,
					300))
					.show();
			}
	
			// hand-off response text.
			//
			else
			{
				(new MessageDialog(
					detailText,
					(byte) 1,
					MapResources.getBlackPlainFont(),
					MapResources.getWhiteBoldFont(),
					this,
					300))
						.show();
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public final void onDismiss()
	{
		// ensure splash screen exists.
		//
		BusyOverlay.show();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final void readState(final DataInput pInput)
		throws IOException
	{	
		// use simple string conversion to hand-off data.
		//
		detailText = new String(LineInfoLoader.readAllText(pInput));
	}


	/**
	 * {@inheritDoc}
	 */
	public final void onReset()
	{}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final void onEvent(
		final MessageDialog pAlert,
		final byte pStatusCode)
	{
		// check for user-approval status code.
		//
		if (pStatusCode
			== 2)
		{
			// transition to infoscreen.
			//
			TubeMapScreen.openStationInfo(stationId);
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final boolean handleCommand(final Command pCommand)
	{	
		// let the base screen handle its own commands first.
		//
		if (super.handleCommand(pCommand))
		{
			// Base commands such as the close command take priority over the browser prompt.
			return true;
		}

		// invoke the browser.
		//
		(new MessageDialog(" Press 'Yes' to launch the WAP browser. Tube Map will then shutdown.",
			(byte) 6,
			MapResources.getBlackPlainFont(),
			MapResources.getWhiteBoldFont(),
			this,
			300))
			.show();
			
		// Any other command is consumed, so it never reaches later handlers.
		return true;
	}
	
}
