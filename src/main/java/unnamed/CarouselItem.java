package unnamed;

/**
 * One entry of the CarouselMenu: the id reported when it is chosen, its label, and the tile
 * indexes of its icon in the strip and in the centre frame.
 */
final class CarouselItem {
    int id;
    String text;
    int normalIcon;
    int selectIcon;

    CarouselItem(int id, String text, int normalIcon, int selectIcon) {
        this.id = id;
        this.text = text;
        this.normalIcon = normalIcon;
        this.selectIcon = selectIcon;
    }
}
