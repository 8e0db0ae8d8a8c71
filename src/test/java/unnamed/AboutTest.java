/*
 * Opens the About panel (menu id 3) and checks its three text items. The first starts with text 97
 * formatted with the app's version, a newline and text 98. The profile and revision lines start
 * hidden. Two presses of key 0 leave them hidden, and the third press shows both.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** About (menu id 3) in the running program. */
public class AboutTest {

	@Test
	public void aboutShowsTheVersionLineAndKeyZeroThreeTimesShowsProfileAndRevision() {
		Panels.start();
		AnimatedView panel = Panels.open(3);
		AppMidlet app = AppMidlet.getInstance();
		Vector items = Panels.find(panel, TextItem.class);
		TextItem text = (TextItem) items.elementAt(0);
		assertTrue(text.text.startsWith(app.getFormattedText(97, new String[] {app.getVersion()}) + "\n" + app.getText(98)));
		TextItem profile = (TextItem) items.elementAt(1);
		TextItem revision = (TextItem) items.elementAt(2);
		assertEquals("Profile " + app.getProfile(), profile.text);
		assertEquals("Rev: " + app.getSvnRevision(), revision.text);
		assertFalse(profile.visible || revision.visible);
		// The check after two presses, then the one after the third, pins the count that reveals
		// the lines at exactly three.
		Panels.key(0);
		Panels.key(0);
		assertFalse(profile.visible);
		Panels.key(0);
		assertTrue(profile.visible && revision.visible);
	}
}
