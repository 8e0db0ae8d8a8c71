package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An on-screen keypad shown at the bottom of the root frame.  It offers a
 * QWERTY layout and a numeric (T9 style) layout, and a single shared instance
 * is kept.
 */
public final class VirtualKeypad extends UiComponent implements Focusable {

	private static final String placeholder = null;

	// Key labels and key codes of the QWERTY layout.
	private static final String[][] qwertyRow = {
		{"Q", "40"},
		{"W", "46"},
		{"E", "28"},
		{"R", "41"},
		{"T", "43"},
		{"Y", "48"},
		{"U", "44"},
		{"I", "32"},
		{"O", "38"},
		{"P", "39"},
	}, asdfRow = {
		{"A", "24"},
		{"S", "42"},
		{"D", "27"},
		{"F", "29"},
		{"G", "30"},
		{"H", "31"},
		{"J", "33"},
		{"K", "34"},
		{"L", "35"},
		{"\u000b", "75"},
	}, zxcvRow = {
		{null, "77"},
		{"Z", "49"},
		{"X", "47"},
		{"C", "26"},
		{"V", "45"},
		{"B", "25"},
		{"N", "37"},
		{"M", "36"},
		{".", "64"},
		{null, "76"},
	};

	// Key labels and key codes of the numeric layout.
	private static String[][] t9TopRows = null;
	private static String[][] t9MiddleRows = null;
	private static String[][] t9BottomRows = null;

	// Members.
	private boolean qwertyMode = true;
	private TextField display = null;
	private GameInputCanvas state;
	private int keyWidth = 0, keyHeight = 0;
	private static VirtualKeypad instance;
	private static boolean shown = false;
	private boolean busy;

	// Methods.
	private VirtualKeypad() {
		// Allocate a generic key input object.
		state = new GameInputCanvas();

		// Build the numeric rows for T9 input mode.
		if (t9TopRows == null) {
			AnimatedCanvas keyMap = AnimatedCanvas.instance;
			SharedInstance.getInstance();
			int caseMode = 0;
			t9TopRows = new String[][] {
				{null,
					null},
				{"1",
					"1"},
				{"2" + (caseMode != 0 ? "" : "abc"),
					"2"},
				{"3" + (caseMode != 0 ? "" : "def"),
					"3"},
				{"\u000b",
					"75"},
			};
			t9MiddleRows = new String[][] {
				{" ",
					"50"},
				{"4" + (caseMode != 0 ? "" : "ghi"),
					"4"},
				{"5" + (caseMode != 0 ? "" : "jkl"),
					"5"},
				{"6" + (caseMode != 0 ? "" : "mno"),
					"6"},
				{"0",
					"0"},
			};
			SharedInstance.getInstance();
			String firstLabel = null;
			SharedInstance.getInstance();
			int firstKey = 0;
			t9BottomRows = new String[][] {
				{firstLabel,
					"" + firstKey},
				{"7" + (caseMode != 0 ? "" : "pqrs"),
					"7"},
				{"8" + (caseMode != 0 ? "" : "tuv"),
					"8"},
				{"9" + (caseMode != 0 ? "" : "wxyz"),
					"9"},
				{"\f",
					"20"},
			};
		}
	}

	/**
	 * Removes the current virtual keypad from the root frame, and resets the
	 * clip area.
	 */
	public static void hide() {
		if (instance != null && shown) {
			getRoot().removeChild(instance);
			shown = false;
			// Reset the clip area since the virtual keypad is no longer in the
			// way.
			instance.applyClip();
		}
	}

	/**
	 * This method is applied to determine whether a virtual keypad is being
	 * shown.
	 * @return <code>true</code> if a virtual keypad is visible,
	 * else <code>false</code>.
	 */
	public static boolean isShown() {
		return shown;
	}

	/**
	 * @return The height of the virtual keypad instance, or 0 while none is
	 * shown.
	 */
	public static int getShownHeight() {
		return shown ? instance.bounds.height : 0;
	}

