/*
 * Drives a drill-down menu of CompositeItem levels shown inside one host component. navigateTo
 * either steps back through the pending item or steps forward into an item that has children.
 * Either way it detaches the shown level, records what the return needs, and startTransition
 * slides between two clones of the host placed on the root. restoreState ends the slide, makes
 * current the new source and puts its views back on the host. Three parallel stacks carry the way
 * back: parent levels, the view to reselect, and saved scroll positions.
 */
package unnamed;

import java.util.Vector;

public final class ScreenNavigator implements NavigationListener {
    /**
     * Level whose child views are on the host and whose listener is this navigator.
     */
    private CompositeItem source;

    /**
     * Item that means going back one level; may be null.
     */
    private CompositeItem pending;

    /**
     * Level being entered; restoreState makes it the source.
     */
    private CompositeItem current;

    private SlideContainer transitionTask;

    /**
     * Parent levels, pushed on each forward step and popped on each back step.
     */
    private Vector backStack;

    /**
     * For each forward step, the view to mark as selected again on return.
     */
    private Vector screenStack;

    private SmsComposer stackView;

    private int transitionDuration;

    private UiComponent host;

    /**
     * The TransitionPanel's own target; it is kept after the level's views on the host.
     */
    private UiComponent rootScreen;

    /**
     * Host scroll positions saved on forward steps when the host is a ScrollPane.
     */
    private Vector indexStack;

    /**
     * 2 for a forward step, 3 for a back step; it is also handed to SlideContainer.
     */
    private int mode;

    public ScreenNavigator(UiComponent host, CompositeItem menu, CompositeItem pending, SmsComposer stackView, int bringFront) {
        this.host = host;
        this.source = menu;
        this.pending = pending;
        this.transitionDuration = 500;
        this.backStack = new Vector();
        this.screenStack = new Vector();
        this.indexStack = new Vector();
        this.stackView = stackView;

        if (host instanceof TransitionPanel) {
            this.rootScreen = ((TransitionPanel) host).target;
        }
        this.attachStack();
    }

    private void attachStack() {
        Vector items = this.source.children;

        for (int i = 0; i < items.size(); i++) {
            CompositeItem item = (CompositeItem) items
                    .elementAt(i);
            this.host.append(item.view);
        }

        if (null != this.rootScreen) {
            this.rootScreen.detach();
            // Detaching and appending it again keeps it after the level's item views.
            this.host.append(this.rootScreen);
        }

        this.source.setListener(this);
    }

    /**
     * Builds two clones of the host. prevScene holds the views of current, the level being
     * entered, with each one deselected. nextScene holds the views of source, the level being
     * left. The slide then runs between the two on the root.
     */
    private void startTransition() {
        UiComponent prevScene = (UiComponent) this.host.cloneInto(null);

        Vector items = this.current.children;
        prevScene.removeAllChildren();

        for (int i = 0; i < items.size(); i++) {
            prevScene.append(((CompositeItem)
                    items.elementAt(i)).view);

            try {
                ((CompositeItem) items.elementAt(i))
                        .view.setSelected(false);
            } catch (Exception e) {
            }
        }

        if (this.host instanceof ScrollPane) {
            ((ScrollPane) prevScene).resetScroll();
        }

        if (this.host instanceof TransitionPanel) {
            ((TransitionPanel) prevScene).drawCallout = false;
        }
        UiComponent nextScene = (UiComponent) this.host.cloneInto(null);

        if (this.host instanceof TransitionPanel) {
            ((TransitionPanel) nextScene).drawCallout = false;
        }
        items = this.source.children;

        for (int i = 0; i < items.size(); i++) {
            nextScene.append(((CompositeItem) items.elementAt(i)).view);
        }
        UiComponent screen = (UiComponent) this.screenStack.lastElement();

        // On a back step, the view to reselect is popped and the entering level is scrolled to its
        // saved position; restoreState pops that position later. On a forward step the host's
        // scroll is saved, so if it was 40 the later back step scrolls to 40.
        if (this.mode == 3) {
            this.screenStack.removeElement(screen);

            if (this.host instanceof ScrollPane) {
                ((ScrollPane) prevScene).setScrollY(((Integer) this.indexStack.lastElement()).intValue());
            }
        } else if (this.host instanceof ScrollPane) {
            int pos = ((ScrollPane) this.host).getScrollY();
            this.indexStack.addElement(new Integer(pos));
        }
        // Marks the view recorded for this step as selected.
        screen.setSelected(true);
        nextScene.relayout();
        prevScene.relayout();

        if (this.host instanceof ScrollPane) {
            ((ScrollPane) this.host).resetScroll();
        }
        this.transitionTask = new SlideContainer(nextScene, this.host.bounds, this.mode, this);

        this.transitionTask.start(prevScene, this.transitionDuration, 30);

        UiComponent.getRoot().append(this.transitionTask);
    }

