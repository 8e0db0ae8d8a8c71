/*
 * Checks the AnimatedIcon schedule with a one-minute period, so only the test's own onTick calls
 * advance it. The frame order {2, 0} with one repetition shows frame 2, then 0, and is unscheduled
 * after the second tick. A later layout does not restart it, and zero repetitions never schedule
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedIconTest {

	@BeforeClass
	public static void device() {
		TestCanvas.start();
	}

	// The period is long enough that only the test's own calls tick the icons.
	@Test
	public void aFiniteIconPlaysItsFrameOrderAndStaysStoppedOnceItsRepetitionsAreSpent() {
		AnimatedIcon a = new AnimatedIcon(60000, 1, TimedAnimationTest.sheet(), new int[] {2, 0});
		a.setSize(1, 1);
		assertEquals(2, TimedAnimationTest.shown(a));
		a.onTick();
		assertEquals(0, TimedAnimationTest.shown(a));
		a.onTick();
		assertFalse("one loop of the two frames", TickScheduler.isScheduled(a));
		a.setSize(1, 1);
		assertFalse("a layout does not start it again", TickScheduler.isScheduled(a));
		a = new AnimatedIcon(60000, 0, TimedAnimationTest.sheet(), null);
		a.setSize(1, 1);
		assertFalse("no repetitions", TickScheduler.isScheduled(a));
	}
}
