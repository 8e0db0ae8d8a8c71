package unnamed;

import javax.microedition.lcdui.Font;

public final class ListFactory {
    public static final TextFont createFont(int style, int size, int color) {
        // Always builds a FontRenderer with the proportional face; the rest pass through.
        return new FontRenderer(Font.FACE_PROPORTIONAL, style, size, color);
    }
}
