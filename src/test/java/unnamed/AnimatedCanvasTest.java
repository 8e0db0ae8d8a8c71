/*
 * Drives a TestCanvas to check two things about its frame loop. First, frames stop counting while
 * the canvas is marked hidden and resume once it is visible again. Second, a splash whose
 * resources cannot be found does not stop the loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class AnimatedCanvasTest {

	@Test
	public void theFrameLoopRunsWhileTheCanvasShowsAndPausesWhileItIsHidden() {
		TestCanvas canvas = TestCanvas.start();
		canvas.waitFrames(3);
		// The first 100 ms pause lets a frame already under way finish, so the 200 ms window after
		// it should see no new frame at all.
		canvas.markHidden();
		Emu.pause(100);
		int frames = canvas.frames;
		Emu.pause(200);
		assertEquals(frames, canvas.frames);
		canvas.markVisible();
		canvas.waitFrames(3);
	}

	/** The MIDlet of the thread that loads the splash: its class loader finds no resources. */
	public static class NoResources extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void aSplashThatFailsToLoadIsSkippedAndTheFrameLoopRunsOn() throws Exception {
		TestCanvas canvas = TestCanvas.start();
		canvas.waitFrames(1);
		String name = NoResources.class.getName();
		InputStream in = getClass().getResourceAsStream("/" + name.replace('.', '/') + ".class");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			out.write(c);
		}
		byte[] b = out.toByteArray();
		// The anonymous loader defines NoResources itself from the bytes read above, so instances
		// it creates belong to a loader whose getResourceAsStream returns null for every name.
		ClassLoader none = new ClassLoader(getClass().getClassLoader()) {
			{
				defineClass(name, b, 0, b.length);
			}

			public InputStream getResourceAsStream(String resource) {
				return null;
			}
		};
		// Inside this thread, NoResources is created through that loader before loadResources
		// runs, so the splash lookup finds nothing; the test passes only if frames keep coming
		// afterwards.
		Thread loader = new Thread(() -> {
			try {
				none.loadClass(name).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			canvas.loadResources();
		});
		loader.start();
		loader.join();
		canvas.waitFrames(3);
	}
}
