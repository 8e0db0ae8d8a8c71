/*
 * Lays out an ImageLabelItem with a caption and no icon at width 176, paints it onto a 176 by 208
 * image and ticks it, then repeats with an empty caption; apart from the width check, the test
 * passes if nothing throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLabelItemTest {

	@BeforeClass
	public static void device() {
		TestCanvas.start();
	}

	@Test
	public void aCaptionWithoutAnIconLaysOutPaintsAndScrollsUntilItIsEmptied() {
		ImageLabelItem item = new ImageLabelItem();
		item.setCaption("Eastgate");
		item.tick(176);
		// With no icon, the laid-out width equals the caption's width in the black text font.
		assertEquals(UiAssets.blackText.stringWidth("Eastgate"), item.bounds.width);
		item.paint(Image.createImage(176, 208).getGraphics());
		item.onTick();
		item.setCaption("");
		item.tick(176);
		item.onTick();
	}
}
