/*
 * Lays out and paints a list entry whose optional icon sits left of the text: tick wraps the text
 * in the width left beside the icon, and paint draws the icon and then the inherited text after
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A selectable list entry: an optional icon with wrapped text beside it (a Navigator page item).
 */
public final class ImageTextItem extends TextItem {
	private Image icon;

	public ImageTextItem(TextFont font, String text, Image icon, int alignment) {
		super(font, text, alignment);
		this.icon = icon;
	}

	private int iconSpace() {
		return null == icon ? 0 : icon.getWidth() + 4;
	}

	protected void tick(int maxWidth) {
		super.tick(maxWidth - iconSpace());
		bounds.width = maxWidth;
		if (null != icon && bounds.height < icon.getHeight()) {
			bounds.height = icon.getHeight();
		}
	}

	protected boolean isInteractive() {
		return true;
	}

	public void paint(Graphics g) {
		int space = iconSpace();
		if (null != icon) {
			g.drawImage(icon, bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
		}
		// Bounds are moved only around the inherited paint and restored after it; a 16-pixel icon
		// moves the text 20 pixels right.
		bounds.x += space;
		bounds.width -= space;
		super.paint(g);
		bounds.x -= space;
		bounds.width += space;
	}
}
