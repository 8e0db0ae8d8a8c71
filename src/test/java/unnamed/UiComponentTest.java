/*
 * Tests UiComponent's tree behaviour: the root's size passing down to every level, the dirty flag
 * after painting and a visibility change, and cloneInto with a null target.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UiComponentTest {

	@Test
	public void resizingTheRootGivesEveryDescendantTheNewBounds() {
		UiComponent root = new UiComponent();
		// Makes this component the root, whose setSize passes the bounds to its children and,
		// through them, to theirs.
		UiComponent.swapRoot(root);
		UiComponent child = new UiComponent();
		UiComponent grandchild = new UiComponent();
		root.append(child);
		child.append(grandchild);
		root.setSize(176, 208);
		assertTrue(child.bounds.equalsRect(new Rect(0, 0, 176, 208)));
		assertTrue(grandchild.bounds.equalsRect(new Rect(0, 0, 176, 208)));
	}

	@Test
	public void showingOrHidingAChildMakesTheCleanTreePaintAgain() {
		UiComponent parent = new UiComponent();
		UiComponent child = new UiComponent();
		parent.append(child);
		// Painting clears the dirty flag. Hiding the child must then mark the parent dirty again.
		parent.paint(null);
		assertFalse(parent.isDirty());
		child.setVisible(false);
		assertTrue(parent.isDirty());
	}

	@Test
	public void cloningIntoNullCopiesTheSource() {
		UiComponent source = new UiComponent();
		source.bounds = new Rect(4, 8, 100, 50);
		source.visible = false;
		source.append(new UiComponent());
		UiComponent copy = (UiComponent) source.cloneInto(null);
		// The copy shares the source's Rect rather than getting its own.
		assertSame(source.bounds, copy.bounds);
		assertFalse(copy.visible);
		assertEquals(1, copy.children.size());
	}
}
