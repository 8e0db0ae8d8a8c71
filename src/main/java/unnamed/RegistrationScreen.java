/*
 * Registration form that gathers gender from a toggle, age group from a five-tile picker and a
 * home station from a StationScreen. Each of the three answers starts at −1, and Register refuses
 * until all are set. Register then saves them to AppSettings, registers the screen on the event
 * bus and passes it a URL; onResult unregisters it and closes the options through the callback.
 * Skip, any key, or hiding the screen also route through the callback.
 */
package unnamed;

import java.io.DataInput;

import javax.microedition.lcdui.Image;

public final class RegistrationScreen extends AnimatedScreen implements ResultHandler, Filter, Selectable, KeyHandler, AnimatedScreenListener
{
	private TextLabel headingLabel;
	private TextLabel ageGroupPrompt, genderPrompt, stationPrompt;
	private ToggleItem toggleImage;
	public ScrollPicker ageSlider;
	private MessageDialog chooseCharacterPrompt;
	private Label firstOption, secondOption, thirdOption;
	private TubeMapScreen callback = null;
	private StationScreen stationChooser = null;
	
	public RegistrationScreen(TubeMapScreen screenCallback)
	{
		super(WidgetRenderer.copyRightBounds(), 4, false, true, true, null, null, 300);
		this.headingLabel = null;
		this.ageGroupPrompt = this.genderPrompt = this.stationPrompt = null;
		this.toggleImage = null;
		this.ageSlider = null;
		this.chooseCharacterPrompt = null;
		this.firstOption = this.secondOption = this.thirdOption = null;
		this.callback = null;
		this.stationChooser = null;
		this.ageGroup = -1;
		this.gender = -1;
		this.homeStation = -1;

		this.callback = screenCallback;
		setListener((AnimatedScreenListener)this);
	}
	
	public final void onShow(AnimatedScreen previousScreen, boolean actuallyShowing)
	{
		// Widgets are built only on a real show, and each real show appends them again.
		if(!actuallyShowing)
		{
			return;
		}
		
		TextFont labelFont = MapResources.getBlackPlainFont();
		this.headingLabel = new TextLabel(labelFont, "First tell us a bit about yourself.", 3);
		append(this.headingLabel);
		
		this.genderPrompt = new TextLabel(labelFont, "Gender, Male or Female?", 3);
		append(this.genderPrompt);
		
		// A failed image load is swallowed, leaving toggleImage null and gender at −1 on the first
		// show, so Register will still ask for it.
		try
		{
			Image imageA = Image.createImage("/toggle-male.png");
			Image imageB = Image.createImage("/toggle-female.png");
			this.toggleImage = new ToggleItem(imageA, imageB, 77, 70, this);
			append(this.toggleImage);
			
			this.gender = this.toggleImage.getValue();
		}
		catch(Exception e)
		{}
		
		this.ageGroupPrompt = new TextLabel(labelFont, "What is your age group?", 3);
		append(this.ageGroupPrompt);
		
		try
		{
			Image imageA = Image.createImage("/carousel-normal.png");
			// Each strip image is split into five equal-width tiles, matching the five ids and
			// values 0–4.
			TileSheet tileA = new TileSheet(imageA, imageA.getWidth() / 5, imageA.getHeight(), 5);
			Image imageB = Image.createImage("/carousel-select.png");
			TileSheet tileB = new TileSheet(imageB, imageB.getWidth() / 5, imageB.getHeight(), 5);
			int[] itemIds = {0, 1, 2, 3, 4};
			int[] itemValues = {0, 1, 2, 3, 4};
			this.ageSlider = new ScrollPicker(tileA, tileB, itemIds, itemValues, 0, this);
			append(this.ageSlider);

			this.ageGroup = this.ageSlider.currentValue();
		}
		catch(Exception e)
		{}
		
		TextFont whiteFont = MapResources.getWhiteBoldFont();
		this.stationPrompt = new TextLabel(labelFont, "What is your home station?", 3);
		append(this.stationPrompt);

		this.firstOption = new Label(whiteFont, "Choose Station \u00bb", 3, this);
		append(this.firstOption);
		
		this.secondOption = new Label(whiteFont, "Register \u00bb", 3, this);
		append(this.secondOption);
		
		this.thirdOption = new Label(whiteFont, "Skip \u00bb", 3, this);
		append(this.thirdOption);
	}
	
