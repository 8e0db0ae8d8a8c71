package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/** The update check at start (s.dat slot 8 true) against the stand-in server, answered Yes. */
public class UpdateCheckTest {

	@AfterClass
	public static void end() {
		Server.stop();
	}

	/** Answers the start's update-check dialog (text 63) with Yes, the first button. */
	static MainCanvas startAndCheck(boolean registered) {
		Emu.start("com.teldera.tube.TubeApp");
		if (registered) {
			// (it stores true whatever it is given)
			UserSettings.setRegistered(true);
		}
		MainCanvas canvas = MainCanvasTest.startedCanvas(new Vector());
		MainCanvasTest.waitFor(() -> null != MainCanvasTest.openDialog(), 8000);
		assertEquals(AppMidlet.getInstance().getText(63), MainCanvasTest.openDialog().getTitle());
		MainCanvasTest.key(canvas, 14);
		return canvas;
	}

	@Test
	public void aNewerVersionOnTheServerOpensItsDownloadUrlAndQuits() throws Exception {
		Server.start();
		Server.version("9.0", "http://localhost:18080/tube-9.0.jad");
		MainCanvas canvas = startAndCheck(true);
		MainCanvasTest.waitFor(() -> Server.urls.contains("http://localhost:18080/tube-9.0.jad"), 5000);
		MainCanvasTest.waitFor(() -> !canvas.running, 5000);
	}
}
