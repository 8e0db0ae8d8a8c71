package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With the stand-in server down at start, the update check and the registration fail and the start
 * goes on; then the Settings button "check for updates now" (text 72) against the running server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsUpdateTest {
	static MainCanvas canvas;

	@AfterClass
	public static void end() {
		Server.stop();
	}

	@Test
	public void a_serverDownTheCheckShows60AndAFailedRegistrationCountsAsASkip() throws Exception {
		// start creates the server and copies its data the first time, so stopping at once leaves
		// both ready for test b while nothing answers at start.
		Server.start();
		Server.stop();
		canvas = UpdateCheckTest.startAndCheck(false);
		RegistrationTest.passFailedCheck(canvas);
		RegistrationTest.register();
		MainCanvasTest.waitFor(() -> 5 == MainCanvasTest.state(canvas), 5000);
		// The failed registration is not recorded as registered, yet a skipCount record is
		// written.
		assertFalse(UserSettings.hasRegistered());
		assertNotNull("a skip is counted", RecordStoreUtil.readBytes("skipCount"));
	}

	@Test
	public void b_theButtonReads62Or61AndOpensTheNewVersionsUrl() throws Exception {
		Server.start();
		Panels.open(4);
		Label button = (Label) AppDriver.find(Label.class, AppDriver.text(72));
		Panels.focus(button);
		Panels.key(14);
		// With the copied data, the button's label changes to text 62 after the check.
		MainCanvasTest.waitFor(() -> AppDriver.text(62).equals(button.getText()), 5000);

		Server.remove("version.txt");
		Panels.key(14);
		MainCanvasTest.waitFor(() -> null != MainCanvasTest.openDialog(), 5000);
		ConfirmDialog error = MainCanvasTest.openDialog();
		assertEquals(AppDriver.text(60), error.getTitle());
		Panels.key(14);
		// The dialog must leave the tree before the next key, or the key would go to the dialog
		// and not the button.
		MainCanvasTest.waitFor(() -> !UiComponent.getRoot().containsDescendant(error), 3000);

		Server.version("1.2", "http://localhost:18080/tube-1.2.jad");
		// The button is focused again because the dialog took the focus.
		Panels.focus(button);
		Panels.key(14);
		MainCanvasTest.waitFor(() -> AppDriver.text(61).equals(button.getText()), 5000);
		Panels.key(14);
		MainCanvasTest.waitFor(() -> Server.urls.contains("http://localhost:18080/tube-1.2.jad"), 5000);
		// After the URL is handed to the phone, the canvas's running flag turns false.
		MainCanvasTest.waitFor(() -> !canvas.running, 5000);
	}
}
