package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Adverts (s.dat slot 10 true): the live line status reply of the stand-in server carries its
 * advert pack, which the app stores and shows at exit; a tap opens the advert's link.
 */
public class AdvertTest {

	@AfterClass
	public static void end() {
		Server.stop();
	}

	@Test
	public void theLineStatusBringsTheAdvertShownAtExitWhoseTapOpensItsLink() throws Exception {
		Server.start();
		// the server has no newer version: the start goes on to the map
		MainCanvas canvas = UpdateCheckTest.startAndCheck(true);
		MainCanvasTest.waitFor(() -> 5 == MainCanvasTest.state(canvas), 5000);
		Panels.canvas = canvas;
		LiveInfoTest.choose(1);
		LiveInfoTest.answerPrompt(true);
		MainCanvasTest.waitFor(() -> null != LiveInfoTest.line("Red Line") && 0 < LiveInfoTest.line("Red Line").value.length(), 5000);
		// stored for the next start's splash
		MainCanvasTest.waitFor(() -> null != RecordStoreUtil.readBytes("teldeRaAdvertPack"), 3000);
		AppDriver.closePanel();

		LiveInfoTest.choose(5);
		MainCanvasTest.waitFor(() -> 8 == MainCanvasTest.state(canvas), 3000);
		ImageSprite advert = (ImageSprite) AppDriver.await(ImageSprite.class, null);
		// advert.png is 200x50 (the app's own closing image, orange.png, is 240x200)
		Image shown = (Image) Panels.get(advert, "icon");
		assertEquals(200, shown.getWidth());
		assertEquals(50, shown.getHeight());
		AppDriver.tap(advert);
		String link = Server.read("advert.txt").split("\n")[0].substring("link:".length());
		MainCanvasTest.waitFor(() -> Server.urls.contains(link), 3000);
		MainCanvasTest.waitFor(() -> !canvas.running, 8000);
	}
}
