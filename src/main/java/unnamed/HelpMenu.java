package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Object used to provide scrollable help information for
 * the main map screen.
 * 
 */
public final class HelpMenu
	implements LinkFilter, DialogListener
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
			self.homeSection.addChild(new ImageSprite(
				MapResources.getStationCursorLarge()));
			self.homeSection.addChild(new TextLabel(
				self.font,
				"Home station.",
				20));
			// With weights {50, 0} the icon column gets a fixed share and the caption takes what
			// is left; the same array is shared by every row.
			self.homeSection.setChildWeights(columnWeights);
			self.container.addChild(self.homeSection);
			// A five-pixel spacer follows every row except the close row; the link block adds its
			// own spacer first.
			self.container.addChild(new GaugeItem(5));

			// factor find section.
			//
			self.findSection = new StackLayout();
			self.findSection.addChild(new ImageSprite(
				MapResources.getStationFoundLarge()));
			self.findSection.addChild(new TextLabel(
				self.font,
				"Find station.",
				20));
			self.findSection.setChildWeights(columnWeights);
			self.container.addChild(self.findSection);
			self.container.addChild(new GaugeItem(5));
	
			// factor journey section.
			//
			self.journeyStartSection = new StackLayout();
			self.journeyStartSection.addChild(new ImageSprite(
				MapResources.getJourneyA()));
			self.journeyStartSection.addChild(new TextLabel(
				self.font,
				"Journey start.",
				20));
			self.journeyStartSection.setChildWeights(columnWeights);
			self.container.addChild(self.journeyStartSection);
			self.container.addChild(new GaugeItem(5));

			// factor journey section.
			//
			self.journeyEndSection = new StackLayout();
			self.journeyEndSection.addChild(new ImageSprite(
				MapResources.getJourneyB()));
			self.journeyEndSection.addChild(new TextLabel(
				self.font,
				"Journey end.",
				20));
			self.journeyEndSection.setChildWeights(columnWeights);
			self.container.addChild(self.journeyEndSection);
			self.container.addChild(new GaugeItem(5));
	
			// factor help icon.
			//
			self.arrowsSection = new StackLayout();
			// Unlike the MapResources images, a failed load here throws and cuts the list short.
			self.arrowsSection.addChild(new ImageSprite(
				Image.createImage("/arrows.png")));
			SharedInstance.getInstance();
			self.arrowsSection.addChild(new TextLabel(
				self.font,
				"Pan map, tap for menubar.",
				20));
			self.arrowsSection.setChildWeights(columnWeights);
			self.container.addChild(self.arrowsSection);
			self.container.addChild(new GaugeItem(5));
	
			// factor help icon.
			//
			self.fireSection = new StackLayout();
			self.fireSection.addChild(new ImageSprite(
				Image.createImage("/fire.png")));
			self.fireSection.addChild(new TextLabel(
				self.font,
				"Menubar.",
				20));
			self.fireSection.setChildWeights(columnWeights);
			self.container.addChild(self.fireSection);
			self.container.addChild(new GaugeItem(5));

			// factor down section.
			//
			self.downSection = new StackLayout();
			self.downSection.addChild(new ImageSprite(Image.createImage("/down.png")));
			self.downSection.addChild(new TextLabel(
				self.font,
				"Close menubar.",
				20));
			self.downSection.setChildWeights(columnWeights);
			self.container.addChild(self.downSection);
			self.container.addChild(new GaugeItem(5));

			// factor closing help section.
			//
			self.closeSection = new StackLayout();
			// The close image is the one used by the detail screen's close button, so the help
			// shows the same icon.
			self.closeSection.addChild(new ImageSprite(WidgetRenderer.getCloseImage()));
			self.closeSection.addChild(new TextLabel(
				self.font,
				"Close window.",
				20));
			self.closeSection.setChildWeights(columnWeights);
			self.container.addChild(self.closeSection);

			// in the case that extra help should be displayed.
			//
			if (self.hasExtraHelp)
			{
					self.container.addChild(new GaugeItem(5));
					self.container.addChild(new TextLabel(
						self.font,
						"Further instructions, help and information about other travel products can be found by following the"
							+ " "
							+ "link"
							+ " "
							+ "below:",
						1));
		
					// add an embedded link.
					//
					self.container.addChild(new GaugeItem(5));
					SharedInstance.getInstance();
					// The link target comes from app settings; selecting it calls shouldOpenLink
					// on this object.
					self.container.addChild(new LinkItem(
							MapResources.getWhiteBoldFont(),
							MapResources.italicFont,
							"Tap here for help",
							AppSettings.getFourthField(),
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
	public final boolean shouldOpenLink(final String pUrl)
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
			UiComponent.getRoot().removeAll();		
			// The root is cleared before exiting so no component is left to paint after the
			// browser opens.
			UiComponent.setRoot(null);

			// shutdown midlet.
			//
			AppMidlet.getInstance().exit();	
		}
	}

}
