/*
 * Drives TextInput on the test canvas. A TransitionScreen is opened whose shown callback appends
 * the field, and the test waits until the field is selected. Virtual keys and taps then go through
 * the canvas and the field's text is read. After each test the keypad is closed and the root
 * emptied on the loop thread, so the next test starts from an empty tree.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextInputTest implements ScreenListener {
	/**
	 * One canvas and program serve every test, which is why each test must clear the tree.
	 */
	private static TestCanvas canvas;
	private TextInput field;

	@BeforeClass
	public static void device() {
		canvas = TestCanvas.start();
	}

	@After
	public void clearRoot() {
		// The tree is changed on the loop thread through call, not while a frame may be walking
		// it.
		canvas.call(() -> {
			KeypadScreen.close();
			UiComponent.getRoot().removeAllChildren();
		});
	}

	/**
	 * The screen calls this when shown, and it is how the field gets into the panel.
	 */
	public void onScreenShown(TransitionScreen s, boolean show) {
		s.append(field);
	}

	public void onScreenHidden(TransitionScreen s, boolean hide) {
	}

	/** Opens a panel holding the field, which takes the focus. */
	private void open(TextInput input) {
		field = input;
		canvas.call(() -> new TransitionScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true, null, this, 300).show());
		// The extra frame lets the selection settle before the first key.
		TestCanvas.waitFor(() -> field.isSelected());
		canvas.waitFrames(1);
	}

	@Test
	public void phoneKeysMultiTapAndClearDeletes() {
		open(new TextInput(UiAssets.blackText, 20, null));
		canvas.key(2);
		canvas.key(2);
		// Two presses of key 2 in quick succession step to the second letter, b.
		assertEquals("b", field.getText());
		// The pause lets the multi-tap letter be committed, so the next key 2 starts a new letter,
		// and key 3 starts another at once.
		Emu.pause(1100);
		canvas.key(2);
		canvas.key(3);
		assertEquals("bad", field.getText());
		// Key 17 deletes the last character.
		canvas.key(17);
		assertEquals("ba", field.getText());
		// held past the long press, it deletes one more and writes no key code
		canvas.keyPressed(canvas.getKeyCode(17));
		Emu.pause(1300);
		canvas.keyReleased(canvas.getKeyCode(17));
		canvas.waitFrames(2);
		assertEquals("b", field.getText());
		// Key 19 leaves the field empty here.
		canvas.key(19);
		assertEquals("", field.getText());
	}

	@Test
	public void aDirectLetterOrSpaceTypedTwiceGivesTwo() {
		open(new TextInput(UiAssets.blackText, 20, null));
		// Keys 28 and 50 type their character directly, so repeating them appends again and does
		// not cycle.
		canvas.key(28);
		canvas.key(28);
		canvas.key(50);
		canvas.key(50);
		assertEquals("ee  ", field.getText());
	}

	@Test
	public void aNumericFieldTakesDigitsOnly() {
		// With numericFlag, key 2 pressed twice gives two digits rather than a letter.
		open(new TextInput(UiAssets.blackText, 20, TextInput.numericFlag, null));
		canvas.key(2);
		canvas.key(2);
		canvas.key(9);
		assertEquals("229", field.getText());
	}

	@Test
	public void aTapOpensTheOnScreenKeypadWhoseKeysType() {
		open(new TextInput(UiAssets.blackText, 20, null));
		// A tap inside the field opens the on-screen keypad.
		canvas.tap(field.bounds.x + 5, field.bounds.y + field.bounds.height / 2);
		assertTrue(KeypadScreen.isOpen());
		UiComponent keypad = null;
		// The root's children are searched for the KeypadScreen, and the loop expects one to be
		// there.
		for (int i = 0; null == keypad; i++) {
			Object c = UiComponent.getRoot().children.elementAt(i);
			keypad = c instanceof KeypadScreen ? (UiComponent) c : null;
		}
		// QWERTY for a text field: the first key is q (40), the last one hides the keypad
		UiComponent q = (UiComponent) keypad.children.elementAt(0);
		canvas.tap(q.bounds.x + q.bounds.width / 2, q.bounds.y + q.bounds.height / 2);
		assertEquals("q", field.getText());
		// The keypad's last child hides it, and the typed text is kept.
		UiComponent hide = (UiComponent) keypad.children.lastElement();
		canvas.tap(hide.bounds.x + hide.bounds.width / 2, hide.bounds.y + hide.bounds.height / 2);
		assertFalse(KeypadScreen.isOpen());
		assertEquals("q", field.getText());
	}
}
