package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VirtualKeypadTest {

	@Test
	public void theShownHeightIsZeroWhileNoKeypadIsShown() {
		assertEquals(0, VirtualKeypad.getShownHeight());
	}
}
