package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The <code>ConfirmDialog</code> class provides a dialog which shows a message
 * together with a row of Ok, Yes, No and Cancel buttons chosen by a mask.
 * 
 */
public final class ConfirmDialog extends TransitionScreen implements CommandListener, ScreenListener {

	private String title;
	private int titleStyle;
	private DialogListener listener;
	/**
	 * Bits: 1 Ok, 2 Yes, 4 No, 8 Cancel; e.g. 6 shows Yes and No.
	 */
	private byte buttonMask;
	private String noLabel = "No";
	private String yesLabel = "Yes";
	private String okLabel = "Ok";
	private String cancelLabel = "Cancel";
	/**
	 * Holds the bit of the pressed button, reported to the listener when the dialog hides.
	 */
	private byte result;
	private TextFont buttonFont, titleFont;
	private TextItem titleLabel;
	private Label noButton;
	private Label yesButton;
	private Label okButton;
	private Label cancelButton;
	
	/**
	 * Creates a new <code>ConfirmDialog</code> to display the specified message
	 * with the provided listener.
	 * 
	 * @param message the message to display in this confirmation dialog as a string
	 * @param style the text style for the message
	 * @param controlMask the mask for which controls to display ( OK = 1, YES = 2, NO = 4, CANCEL = 8 )
	 * @param onRight <code>true</code> to use the right-hand bounds, <code>false</code> for the left-hand ones
	 * @param labels the font to use for this dialog's message
	 * @param buttonLabels the font to use for button labels
	 * @param callback the target for yes, no, cancel, ok results
	 * @param holdThreshold the key hold time before a held arrow key repeats
	 */
	public ConfirmDialog(String message, int style, byte controlMask, boolean onRight, 
		TextFont labels, TextFont buttonLabels, DialogListener callback, int holdThreshold) 
	{
		super(onRight? WidgetRenderer.copyRightBounds() : WidgetRenderer.copyLeftBounds(), 
			Graphics.LEFT, true, false, true, null, 
				null, holdThreshold);

		// remember the message and listener for when the dialog is shown and hidden
		this.title = message;
		this.buttonMask = controlMask;
		this.listener = callback;
		this.titleStyle = style;
		// Starting at 0 means hiding the dialog without pressing a button reports 0.
		this.result = 0;
		this.buttonFont = buttonLabels;
		this.titleFont = labels;
		
		// using a ScreenListener callback
		setListener((ScreenListener)this);
	}

	/**
	 * Creates a new <code>ConfirmDialog</code> with a centered message on the
	 * left-hand bounds.
	 * 
	 * @param message the message to display in this confirmation dialog as a string
	 * @param controlMask the mask for which controls to display ( OK = 1, YES = 2, NO = 4, CANCEL = 8 )
	 * @param labels the font to use for this dialog's message
	 * @param buttonLabels the font to use for button labels
	 * @param callback the target for yes, no, cancel, ok results
	 * @param holdThreshold passed on to the constructor above
	 */
	public ConfirmDialog(String message, byte controlMask, 
		TextFont labels, TextFont buttonLabels, DialogListener callback, int holdThreshold) 
	{
		this(message, Graphics.HCENTER | Graphics.VCENTER, controlMask,
			false,labels, buttonLabels, callback, holdThreshold);
	}
	
	public final String getTitle() {
		return title;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ScreenListener#onScreenShown(unnamed.TransitionScreen, boolean)
	 */
	public final void onScreenShown(TransitionScreen theScreen, boolean entering) {
		if(entering) {
			// A null or empty message adds no title row; the button row is still added.
			if(null != title && title.length() > 0) {
				titleLabel = new TextItem(titleFont, title, titleStyle);
				append(titleLabel);
			}
			
			// Buttons appear in the fixed order Ok, Yes, No, Cancel whatever bits are set.
			StackLayout row = new StackLayout();
			// A button whose bit is clear stays null, so onCommand never matches it.
			if(0 != (buttonMask & (1 << 0))) {
				okButton = new Label(buttonFont, okLabel, Graphics.HCENTER | Graphics.VCENTER, this);
				row.append(okButton);
			}
			if(0 != (buttonMask & (1 << 1))) {
				yesButton = new Label(buttonFont, yesLabel, Graphics.HCENTER | Graphics.VCENTER, this);
				row.append(yesButton);
			}
			if(0 != (buttonMask & (1 << 2))) {
				noButton = new Label(buttonFont, noLabel, Graphics.HCENTER | Graphics.VCENTER, this);
				row.append(noButton);
			}
			if(0 != (buttonMask & (1 << 3))) {
				cancelButton = new Label(buttonFont, cancelLabel, Graphics.HCENTER | Graphics.VCENTER, this);
				row.append(cancelButton);
			}
			append(row);
			// onCancel is the listener's notice that the dialog is up; the pressed button comes later.
			if(null != listener) {
				listener.onCancel();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ScreenListener#onScreenHidden(unnamed.TransitionScreen, boolean)
	 */
	public final void onScreenHidden(TransitionScreen theScreen, boolean softMenuPending) {
		// Runs on every hide, so listeners must handle 0 as well as 1, 2, 4 and 8.
		if(null != listener) {
			listener.onDialogResult(this, result);
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.CommandListener#onCommand(unnamed.Command)
	 */
	public final boolean onCommand(Command command) {
		// The base screen sees each command first; only commands it leaves unhandled are compared
		// to the buttons.
		if(super.onCommand(command)) {
			return true;
		}
		
		// Buttons are matched by identity, not by label.
		if(okButton == command) {
			this.result = 1;
			close();
			return true;
		} else if(yesButton == command) {
			this.result = 2;
			close();
			return true;
		} else if(noButton == command) {
			this.result = 4;
			close();
			return true;
		} else if(cancelButton == command) {
			this.result = 8;
			close();
			return true;
		}
		// Unmatched commands are left for the caller.
		return false;
	}
}
