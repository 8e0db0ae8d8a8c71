package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class KeyButton
extends UiComponent {
	private String label = "";
	private int keyCode = -1;
	private boolean pressed = false;
	private boolean fired = false;
	private final KeypadScreen panel;

	public KeyButton(final KeypadScreen panel, final String label, final int keyCode, final int width, final int height) {
		this.panel = panel;
		this.label = label;
		this.keyCode = keyCode;
		bounds.width = width;
		bounds.height = height;
	}

	public final boolean dispatchInput(final InputManager can, final int layer) {
		PointerTracker pt = can.getCurrentTrack();
		if ((null != pt)
				&& handlePointer(pt)
				&& pt.started) {
			if (!pressed) invalidate();
			pressed = true;
		}
		else {
			if (pressed) {
				fired = true;
				invalidate();
			}
			pressed = false;
		}
		if (fired) {
			if (keyCode == 20) {
				KeypadScreen.setWaiting(panel, false);
				KeypadScreen.resetState();
			}
			if (keyCode == -101) {
				KeypadScreen.setFullLayout(panel, !KeypadScreen.isFullLayout(panel));
				panel.relayout2();
				KeypadScreen.setWaiting(panel, true);
			}
			else {
				KeypadScreen.getInput(panel).keyPressed(can.getKeyCode(keyCode));
				KeypadScreen.getInput(panel).keyReleased(can.getKeyCode(keyCode));
				KeypadScreen.getInput(panel).update(layer);
				KeypadScreen.getListener(panel).dispatchInput(KeypadScreen.getInput(panel), layer);
				fired = false;
				AppMidlet.setFlag(true);
			}
			return true;
		}
		else {
			return false;
		}
	}

	public final void setPosition(final int x, final int y) {
		bounds.left = x;
		bounds.top = y;
	}

	public final void paint(final Graphics g) {
		if (pressed)
			g.setColor(0x666666);
		else
			g.setColor(0x999999);
		g.fillRect(bounds.left, bounds.top, bounds.width, bounds.height);
		g.setColor(0x000000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, 1, 8));
		if (KeypadScreen.isFullLayout(panel) || label.charAt(0) == 'A') {
			if (label.equals("\u000b")) { //arrow
				int width2 = bounds.width / 3;
				int start = bounds.left + width2;
				g.drawLine(start, bounds.top + (bounds.height / 2),
						bounds.left + bounds.width - width2, bounds.top + (bounds.height / 2));
				g.drawLine(start, bounds.top + (bounds.height / 2),
						start + 3, bounds.top + (bounds.height / 2) - 3);
				g.drawLine(start, bounds.top + (bounds.height / 2),
						start + 3, bounds.top + (bounds.height / 2) + 3);
			}
			if (!label.equals("\u000b")
					&& !label.equals("\f"))
				g.drawString(label, bounds.left + (bounds.width / 2),
						bounds.top + (bounds.height / 2) - (g.getFont().getHeight() / 2),
						Graphics.TOP | Graphics.HCENTER);
		}
		else {
			if (label.length() > 1) {
				g.drawString(label.substring(0, 1), bounds.left + (bounds.width / 2),
						bounds.top + (bounds.height / 2) - g.getFont().getHeight(),
						Graphics.TOP | Graphics.HCENTER);
				g.drawString(label.substring(1, label.length()), bounds.left + (bounds.width / 2),
						bounds.top + (bounds.height / 2),
						Graphics.TOP | Graphics.HCENTER);
			}
			else
			if (label.equals("\u000b")) { //arrow
				int width2 = bounds.width / 3;
				int start = bounds.left + width2;
				g.drawLine(start, bounds.top + (bounds.height / 2),
						bounds.left + bounds.width - width2, bounds.top + (bounds.height / 2));
				g.drawLine(start, bounds.top + (bounds.height / 2),
						start + 5, bounds.top + (bounds.height / 2) - 5);
				g.drawLine(start, bounds.top + (bounds.height / 2),
						start + 5, bounds.top + (bounds.height / 2) + 5);
			}
			else
			if (label.equals(" ")
					|| (label.equals("0")
					&& !KeypadScreen.isWaiting(panel))) { //open box symbol below the label
				int offset = bounds.width >> 2;
				g.drawLine(bounds.left + offset, bounds.top + (bounds.height - offset),
						bounds.left + (bounds.width - offset), bounds.top + bounds.width - offset);
				g.drawLine(bounds.left + offset, bounds.top + (bounds.height - offset),
						bounds.left + offset, bounds.top + (bounds.height - offset) - (offset >> 1));
				g.drawLine(bounds.left + (bounds.width - offset), bounds.top + (bounds.height - offset),
						bounds.left + (bounds.width - offset), bounds.top + (bounds.height - offset) - (offset >> 1));
				g.drawString(label.substring(0, 1), bounds.left + (bounds.width / 2),
						bounds.top + (bounds.height / 2) - g.getFont().getHeight(),
						Graphics.TOP | Graphics.HCENTER);
			}
			else
			if (!label.equals("\f")) {
				g.drawString(label.substring(0, 1), bounds.left + (bounds.width / 2),
						bounds.top + (bounds.height / 2) - (g.getFont().getHeight() / 2),
						Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (label.equals("\f")) { //cross
			int offset = bounds.height / 4;
			int offsetX = bounds.width / 4;
			g.drawLine(bounds.left + offsetX, bounds.top + offset,
					bounds.left + bounds.width - offsetX, bounds.top + bounds.height - offset);
			g.drawLine(bounds.left + offsetX, bounds.top + bounds.height - offset,
					bounds.left + bounds.width - offsetX, bounds.top + offset);
		}
	}

	public final boolean handlePointer(PointerTracker pt) {
		SharedInstance.getInstance();
		if (null != pt) {
			if (pt.startX > bounds.left
					&& pt.startX < (bounds.left + bounds.width)
					&& pt.startY > (bounds.top - bounds.extra)
					&& pt.startY < (bounds.top + bounds.height - bounds.extra)) {
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}
}
