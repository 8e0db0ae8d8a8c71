/*
 * Starts TubeApp with two registration skips already recorded, so one skip is left, then drives
 * the AvatarEditor that MainCanvas shows in state 4. Registering with no station chosen opens a
 * dialog titled with text 90, stores nothing and leaves the canvas in state 4. Skipping then moves
 * it to state 5 and marks that no further offers are made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Registration as MainCanvas offers it at start (TubeApp, its own frame loop), driven by keys.
 */
public class AvatarEditorTest {

	/**
	 * Only the root's direct children are searched; null means the editor is not showing yet.
	 */
	private static AvatarEditor editor() {
		UiComponent root = UiComponent.getRoot();
		for (int i = 0; i < root.children.size(); i++) {
			if (root.children.elementAt(i) instanceof AvatarEditor) {
				return (AvatarEditor) root.children.elementAt(i);
			}
		}
		return null;
	}

	/** Moves the focus down to the editor's button with text id, then fires it. */
	private static void press(MainCanvas canvas, int text) {
		String label = AppMidlet.getInstance().getText(text);
		Vector v = new Vector();
		editor().collectInteractive(v);
		Label button = null;
		for (int i = 0; i < v.size(); i++) {
			if (v.elementAt(i) instanceof Label && label.equals(((Label) v.elementAt(i)).getText())) {
				button = (Label) v.elementAt(i);
			}
		}
		for (int i = 0; i < v.size() && !button.isSelected(); i++) {
			MainCanvasTest.key(canvas, 16);
		}
		assertTrue(button.isSelected());
		MainCanvasTest.key(canvas, 14);
	}

	@Test
	public void registerWithTheStationUnsetShowsText90AndTheThirdSkipEndsTheOffers() {
		Emu.start("com.teldera.tube.TubeApp");
		// two earlier runs skipped registration: one skip is left
		UserSettings.setHasSkippedRegistered(true);
		UserSettings.setHasSkippedRegistered(true);
		Vector states = new Vector();
		MainCanvas canvas = MainCanvasTest.startedCanvas(states);
		MainCanvasTest.declineUpdateCheck(canvas);
		MainCanvasTest.waitFor(() -> 4 == MainCanvasTest.state(canvas), 3000);
		// Waiting for the carousel as well as the editor, plus a short pause, lets the editor
		// finish building before keys reach it.
		MainCanvasTest.waitFor(() -> null != editor() && null != editor().carousel, 3000);
		Emu.pause(100);

		press(canvas, 88);
		MainCanvasTest.waitFor(() -> null != MainCanvasTest.openDialog(), 3000);
		assertEquals(AppMidlet.getInstance().getText(90), MainCanvasTest.openDialog().getTitle());
		assertFalse("nothing is stored", UserSettings.hasRegistered());
		// Firing the dialog's focused button closes it, and the state check after that shows the
		// editor is still the one open.
		MainCanvasTest.key(canvas, 14);
		MainCanvasTest.waitFor(() -> null == MainCanvasTest.openDialog(), 3000);
		assertEquals(4, MainCanvasTest.state(canvas));

		// This is the third skip across runs, which moves the canvas to state 5 and sets
		// hasNoSkips.
		press(canvas, 89);
		MainCanvasTest.waitFor(() -> 5 == MainCanvasTest.state(canvas), 3000);
		assertTrue("no registration is offered any more", UserSettings.hasNoSkips());
		assertFalse(UserSettings.hasRegistered());
	}
}
