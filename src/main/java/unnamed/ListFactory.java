package unnamed;

public final class ListFactory {
    public static final TextFont createList(int title, int columns, int pageSize) {
        // Always builds a ListModel with the first argument fixed at 64; the rest pass through.
        return new FontRenderer(64, title, columns, pageSize);
    }
}
