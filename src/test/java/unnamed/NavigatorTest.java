/*
 * Builds a two-level tree of CompositeItems and drives a Navigator over a 176 by 200 screen
 * component. The root holds Lines and Help, and Lines holds a Back item and Red Line. The
 * Navigator is created and called on the canvas loop thread through canvas.call, and its listener
 * adds each reported id to told. Moving to Lines shows that page and reports 1; moving to Back
 * shows the first page again, reports nothing and leaves Lines selected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Navigator: a page with an item that has its own page, and a back item on that page. */
public class NavigatorTest {

	/**
	 * Every item gets the black text font, no icon and 4 as the fourth argument; only the label
	 * and id vary.
	 */
	private static CompositeItem item(String label, int id) {
		return new CompositeItem(UiAssets.blackText, label, null, 4, id);
	}

	@Test
	public void aTapWithNothingSelectedOpensTheItemsPageAndBackReturnsToTheFirstPage() {
		TestCanvas canvas = TestCanvas.start();
		CompositeItem root = item("", 0);
		CompositeItem lines = item("Lines", 1);
		CompositeItem back = item("Back", 2);
		root.addChild(lines);
		root.addChild(item("Help", 3));
		lines.addChild(back);
		lines.addChild(item("Red Line", 4));
		Vector told = new Vector();
		UiComponent screen = new UiComponent();
		screen.bounds.setBounds(0, 0, 176, 200);
		Navigator[] navigator = new Navigator[1];
		// The back item is handed to the Navigator, which is how a move to it is told apart from a
		// move forward.
		canvas.call(() -> navigator[0] = new Navigator(screen, root, back, id -> told.addElement(id), 100));

		canvas.call(() -> navigator[0].navigateTo(lines, 1));
		// The page change happens on the loop thread, so the test polls until the new page's view
		// is among the screen's children.
		TestCanvas.waitFor(() -> screen.children.contains(back.view));
		assertFalse(screen.children.contains(lines.view));
		assertEquals("[1]", told.toString());

		canvas.call(() -> navigator[0].navigateTo(back, 2));
		TestCanvas.waitFor(() -> screen.children.contains(lines.view));
		assertFalse(screen.children.contains(back.view));
		assertEquals("back is no forward move", "[1]", told.toString());
		assertTrue("the item moved to is selected again", lines.view.selected);
	}
}