	private void layoutQwerty() {
		// Determine if the device is in landscape mode or not.
		boolean landscape = (getRoot().bounds.width > getRoot().bounds.height);
		int shorter = landscape ? getRoot().bounds.height : getRoot().bounds.width;
		// 4+4 pixels from the border.
		bounds.width = shorter - 8;
		keyWidth = bounds.width / qwertyRow.length - 2;
		bounds.height = ((keyWidth + (keyWidth >> 1) + 2) << 2) + 2;
		bounds.y = getRoot().bounds.height - bounds.height - 4;
		// Calculate the height of each key button.
		keyHeight = bounds.height / 4 - 2;
		// If the display is in landscape mode, widen the keys.
		int widthGain = 0;
		if (landscape) {
			widthGain = (getRoot().bounds.width - bounds.width) >> 4;
			keyWidth += widthGain;
			bounds.width += widthGain * qwertyRow.length;
		}
		// Center horizontally in landscape mode.
		bounds.x = 4 + (landscape ? (getRoot().bounds.width - bounds.width) / 2
				: 0);

		// Insert the keys.
		int posX = bounds.x + 2, posY = bounds.y + 2;
		KeyButton key;

		// QWERTYUIOP
		for (int i = 0; i < qwertyRow.length; i++) {
			if (qwertyRow[i][0] != null) {
				// Create the button and attach it.
				key = new KeyButton(this, qwertyRow[i][0], Integer
					.parseInt(qwertyRow[i][1]), keyWidth, keyHeight);
				key.setPosition(posX, posY);
				append(key);
			}
			// Two pixels between buttons.
			posX += keyWidth + 2;
		}

		// ASDFGHJKL
		posX = bounds.x + 2;
		posY += keyHeight + 2;
		for (int i = 0; i < asdfRow.length; i++) {
			// Create the widget and attach it.
			if (asdfRow[i][0] != null) {
				key = new KeyButton(this, asdfRow[i][0], Integer
					.parseInt(asdfRow[i][1]), keyWidth, keyHeight);
				key.setPosition(posX, posY);
				append(key);
			}
			// Two pixels between buttons.
			posX += keyWidth + 2;
		}

		// zxcvbnm
		posX = bounds.x + 2;
		posY += keyHeight + 2;
		for (int i = 0; i < zxcvRow.length; i++) {
			// New widget, same as before.
			if (zxcvRow[i][0] != null) {
				key = new KeyButton(this, zxcvRow[i][0], Integer
					.parseInt(zxcvRow[i][1]), keyWidth, keyHeight);
				key.setPosition(posX, posY);
				append(key);
			}
			// Two pixels between buttons.
			posX += keyWidth + 2;
		}

		// [123][      ][hide]
		posX = bounds.x + 2;
		posY += keyHeight + 2;
		// 123
		key = new KeyButton(this, "123", -101, keyWidth - widthGain
				+ (keyWidth >> 1), keyHeight);
		key.setPosition(posX, posY);
		append(key);
		// Space bar
		key = new KeyButton(this, "", 50, (keyWidth + 2) * 5 + keyWidth,
				keyHeight);
		key.setPosition(posX + ((keyWidth + 2) << 1), posY);
		append(key);
		// Hide
		key = new KeyButton(this, "\f", 20, keyWidth
			- widthGain + (keyWidth >> 1), keyHeight);
		key.setPosition(bounds.x + bounds.width - (key.bounds.width + 2), posY);
		append(key);
	}

	private void layoutNumeric() {
		int rowCount = t9TopRows.length;
		AnimatedCanvas keyMap = AnimatedCanvas.instance;
		SharedInstance.getInstance();
		int caseMode = 0;
		int first = 0;
		if (caseMode == 0) {
			// Skip the first column.
			rowCount--;
			first = 1;
		}
		// Determine if the device is in landscape mode or not.
		boolean landscape = (getRoot().bounds.width > getRoot().bounds.height);
		int shorter = landscape ? getRoot().bounds.height
				: getRoot().bounds.width;
		// 4+4 pixels from the border, minus a quarter of the shorter side.
		bounds.width = shorter - 8 - (shorter >> 2);
		bounds.width -= 2;
		bounds.x = 4 + (getRoot().bounds.width - bounds.width) / 2;
		keyWidth = (bounds.width - 2 - (rowCount << 1)) / rowCount;
		bounds.height = ((keyWidth + 2) * 3) + 2;
		bounds.y = getRoot().bounds.height - bounds.height - 4;
		// Calculate the height of each key button.
		keyHeight = bounds.height / 3 - 2;

		// Insert the keys.
		int posX = bounds.x + 2, posY = bounds.y + 2;
		KeyButton key;

		// 1-3
		for (int i = first; i < t9TopRows.length; i++) {
			if (t9TopRows[i][0] != null) {
				// Create the button and attach it.
				key = new KeyButton(this, t9TopRows[i][0], Integer
					.parseInt(t9TopRows[i][1]), keyWidth, keyHeight);
				key.setPosition(posX, posY);
				append(key);
			}
			// Two pixels between buttons.
			posX += keyWidth + 2;
		}

		// 4-6, 0
		posX = bounds.x + 2;
		posY += keyHeight + 2;
		for (int i = first; i < t9MiddleRows.length; i++) {
			// Create the widget and attach it.
			if (t9MiddleRows[i][0] != null) {
				key = new KeyButton(this, t9MiddleRows[i][0], Integer
					.parseInt(t9MiddleRows[i][1]), keyWidth, keyHeight);
				key.setPosition(posX, posY);
				append(key);
			}
			// Two pixels between buttons.
			posX += keyWidth + 2;
		}

		// 7-9
		posX = bounds.x + 2;
		posY += keyHeight + 2;
		for (int i = first; i < t9BottomRows.length; i++) {
			// New widget, same as before.
			if (t9BottomRows[i][0] != null) {
				key = new KeyButton(this, t9BottomRows[i][0], Integer
					.parseInt(t9BottomRows[i][1]), keyWidth, keyHeight);
				key.setPosition(posX, posY);
				append(key);
			}
			// Two pixels between buttons.
			posX += keyWidth + 2;
		}
	}

