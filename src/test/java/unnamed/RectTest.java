/*
 * Checks that Rect.intersect reports an overlap and writes it into the result rectangle.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectTest {

	@Test
	public void intersectWritesTheOverlapToTheResult() {
		Rect result = new Rect();
		assertTrue(new Rect(0, 0, 10, 10).intersect(new Rect(5, 6, 10, 10), result));
		// The 10 by 10 squares at 0,0 and 5,6 overlap from x 5 to 10 and y 6 to 10, giving width 5
		// and height 4.
		assertTrue(result.equalsRect(new Rect(5, 6, 5, 4)));
	}
}
