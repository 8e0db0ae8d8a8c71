package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class KeyButton
extends UiComponent {
	private String label = "";
	private int keyCode = -1;
	private boolean pressed = false;
	private boolean fired = false;
	private final VirtualKeypad panel;

	public KeyButton(final VirtualKeypad panel, final String label, final int keyCode, final int width, final int height) {
		this.panel = panel;
		this.label = label;
		this.keyCode = keyCode;
		bounds.width = width;
		bounds.height = height;
	}

	public final boolean handleEvent(final GameInputCanvas input, final int elapsed) {
		DragTracker pt = input.getDragSnapshot();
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
				VirtualKeypad.setBusy(panel, false);
				VirtualKeypad.hide();
			}
			if (keyCode == -101) {
				VirtualKeypad.setQwertyMode(panel, !VirtualKeypad.isQwertyMode(panel));
				panel.refresh();
				VirtualKeypad.setBusy(panel, true);
			}
			else {
				VirtualKeypad.getState(panel).keyPressed(input.getKeyCode(keyCode));
				VirtualKeypad.getState(panel).keyReleased(input.getKeyCode(keyCode));
				VirtualKeypad.getState(panel).endFrame(elapsed);
				VirtualKeypad.getDisplay(panel).handleEvent(VirtualKeypad.getState(panel), elapsed);
				fired = false;
				AppMidlet.setDebugMode(true);
			}
			return true;
		}
		else {
			return false;
		}
	}

	public final void setPosition(final int x, final int y) {
		bounds.x = x;
		bounds.y = y;
	}

	public final void paint(final Graphics g) {
		if (pressed)
			g.setColor(0x666666);
		else
			g.setColor(0x999999);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setColor(0x000000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, 1, 8));
		if (VirtualKeypad.isQwertyMode(panel) || label.charAt(0) == 'A') {
			if (label.equals("\u000b")) { //arrow
				int width2 = bounds.width / 3;
				int start = bounds.x + width2;
				g.drawLine(start, bounds.y + (bounds.height / 2),
						bounds.x + bounds.width - width2, bounds.y + (bounds.height / 2));
				g.drawLine(start, bounds.y + (bounds.height / 2),
						start + 3, bounds.y + (bounds.height / 2) - 3);
				g.drawLine(start, bounds.y + (bounds.height / 2),
						start + 3, bounds.y + (bounds.height / 2) + 3);
			}
			if (!label.equals("\u000b")
					&& !label.equals("\f"))
				g.drawString(label, bounds.x + (bounds.width / 2),
						bounds.y + (bounds.height / 2) - (g.getFont().getHeight() / 2),
						Graphics.TOP | Graphics.HCENTER);
		}
		else {
			if (label.length() > 1) {
				g.drawString(label.substring(0, 1), bounds.x + (bounds.width / 2),
						bounds.y + (bounds.height / 2) - g.getFont().getHeight(),
						Graphics.TOP | Graphics.HCENTER);
				g.drawString(label.substring(1, label.length()), bounds.x + (bounds.width / 2),
						bounds.y + (bounds.height / 2),
						Graphics.TOP | Graphics.HCENTER);
			}
			else
			if (label.equals("\u000b")) { //arrow
				int width2 = bounds.width / 3;
				int start = bounds.x + width2;
				g.drawLine(start, bounds.y + (bounds.height / 2),
						bounds.x + bounds.width - width2, bounds.y + (bounds.height / 2));
				g.drawLine(start, bounds.y + (bounds.height / 2),
						start + 5, bounds.y + (bounds.height / 2) - 5);
				g.drawLine(start, bounds.y + (bounds.height / 2),
						start + 5, bounds.y + (bounds.height / 2) + 5);
			}
			else
			if (label.equals(" ")
					|| (label.equals("0")
					&& !VirtualKeypad.isBusy(panel))) { //open box symbol below the label
				int offset = bounds.width >> 2;
				g.drawLine(bounds.x + offset, bounds.y + (bounds.height - offset),
						bounds.x + (bounds.width - offset), bounds.y + bounds.width - offset);
				g.drawLine(bounds.x + offset, bounds.y + (bounds.height - offset),
						bounds.x + offset, bounds.y + (bounds.height - offset) - (offset >> 1));
				g.drawLine(bounds.x + (bounds.width - offset), bounds.y + (bounds.height - offset),
						bounds.x + (bounds.width - offset), bounds.y + (bounds.height - offset) - (offset >> 1));
				g.drawString(label.substring(0, 1), bounds.x + (bounds.width / 2),
						bounds.y + (bounds.height / 2) - g.getFont().getHeight(),
						Graphics.TOP | Graphics.HCENTER);
			}
			else
			if (!label.equals("\f")) {
				g.drawString(label.substring(0, 1), bounds.x + (bounds.width / 2),
						bounds.y + (bounds.height / 2) - (g.getFont().getHeight() / 2),
						Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (label.equals("\f")) { //cross
			int offset = bounds.height / 4;
			int offsetX = bounds.width / 4;
			g.drawLine(bounds.x + offsetX, bounds.y + offset,
					bounds.x + bounds.width - offsetX, bounds.y + bounds.height - offset);
			g.drawLine(bounds.x + offsetX, bounds.y + bounds.height - offset,
					bounds.x + bounds.width - offsetX, bounds.y + offset);
		}
	}

	public final boolean handlePointer(DragTracker pt) {
		SharedInstance.getInstance();
		if (null != pt) {
			if (pt.startX > bounds.x
					&& pt.startX < (bounds.x + bounds.width)
					&& pt.startY > (bounds.y - bounds.spare)
					&& pt.startY < (bounds.y + bounds.height - bounds.spare)) {
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}
}
