package unnamed;

/**
 * What CompositeItem and SlideContainer report to: Navigator, and ScreenNavigator in SmsComposer.
 */
public interface NavigationListener {
    void navigateTo(CompositeItem item, int index);

    void restoreState();
}
