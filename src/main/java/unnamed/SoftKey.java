/*
 * Key on the on-screen keypad of KeypadScreen. handleEvent tracks each frame whether a held
 * pointer that started inside the key is still down, and when the hold ends it marks an action
 * pending. Code -101 toggles the alternate layout and rebuilds the keys. Every other code,
 * including 20, which first deactivates and closes the keypad, is forwarded to the keypad's target
 * as a press and release, followed by an end of frame and a pass through the dispatcher. paint
 * draws a grey key with its label, and some single-character labels get a drawn symbol instead.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One key of a KeypadScreen. It stays drawn pressed while the pointer is held on it, and acts
 * once when that press ends.
 */
final class SoftKey extends UiComponent {
    /**
     * Text shown on the key; the labels "\013", "\f", " " and sometimes "0" select drawings
     * instead of plain text.
     */
    private String label;
    private int keyCode;
    /**
     * True while a pointer whose start point lies inside the key is held.
     */
    private boolean pressed;
    /**
     * Set when a press ends; the action runs while it is set.
     */
    private boolean pending;
    private final KeypadScreen owner;

    public SoftKey(KeypadScreen owner, String label, int keyCode, int width, int height) {
        this.owner = owner;
        this.label = "";
        this.keyCode = -1;

        pressed = false;
        pending = false;

        this.label = label;
        this.keyCode = keyCode;
        bounds.width = width;
        bounds.height = height;
    }

    public final boolean handleEvent(GameInputCanvas input, int elapsed) {
        DragTracker pointer;
        // Pressed only while a drag snapshot exists, its start point hits the key and started is
        // true. invalidate runs only on a change, so an unchanged key is not repainted.
        if((pointer = input.getDragSnapshot()) != null && handlePointer(pointer) && pointer.started) {
            if (pressed == false)
                invalidate();
            pressed = true;
        }
        else {
            // Any frame in which that no longer holds after a press counts as the release.
            if (pressed == true) {
                pending = true;
                invalidate();
            }
            pressed = false;
        }

        if (pending == true) {
            if (keyCode == 20)
            {
                KeypadScreen.setActive(owner, false);
                KeypadScreen.close();
            }
            if (keyCode == -101)
            {
                KeypadScreen.setAlternate(owner, !KeypadScreen.isAlternate(owner));
                owner.rebuildKeys();
                KeypadScreen.setActive(owner, true);
            }
            else
            {
                // The key is delivered as a press then a release to the target, whose frame is
                // then ended with elapsed before the dispatcher handles it.
                KeypadScreen.getTarget(owner).keyPressed(input.getKeyCode(keyCode));
                KeypadScreen.getTarget(owner).keyReleased(input.getKeyCode(keyCode));
                KeypadScreen.getTarget(owner).endFrame(elapsed);
                KeypadScreen.getDispatcher(owner).handleEvent(KeypadScreen.getTarget(owner), elapsed);
                pending = false;
                AppMidlet.setDebugMode(true);
            }

            // Returns true only on frames where an action is pending, not merely while the key is
            // held.
            return true;
        }
        return false;
    }

    public final void setPosition(int x, int y) {
        bounds.x = x;
        bounds.y = y;
    }

