package unnamed;

/**
 * YesNoDialog - a YesNoDialog instance will prompt the user
 * and report whether the yes option was selected.
 */
public final class YesNoDialog
	extends TransitionScreen
	implements CommandListener,ScreenListener
{
	// ------------------------------------------------
	//
	//			Local "private" members
	//
	// ------------------------------------------------

	// Our style used for the dialog prompt
	private TextFont titleStyle;
	
	// The style used for the buttons
	private TextFont buttonFont;
	
	// Our "prompt" for the users (or the message)
	private String message;
	
	// The exposed labels for the buttons
	private String yesLabel = "Yes", noLabel = "No";
	
	// The currently selected item button
	private Command selected;	
	
	// Our yes and no buttons
	private Command yesButton;
	private Command noButton;
	
	// Our listener
	private ConfirmListener listener;
	
	// ------------------------------------------------
	//
	//				Constructor/1/	
	//
	// ------------------------------------------------

	private YesNoDialog (String msg, ConfirmListener listener, TextFont prompt, TextFont style, int holdThreshold) {
		// Invoke the superclass
		super ( WidgetRenderer.copyLeftBounds (), 8, true, false, true, null, null, holdThreshold );

		// Setup our exposed listener
		setListener ( (ScreenListener) this );
		
		// Init all of our elements
		message = msg;
		// No command is selected until a button is pressed.
		selected = yesButton = noButton = null;
		
		// Setup the styles and the listener
		titleStyle = prompt;
		buttonFont = style;
		// With a null listener, no result is reported.
		this.listener = listener;
	}
	
	// ------------------------------------------------
	//
	//				Constructor/2/	
	//
	// ------------------------------------------------

	public YesNoDialog (String msg, ConfirmListener listener, TextFont prompt, TextFont style, int holdThreshold, String yes, String no) {		
		// Invoke the default constructor
		this ( msg, listener, prompt, style, holdThreshold );

		// Now setup the options
		yesLabel = (null == yes) ? yesLabel : yes;
		// A null label keeps the default "Yes" or "No".
		noLabel = (null == no) ? noLabel : no;
	}

	
		
	public final void onScreenShown ( TransitionScreen scr, boolean showing ) {
		// Exclude hides
		if ( !showing ) return;

		// Our containing frame is the screen itself
		UiComponent root = this;
			
		// And our message
		TextItem prompt = new TextItem ( titleStyle, message, 65 );

		// Now to create the stacklayout for the yes and no buttons
		StackLayout buttonContainer = new StackLayout ();	 
		
		// New buttons are made on every showing. This dialog is their command listener, so presses
		// reach onCommand.
		yesButton = new Label ( buttonFont, yesLabel, 17, this );
		noButton = new Label ( buttonFont, noLabel, 17, this );
				
		// ------------------------------------------------
		//
		//				Construction of UI 
		//
		// ------------------------------------------------
		
		root.append ( prompt);
		
		// The respective buttons
		buttonContainer.append ( yesButton );
		buttonContainer.append ( noButton );
		
		// Ending
		root.append ( buttonContainer );
	}

	/**
	 * Called when the dialog is hidden
	 */
	public final void onScreenHidden ( TransitionScreen scr, boolean hiding ) {
		// Exclude unhidings
		if ( !hiding ) return;
		
		// Reports whether the last command was the yes button. Hiding after a showing without any
		// press reports false.
		if ( null != listener )
		{
			// Report whether the yes button was the selected one
			listener.onResult ( yesButton == selected );
		}
	}
		
	/**
	 * Records the pressed command for onScreenHidden and consumes every command.
	 */
	public final synchronized boolean onCommand ( Command c ) { selected = c; close (); return true; }	
}
