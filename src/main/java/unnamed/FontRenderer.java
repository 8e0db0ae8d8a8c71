/*
 * Draws and measures text with one MIDP system font and a fixed colour, and gives that font's
 * height and baseline to the TextFont base. drawString swaps the Graphics font and colour in only
 * for the call and restores both afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontRenderer extends TextFont {
    private Font font;
    private int color;
    
    protected FontRenderer(int face, int style, int size, int color) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
        resetLineGap(1);
        setLineHeight(font.getHeight(), font.getBaselinePosition());
    }

    public final void drawString(Graphics g, String str, int x, int y, int anchor) {
        Font initf = g.getFont();
        int initc = g.getColor();
        g.setFont(font);
        g.setColor(color);
        // Multi-line text is drawn one segment per newline, each anchored TOP|LEFT whatever anchor
        // is passed, and each moves down by lineGap plus lineHeight. For example, "ab\ncd" draws
        // "ab" at y and "cd" at y + lineGap + lineHeight.
        if (0 < str.indexOf('\n')) {
            int start = 0;
            int end = 0;
            int length = str.length();
            while (end != length) {
                end = str.indexOf('\n', start);
                if (-1 == end) end = length;
                g.drawSubstring(str, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
                y += lineGap + lineHeight;
                start = end + 1;
            }
        }
        else {
            g.drawString(str, x, y, anchor);
        }
        g.setColor(initc);
        g.setFont(initf);
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int measureChars(char[] chars, int offset, int len) {
        return font.charsWidth(chars, offset, len);
    }

    public final int measureRange(String str, int offset, int len) {
        return font.substringWidth(str, offset, len);
    }
}
