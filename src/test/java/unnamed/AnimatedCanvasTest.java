package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnimatedCanvasTest {

	@Test
	public void theFrameLoopRunsWhileTheCanvasShowsAndPausesWhileItIsHidden() {
		TestCanvas canvas = TestCanvas.start();
		canvas.waitFrames(3);
		canvas.markHidden();
		Emu.pause(100);
		int frames = canvas.frames;
		Emu.pause(200);
		assertEquals(frames, canvas.frames);
		canvas.markVisible();
		canvas.waitFrames(3);
	}
}
