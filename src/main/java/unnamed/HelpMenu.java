package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Object used to provide scrollable help information for
 * the main map screen.
 * 
 */
public final class HelpMenu
	implements InputValidator, ActionHandler
{

	/**
	 * Each section is one row of the help list: an icon followed by its caption.
	 */
	private StackLayout arrowsSection = null;

	private StackLayout fireSection = null;

	private StackLayout downSection = null;

	private StackLayout closeSection = null;

	private StackLayout homeSection = null;

	private StackLayout journeyStartSection = null;
	
	private StackLayout journeyEndSection = null;
	
	private StackLayout findSection = null;

	/** Determines if a link will be embedded in the message. */
	private boolean hasExtraHelp = false;

	/** Store of the latest target URL. */
	private String linkTarget = null;

	/** Reference to component container. */
	private UiComponent container;

	/** Font for rendering help text. */
	private TextFont font;


	/**
	 * Initializes a new <code>HelpMenu</code>.
	 * @param pFont The font used for rendering the help item text.
	 * @param pParent The component where help items will be added.
	 * @param pHasExtraHelp Not used; the help link is always embedded.
	 */
	public HelpMenu(
		final TextFont pFont,
		final UiComponent pParent,
		final boolean pHasExtraHelp)
	{

		// The fields are set before the sections are built because the row builders read them.
		font = pFont;
		container = pParent;
		// Always true whatever the argument, so the link block below is always added.
		hasExtraHelp = true;
		
		// remember self for handler.
		//
		final HelpMenu self = this;
		
		// Any exception, such as a missing image, stops building at that point; rows already added
		// stay and no error is reported.
		try
		{
			// layout column weights.
			//
			short columnWeights[] =
				new short[] {50, 0};

			// factor home section.
			//
			self.homeSection = new StackLayout();
			self.homeSection.append(new ImageSprite(
				MapResources.getStationCursorLarge()));
			self.homeSection.append(new TextLabel(
				self.font,
				"Home station.",
				20));
			// With weights {50, 0} the icon column gets a fixed share and the caption takes what
			// is left; the same array is shared by every row.
			self.homeSection.setWeights(columnWeights);
			self.container.append(self.homeSection);
			// A five-pixel spacer follows every row except the close row; the link block adds its
			// own spacer first.
			self.container.append(new GaugeItem(5));

			// factor find section.
			//
			self.findSection = new StackLayout();
			self.findSection.append(new ImageSprite(
				MapResources.getStationFoundLarge()));
			self.findSection.append(new TextLabel(
				self.font,
				"Find station.",
				20));
			self.findSection.setWeights(columnWeights);
			self.container.append(self.findSection);
			self.container.append(new GaugeItem(5));
	
			// factor journey section.
			//
			self.journeyStartSection = new StackLayout();
			self.journeyStartSection.append(new ImageSprite(
				MapResources.getJourneyA()));
			self.journeyStartSection.append(new TextLabel(
				self.font,
				"Journey start.",
				20));
			self.journeyStartSection.setWeights(columnWeights);
			self.container.append(self.journeyStartSection);
			self.container.append(new GaugeItem(5));

			// factor journey section.
			//
			self.journeyEndSection = new StackLayout();
			self.journeyEndSection.append(new ImageSprite(
				MapResources.getJourneyB()));
			self.journeyEndSection.append(new TextLabel(
				self.font,
				"Journey end.",
				20));
			self.journeyEndSection.setWeights(columnWeights);
			self.container.append(self.journeyEndSection);
			self.container.append(new GaugeItem(5));
	
			// factor help icon.
			//
			self.arrowsSection = new StackLayout();
			// Unlike the MapResources images, a failed load here throws and cuts the list short.
			self.arrowsSection.append(new ImageSprite(
				Image.createImage("/arrows.png")));
			SharedInstance.getInstance();
			self.arrowsSection.append(new TextLabel(
				self.font,
				"Pan map, tap for menubar.",
				20));
			self.arrowsSection.setWeights(columnWeights);
			self.container.append(self.arrowsSection);
			self.container.append(new GaugeItem(5));
	
			// factor help icon.
			//
			self.fireSection = new StackLayout();
			self.fireSection.append(new ImageSprite(
				Image.createImage("/fire.png")));
			self.fireSection.append(new TextLabel(
				self.font,
				"Menubar.",
				20));
			self.fireSection.setWeights(columnWeights);
			self.container.append(self.fireSection);
			self.container.append(new GaugeItem(5));

			// factor down section.
			//
			self.downSection = new StackLayout();
			self.downSection.append(new ImageSprite(Image.createImage("/down.png")));
			self.downSection.append(new TextLabel(
				self.font,
				"Close menubar.",
				20));
			self.downSection.setWeights(columnWeights);
			self.container.append(self.downSection);
			self.container.append(new GaugeItem(5));

			// factor closing help section.
			//
			self.closeSection = new StackLayout();
			// The close image is the one used by the detail screen's close button, so the help
			// shows the same icon.
			self.closeSection.append(new ImageSprite(WidgetRenderer.getCloseButtonImage()));
			self.closeSection.append(new TextLabel(
				self.font,
				"Close window.",
				20));
			self.closeSection.setWeights(columnWeights);
			self.container.append(self.closeSection);

			// in the case that extra help should be displayed.
			//
			if (self.hasExtraHelp)
			{
					self.container.append(new GaugeItem(5));
					self.container.append(new TextLabel(
						self.font,
						"Further instructions, help and information about other travel products can be found by following the"
							+ " "
							+ "link"
							+ " "
							+ "below:",
						1));
		
					// add an embedded link.
					//
					self.container.append(new GaugeItem(5));
					SharedInstance.getInstance();
					// The link target comes from app settings; selecting it calls shouldOpenLink
					// on this object.
					self.container.append(new LinkItem(
							MapResources.getWhiteBoldFont(),
							MapResources.italicFont,
							"Tap here for help",
							AppSettings.getHelpUrl(),
							17,
							self));
			}
		}
		catch (Exception ignore)
		{}
	}


	/**
	 * {@inheritDoc}
	 */
	public final boolean accept(final String pUrl)
	{
		// The URL is kept until the dialog answers, since onEvent opens the stored value.
		linkTarget = pUrl;

		// invoke the browser.
		//
		(new MessageDialog(" Press 'Yes' to launch the WAP browser. Tube Map will then shutdown.",
			(byte) 6,
			MapResources.blackPlainFont,
			MapResources.whiteBoldFont,
			this,
			300))
			.show();
			
		// True is returned before the user answers, so the caller treats the link as handled.
		return true;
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
		// check for "YES" with the intent to start the browser.
		//
		if (2 == pStatusCode)
		{
			// open the link.
			//
			Platform.openUrl(linkTarget);

			// remove all content from screen.
			//
			UiComponent.getRoot().removeAllChildren();		
			// The root is cleared before exiting so no component is left to paint after the
			// browser opens.
			UiComponent.swapRoot(null);

			// shutdown midlet.
			//
			AppMidlet.getInstance().quit();	
		}
	}

}
