/*
 * Holds a glyph index array, a font name and a font path string, and ascent, descent and leading
 * metrics, all as public final fields set once by the constructor.
 */
package unnamed;

/**
 * An immutable holder of an index array, two strings and three short values.
 */
public final class StyleDef {
    public final short[] glyphIndices;
    public final String fontName;
    public final String fontPath;
    public final short ascent,descent,leading;

    public StyleDef(short[] glyphIndices,
                    String name, String spec, short ascent,
                    short descent, short leading,
                    boolean underlined, boolean bold, boolean italic,
                    boolean strikethrough, boolean subscript) {
        // The array is stored as given, so its elements can still change through the caller's
        // reference.
        this.glyphIndices = glyphIndices;
        this.fontName = name;
        this.fontPath = spec;
        this.ascent = ascent;
        this.descent = descent;
        this.leading = leading;
    }
}
