package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Registration as the start offers it (AvatarEditor, Register) against the stand-in server; the
 * update check before it meets an HTTP 500 and the start goes on after dialog 60.
 */
public class RegistrationTest {

	@AfterClass
	public static void end() {
		Server.stop();
	}

	/** After the update check: dialog 60 (the check failed) answered Ok, then the editor. */
	static void passFailedCheck(MainCanvas canvas) {
		MainCanvasTest.waitFor(() -> null != MainCanvasTest.openDialog()
				&& AppMidlet.getInstance().getText(60).equals(MainCanvasTest.openDialog().getTitle()), 5000);
		MainCanvasTest.key(canvas, 14);
		MainCanvasTest.waitFor(() -> 4 == MainCanvasTest.state(canvas), 3000);
		Panels.canvas = canvas;
		AppDriver.await(Label.class, AppDriver.text(88));
	}

	/** Chooses Westbury as the home station (text 68, search "w"), then presses Register (88). */
	static void register() {
		press(68);
		MainCanvasTest.waitFor(() -> !Panels.find(UiComponent.getRoot(), ItemSelectForm.class).isEmpty(), 3000);
		ItemSelectForm search = (ItemSelectForm) Panels.find(UiComponent.getRoot(), ItemSelectForm.class).elementAt(0);
		MainCanvasTest.waitFor(() -> !Panels.find(search, TextInput.class).isEmpty(), 3000);
		Panels.key(9);
		MainCanvasTest.waitFor(() -> !Panels.find(search, Label.class).isEmpty(), 3000);
		Panels.focus(Panels.find(search, Label.class).elementAt(0));
		Panels.key(14);
		AppDriver.await(Label.class, AppDriver.text(88));
		press(88);
	}

	private static void press(int text) {
		Label button = (Label) AppDriver.find(Label.class, AppDriver.text(text));
		Panels.focus(button);
		Panels.key(14);
	}

	@Test
	public void registerSendsTheChoicesWithTheCommonQueryAndTheServerKeepsThem() throws Exception {
		Server.start();
		Server.remove("version.txt");
		MainCanvas canvas = UpdateCheckTest.startAndCheck(false);
		passFailedCheck(canvas);
		register();
		MainCanvasTest.waitFor(() -> 5 == MainCanvasTest.state(canvas), 5000);
		assertTrue(UserSettings.hasRegistered());
		assertEquals(0, UserSettings.getStation());
		String kept = Server.read("registrations.txt");
		assertEquals(kept, 1, kept.split("\n").length);
		assertTrue(kept, kept.contains("&version=" + AppMidlet.getInstance().getVersion() + "&brand="
				+ AppMidlet.getInstance().getChannel() + "&gender=" + UserSettings.getGender() + "&age="
				+ UserSettings.getAge() + "&station=0&platform=1&store=0"));
		assertTrue("the editor closed", Panels.find(UiComponent.getRoot(), AvatarEditor.class).isEmpty());
	}
}
