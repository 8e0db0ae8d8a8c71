/*
 * Drives the running program to the menu panel with id 7. It checks that the panel shows nine
 * texts and eight images, then focuses its link and fires it. That must open a dialog titled with
 * text 25; firing again must send a platform request ending in the help address, after which the
 * MIDlet must be destroyed. Panels supplies the startup, key presses and tree search, and
 * MainCanvasTest supplies the polling and the dialog lookup.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Help (menu id 7) in the running program. */
public class HelpTest {

	@Test
	public void helpShowsTheKeyAndControlsAndItsLinkAsksThenOpensTheHelpPageAndQuits() throws Exception {
		// The listener adds the text of every message it hears, so the later wait can see the
		// platform request arrive; Vector is synchronized, so the test thread can read what
		// another thread adds.
		final Vector opened = new Vector();
		// MicroEmulator's headless device reports platformRequest as an info message
		Message.addListener((level, title, text, e) -> opened.addElement(String.valueOf(text)));
		Panels.start();
		final MIDlet app = AppMidlet.getInstance();
		AnimatedView panel = Panels.open(7);
		Vector texts = Panels.texts(panel);
		int[] ids = {13, 14, 15, 16, 17, 19, 20, 21, 22};
		for (int i = 0; i < ids.length; i++) {
			assertTrue("text " + ids[i], texts.contains(AppMidlet.getInstance().getText(ids[i])));
		}
		assertEquals(8, Panels.find(panel, ImageSprite.class).size());
		LinkItem link = (LinkItem) Panels.find(panel, LinkItem.class).elementAt(0);
		Panels.focus(link);
		Panels.key(14);
		// The first fire on the link only opens a confirmation dialog; the request is not made
		// yet.
		MainCanvasTest.waitFor(() -> null != MainCanvasTest.openDialog(), 3000);
		assertEquals(AppMidlet.getInstance().getText(25), MainCanvasTest.openDialog().getTitle());
		// A second fire answers that dialog, after which the platform request must arrive within
		// three seconds.
		Panels.key(14);
		MainCanvasTest.waitFor(() -> !opened.isEmpty(), 3000);
		assertTrue(((String) opened.elementAt(0)).endsWith(UserSettings.getHelpUrl()));
		// MIDlet keeps its destroyed flag private, so reflection reads it; if the flag is not true
		// within five seconds, waitFor throws and the test fails.
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		MainCanvasTest.waitFor(() -> {
			try {
				return destroyed.getBoolean(app);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}, 5000);
	}
}