    public final void paint(Graphics graphics) {
        // The key is drawn darker grey while pressed.
        if(pressed)
            graphics.setColor(0x666666);
        else
            graphics.setColor(0x999999);
        graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        graphics.setColor(0x000000);
        // Font constants 0, 1 and 8 select the MIDP system face, bold style and small size. Anchor
        // 17 in the drawString calls is HCENTER | TOP.
        Font font = Font.getFont(0, 1, 8);
        graphics.setFont(font);

        // Normal layout for labels not starting with 'A'. A two-character label draws its first
        // character above the centre and the rest below it.
        if(!KeypadScreen.isAlternate(owner) && label.charAt(0) != 'A')
        {
            if(label.length() > 1)
            {
                graphics.drawString(label.substring(0, 1), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2 - graphics.getFont().getHeight(), 17);
                graphics.drawString(label.substring(1, label.length()), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 17);
            }
            else if(label.equals("\013"))
            {
                //Left arrow
                graphics.drawLine(bounds.x + bounds.width / 3, bounds.y + bounds.height / 2, (bounds.x + bounds.width) - bounds.width / 3, bounds.y + bounds.height / 2);
                graphics.drawLine(bounds.x + bounds.width / 3, bounds.y + bounds.height / 2, bounds.x + bounds.width / 3 + 5, bounds.y + bounds.height / 2 - 5);
                graphics.drawLine(bounds.x + bounds.width / 3, bounds.y + bounds.height / 2, bounds.x + bounds.width / 3 + 5, bounds.y + bounds.height / 2 + 5);
            }
            else if(!label.equals(" ") && (!label.equals("0") || KeypadScreen.isNumeric(owner)))
            {
                if (!label.equals("\f"))
                    graphics.drawString(label.substring(0, 1), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2 - graphics.getFont().getHeight() / 2, 17);
            }
            else
            {
                //Space
                graphics.drawLine(bounds.x + (bounds.width >> 2), bounds.y + (bounds.height - (bounds.width >> 2)), bounds.x + (bounds.width - (bounds.width >> 2)), bounds.y + (bounds.height - (bounds.width >> 2)));
                graphics.drawLine(bounds.x + (bounds.width >> 2), bounds.y + (bounds.height - (bounds.width >> 2)), bounds.x + (bounds.width >> 2), bounds.y + (bounds.height - (bounds.width >> 2)) - ((bounds.width >> 2) >> 1));
                graphics.drawLine(bounds.x + (bounds.width - (bounds.width >> 2)), bounds.y + (bounds.height - (bounds.width >> 2)), bounds.x + (bounds.width - (bounds.width >> 2)), bounds.y + (bounds.height - (bounds.width >> 2)) - ((bounds.width >> 2) >> 1));
                graphics.drawString(label.substring(0, 1), bounds.x + bounds.width / 2, bounds.y + bounds.height / 2 - graphics.getFont().getHeight(), 17);
            }
        }
        else
        {
            // Alternate layout, or a label starting with 'A': the whole label is drawn centred,
            // and the arrow has smaller 3-pixel heads.
            if(label.equals("\013"))
            {
                //Left arrow
                graphics.drawLine(bounds.x + bounds.width / 3, bounds.y + bounds.height / 2, (bounds.x + bounds.width) - bounds.width / 3, bounds.y + bounds.height / 2);
                graphics.drawLine(bounds.x + bounds.width / 3, bounds.y + bounds.height / 2, bounds.x + bounds.width / 3 + 3, bounds.y + bounds.height / 2 - 3);
                graphics.drawLine(bounds.x + bounds.width / 3, bounds.y + bounds.height / 2, bounds.x + bounds.width / 3 + 3, bounds.y + bounds.height / 2 + 3);
            }
            if(!label.equals("\013") && !label.equals("\f"))
                graphics.drawString(label, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2 - graphics.getFont().getHeight() / 2, 17);
        }
        // "\f" gets a cross in either layout, with its ends a quarter of the way in.
        if (label.equals("\f")) {
            //Cross mark
            graphics.drawLine(bounds.x + bounds.width / 4, bounds.y + bounds.height / 4, (bounds.x + bounds.width) - bounds.width / 4, (bounds.y + bounds.height) - bounds.height / 4);
            graphics.drawLine(bounds.x + bounds.width / 4, (bounds.y + bounds.height) - bounds.height / 4, (bounds.x + bounds.width) - bounds.width / 4, bounds.y + bounds.height / 4);
        }
    }

    public final boolean handlePointer(DragTracker pointer) {
        SharedInstance.getInstance();
        // Only the drag's start point is tested, strictly inside the edges, with the vertical
        // range shifted up by spare: y 100, height 40 and spare 10 accept startY from 91 to 129.
        if (pointer != null && pointer.startX > bounds.x && pointer.startX < bounds.x + bounds.width && pointer.startY > bounds.y - bounds.spare && pointer.startY < (bounds.y + bounds.height) - bounds.spare)
            return true;
        return false;
    }
}