	public final void onHide(AnimatedScreen nextScreen, boolean actuallyHiding)
	{
		if(!actuallyHiding)
		{
			return;
		}
		
		// Hiding reports this screen to the callback, which can read its fields.
		if(null != this.callback)
		{
			this.callback.onOptionsChosen(this);
		}
	}
	
	public final boolean handleCommand(Command source)
	{
		if(this.firstOption == source)
		{
			this.stationChooser = new StationScreen(this);
			this.stationChooser.show();
			return true;
		}
		
		if(this.secondOption == source && null != this.callback)
		{
			// −1 in any field means unanswered, and the registration is refused with a dialog.
			boolean profileCreated = -1 != this.ageGroup && -1 != this.gender && -1 != this.homeStation;
			if(!profileCreated)
			{
				String message = "To register, you must provide your age, gender and home station.";
				this.chooseCharacterPrompt = new MessageDialog(message, (byte) 1, MapResources.blackPlainFont, MapResources.whiteBoldFont, null, 300);
				this.chooseCharacterPrompt.show();
				return true;
			}
			
			AppSettings.setSkippedRegistered(false);
			AppSettings.setAge(this.ageGroup);
			AppSettings.setGender(this.gender);
			AppSettings.setStation(this.homeStation);
			
			// The screen is added as a listener before the URL is passed, so the reply can reach
			// onResult, which removes it again.
			EventBus messageBus = TubeMapScreen.getEventDispatcher();
			messageBus.onAdded(this);
			messageBus.onValueChanged(UrlBuilder.buildUrl(AppSettings.getEleventhField()).toString(), this);
			
			return true;
		}
		
		if(this.thirdOption == source && null != this.callback)
		{
			this.callback.closeOptions();
			return true;
		}
		
		return super.handleCommand(source);
	}
	
	/**
	 * Any key closes the options when a callback exists, and the key is then consumed.
	 */
	protected final boolean consumesKey(int keyCode)
	{
		if(null != this.callback)
		{
			this.callback.closeOptions();
			return true;
		}
		
		return false;
	}
	
	public int ageGroup;
	private int gender;
	private int homeStation = -1;
	
	/**
	 * The stream is not read; the call only reopens the options.
	 */
	public final void readState(DataInput dataStream)
	{
		if(null != this.callback)
		{
			this.callback.openOptions();
		}
	}
	
	/**
	 * The busy overlay shown here is hidden again in onResult.
	 */
	public final void onDismiss()
	{
		BusyOverlay.show();
	}
	
	public final void onResult(Object source, SendResult status)
	{
		BusyOverlay.hide();
		
		EventBus messageBus = TubeMapScreen.getEventDispatcher();
		messageBus.onRemoved(this);
		
		// The screen closes only when a status arrives; a null status leaves the form open.
		if(null != status && null != this.callback)
		{
			this.callback.closeOptions();
		}
	}
	
	/**
	 * Station chooser result: records the id, shows the station's name in the prompt, relabels the
	 * button, and closes the chooser.
	 */
	public final void select(int id)
	{
		this.homeStation = id;
		
		this.stationPrompt.setText("Your home station is " + RouteFinder.create().stationName((short)id));
		this.firstOption.setText("Change \u00bb");
		
		if(null != this.stationChooser)
		{
			this.stationChooser.close();	
		}
	}

	public final boolean accept(ToggleItem clickableObject)
	{
		if(this.toggleImage == clickableObject)
		{
			// The char cast keeps only the low 16 bits as an unsigned value before widening back
			// to int.
			this.gender = (char)this.toggleImage.getValue();
			return true;
		}
		
		return false;
	}
}
