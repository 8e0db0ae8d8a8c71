/*
 * Checks that a Tween started with no duration reaches its end value 5 and sends exactly one end
 * notice on its first tick, for twenty restarts in a row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TweenTest implements ChangeListener {
	private int value;
	private int ends;

	/**
	 * Counts end notices; each restart must add exactly one.
	 */
	public void onChanged(AnimationListener source) {
		ends++;
	}

	public void onChangedWithValues(AnimationListener source, int[] values) {
		value = values[0];
	}

	@Test
	public void aTweenOfNoDurationEndsOnItsFirstTick() {
		Tween tween = new Tween();
		// most of these ticks come within the millisecond of their start
		for (int i = 1; i <= 20; i++) {
			tween.start(new int[] {0}, new int[] {5}, 0L, 10L, (byte) 1, this);
			tween.onTick();
			assertEquals(5, value);
			assertEquals(i, ends);
		}
	}
}
