/*
 * Opens ConfirmDialogs and YesNoDialogs on a TestCanvas and drives them by keys and taps. A
 * listener records the signal a dialog reports and counts onCancel calls. buttons waits until the
 * dialog's interactive components exist before any key is sent. Each test ends with the root
 * emptied.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfirmDialogTest {
	private static TestCanvas canvas;
	/**
	 * -1 means no result yet; the tests wait for it to change.
	 */
	private int result = -1;
	private int shown;

	/**
	 * onCancel is only counted here: the first test expects exactly one call once the dialog is
	 * open.
	 */
	private final DialogListener listener = new DialogListener() {
		public void onCancel() {
			shown++;
		}

		public void onDialogResult(ConfirmDialog dialog, byte signal) {
			result = signal;
		}
	};

	@BeforeClass
	public static void device() {
		canvas = TestCanvas.start();
	}

	@After
	public void clearRoot() {
		canvas.call(() -> UiComponent.getRoot().removeAllChildren());
	}

	/** The dialog's buttons, once it is open: the interactive components in order. */
	private static Vector buttons(UiComponent dialog) {
		Vector v = new Vector();
		TestCanvas.waitFor(() -> {
			v.removeAllElements();
			dialog.collectInteractive(v);
			return v.size() > 0;
		});
		canvas.waitFrames(1);
		return v;
	}

	private ConfirmDialog open(byte mask) {
		ConfirmDialog[] d = new ConfirmDialog[1];
		canvas.call(() -> {
			d[0] = new ConfirmDialog("?", mask, UiAssets.blackText, UiAssets.whiteText, listener, 250);
			d[0].show();
		});
		return d[0];
	}

	@Test
	public void arrowsMoveTheFocusAndFireReportsTheFocusedButton() {
		// Mask 6 gives two buttons; key 18 moves right and stops on the last one, and key 15 moves
		// back.
		ConfirmDialog dialog = open((byte) 6);
		Vector v = buttons(dialog);
		assertEquals(2, v.size());
		assertEquals(1, shown);
		assertEquals("the caller's width", 250, dialog.getHoldThreshold());
		UiComponent yes = (UiComponent) v.elementAt(0);
		UiComponent no = (UiComponent) v.elementAt(1);
		assertTrue(yes.isSelected());
		canvas.key(18);
		assertTrue(no.isSelected());
		assertFalse(yes.isSelected());
		canvas.key(18);
		assertTrue("the focus stays on the last button", no.isSelected());
		canvas.key(15);
		assertTrue(yes.isSelected());
		canvas.key(16);
		// With this sequence, fire reports signal 4 and the dialog leaves the root.
		canvas.key(14);
		TestCanvas.waitFor(() -> result != -1);
		assertEquals(4, result);
		assertFalse(UiComponent.getRoot().containsDescendant(dialog));
	}

	@Test
	public void aTapReportsTheButtonUnderIt() {
		// Mask 15 gives four buttons, and a tap in the middle of the fourth reports 8.
		ConfirmDialog dialog = open((byte) 15);
		Vector v = buttons(dialog);
		assertEquals(4, v.size());
		UiComponent cancel = (UiComponent) v.elementAt(3);
		canvas.tap(cancel.bounds.x + cancel.bounds.width / 2, cancel.bounds.y + cancel.bounds.height / 2);
		TestCanvas.waitFor(() -> result != -1);
		assertEquals(8, result);
	}

	@Test
	public void theNetworkPromptReportsYesOrNo() {
		Boolean[] answer = new Boolean[1];
		ConfirmListener l = new ConfirmListener() {
			public void onResult(boolean yes) {
				answer[0] = Boolean.valueOf(yes);
			}
		};
		YesNoDialog[] d = new YesNoDialog[1];
		canvas.call(() -> {
			d[0] = new YesNoDialog("?", l, UiAssets.blackText, UiAssets.whiteText, 300, null, null);
			d[0].show();
		});
		buttons(d[0]);
		// Fire on the first focused button answers true; on the second dialog, key 18 moves to the
		// other button, which answers false.
		canvas.key(14);
		TestCanvas.waitFor(() -> answer[0] != null);
		assertEquals(Boolean.TRUE, answer[0]);

		answer[0] = null;
		canvas.call(() -> {
			d[0] = new YesNoDialog("?", l, UiAssets.blackText, UiAssets.whiteText, 250, null, null);
			d[0].show();
		});
		buttons(d[0]);
		assertEquals("the caller's width", 250, d[0].getHoldThreshold());
		canvas.key(18);
		canvas.key(14);
		TestCanvas.waitFor(() -> answer[0] != null);
		assertEquals(Boolean.FALSE, answer[0]);
	}
}