	private void applyClip() {
		// Find the enclosing panel of the current field.
		UiComponent w = display.parent;
		for (; w != null && w != getRoot() && !(w instanceof ScrollPane); w = w.parent) {
		}
		WidgetRenderer.layoutPanels(getRoot().bounds.x, getRoot().bounds.y, getRoot().bounds.width,
				getRoot().bounds.height);
		WidgetRenderer.updateCallout();
		if (w != null && w instanceof TransitionScreen)
			((TransitionScreen) w).setSize(getRoot().bounds.width, getRoot().bounds.height);
	}

	/**
	 * Processes a channeled key press.
	 * @param keys The input device associated with the event.
	 * @param elapsed The time passed on to the keys.
	 * @return <code>true</code> if the event was handled.
	 */
	public final boolean handleEvent(GameInputCanvas keys, int elapsed) {
		// Allow the user to dismiss the virtual keypad.
		if ((AnimatedCanvas.instance).landscape
				&& keys.consumeKeyPress(21)) {
			hide();
			return true;
		} else if (!(AnimatedCanvas.instance).landscape
				&& keys.consumeKeyPress(22)) {
			hide();
			return true;
		}

		// Let the keys invoke their actions.
		boolean result = false;
		UiComponent w;
		for (int i = children.size() - 1; i >= 0 && !result; i--) {
			w = (UiComponent) children.elementAt(i);
			result |= w.handleEvent(keys, elapsed);
		}
		SharedInstance.getInstance();
		if (handlePointer((DragTracker) null) || result)
			return true;
		return false;
	}

	public final void setSize(int width, int height) {
		removeAllChildren();
		if (qwertyMode) {
			layoutQwerty();
			return;
		}
		layoutNumeric();
	}

	public final void refresh() {
		setSize(getRoot().bounds.width, getRoot().bounds.height);
	}

	public final void paint(Graphics g) {
		g.setColor(0xcccccc);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

		g.setColor(0x000000);
		g.drawRect(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height
			+ 1);

		// Paint the children.
		UiComponent c;
		for (int i = 0; i < children.size(); i++) {
			c = (UiComponent) children.elementAt(i);
			if (c instanceof KeyButton) {
				((KeyButton) c).paint(g);
			} else {
				c.paint(g);
			}
		}
	}

	public final boolean handleAction(ClickableWidget widget) {
		hide();
		return true;
	}

	static boolean setBusy(VirtualKeypad keypad, boolean busy) {
		keypad.busy = busy;
		return busy;
	}

	static boolean setQwertyMode(VirtualKeypad keypad, boolean qwertyMode) {
		keypad.qwertyMode = qwertyMode;
		return qwertyMode;
	}

	static boolean isQwertyMode(VirtualKeypad keypad) {
		return keypad.qwertyMode;
	}

	static GameInputCanvas getState(VirtualKeypad keypad) {
		return keypad.state;
	}

	static TextField getDisplay(VirtualKeypad keypad) {
		return keypad.display;
	}

	static boolean isBusy(VirtualKeypad keypad) {
		return keypad.busy;
	}
}