    /**
     * Must follow startTransition for the same step. It makes current the shown level and, on a
     * back step, applies and pops the scroll position that startTransition left on indexStack.
     */
    public final void restoreState() {
        UiComponent.getRoot().removeChild(this.transitionTask);
        this.transitionTask = null;
        this.source = this.current;

        if (this.host instanceof ScrollPane) {
            ((ScrollPane) this.host).resetScroll();
        }
        this.attachStack();

        if ((this.host instanceof ScrollPane) &&
                (mode == 3)) {
            ((ScrollPane) this.host).setScrollY(((Integer)
                    this.indexStack.lastElement()).intValue());

            this.indexStack.removeElementAt(this.indexStack.size() - 1);
        }
        this.host.relayout();
        this.transitionTask = null;
    }

    private void detachStack() {
        Vector items = this.source.children;

        for (int i = 0; i < items.size(); i++) {
            this.host.removeChild(((CompositeItem) items.elementAt(i)).view);
        }

        if (null != this.rootScreen) {
            this.rootScreen.detach();
        }
    }

    public final void navigateTo(CompositeItem selectedItem, int selectedIndex)
    {
        // Back step. backStack must hold a parent level here, or lastElement throws.
        if ((selectedItem == this.pending) &&
                (this.pending != null)) {
            CompositeItem child = (CompositeItem) this.backStack.lastElement();
            this.backStack.removeElement(child);
            this.current = child;
            this.detachStack();
            this.pending.view.setSelected(true);
            this.host.relayout();
            this.mode = 3;

            this.startTransition();
        } else {

            // Any other selection first looks up a number in the contact store, using the index as
            // a decimal string (index 3 gives key "3"). It then puts that number into the contact
            // picker and closes the menu screen.
            SmsComposer sms = stackView;
            ContactRepository sec = sms.contactStore;

            int contactIndex = selectedIndex;
            String nameKey = "" + contactIndex;

            sec.size();
            String name = sec.findNumber(nameKey);
            sms.contactPicker.setText(name);
            sms.contactPicker.relayout();
            sms.menuScreen.close();

            // Only items with children open a new level; for other items, the contact update is
            // all that happens.
            if (selectedItem.children.size() > 0) {
                this.current = selectedItem;
                Vector items = this.source.children;
                UiComponent item = null;

                // The first selected view in the level being left is the one to reselect on
                // return.
                for (int i = 0; (i < items.size()) &&
                        (item == null); i++) {
                    CompositeItem probe = (CompositeItem)
                            items
                                    .elementAt(i);

                    UiComponent candidate = probe.view;
                    if (candidate.selected) {
                        item = probe.view;
                    }
                }

                if (item == null) {
                    // With no root selected, the item moved to is selected again on return.
                    item = selectedItem.view;
                }
                this.screenStack.addElement(item);
                this.detachStack();
                this.host.relayout();
                this.backStack.addElement(this.source);
                this.mode = 2;

                this.startTransition();
            }
        }
    }
}
