package unnamed;

/**
 * One transit line as read from /lines.dat. linkFile is the strings.dat offset of the line's
 * name there (the key of the line-status reply); type 1 marks a walk.
 */
public final class Line {
    public final String name;
    public final int background;
    public final int foreground;
    public final short linkFile;
    public final boolean darkFont;
    public final boolean isReal;
    public final boolean operating;
    public final byte type;
    public final String symbol;

    public Line(String name, int background, int foreground, short linkFile, boolean darkFont, boolean isReal, boolean operating, byte type, String symbol) {
        this.name = name;
        this.background = background;
        this.foreground = foreground;
        this.linkFile = linkFile;
        this.darkFont = darkFont;
        this.isReal = isReal;
        this.operating = operating;
        this.type = type;
        this.symbol = symbol;
    }
}
