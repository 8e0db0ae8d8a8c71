package unnamed;

import com.teldera.tube.TubeApp;

import javax.microedition.lcdui.Image;

/**
 * The language chooser (menu id 10): English and Spanish with their flags on the menu's panel. A
 * choice switches the language through TubeApp.setLocale and closes the panel.
 */
public final class SelectionDialog implements Listener {
    private UiComponent host;

    public SelectionDialog(TextFont font, UiComponent host) {
        this.host = host;
        CompositeItem menu = new CompositeItem(font, "", null, 4, 0);

        // Entries carry codes 0 and 1, passed to onNavigate; if a flag image fails, no navigator
        // is shown.
        try {
            menu.addChild(new CompositeItem(font, AppMidlet.getInstance().getText(8), Image.createImage("/flag_en.png"), 4, 0));
            menu.addChild(new CompositeItem(font, AppMidlet.getInstance().getText(9), Image.createImage("/flag_es.png"), 4, 1));
            new Navigator(host, menu, null, this, 250);
        } catch (Exception e) {
        }
    }

    public final void onNavigate(int code) {
        TubeApp.setLocale(code);
        ((AnimatedView) this.host).dismiss();
    }
}
