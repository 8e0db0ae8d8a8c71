package unnamed;

import javax.microedition.lcdui.Graphics;

public final class KeypadScreen extends UiComponent implements CommandListener {
    private static final String label = null;
    private static String[][] numericKeys = null;
    private static String[][] lowKeys = null;
    private static String[][] highKeys = null;
    private static final String[][] topRowKeys = {
        {"Q", "40"}, {"W", "46"}, {"E", "28"}, {"R", "41"}, 
        {"T", "43"}, {"Y", "48"}, {"U", "44"}, {"I", "32"}, 
        {"O", "38"}, {"P", "39"}
    };
    private static final String[][] homeRowKeys = {
        {"A", "24"}, {"S", "42"}, {"D", "27"}, {"F", "29"},
        {"G", "30"}, {"H", "31"}, {"J", "33"}, {"K", "34"},
        {"L", "35"}, {"\u000b", "75"}
    };
    private static final String[][] bottomRowKeys = {
        {null, "77"}, {"Z", "49"}, {"X", "47"}, {"C", "26"},
        {"V", "45"}, {"B", "25"}, {"N", "37"}, {"M", "36"},
        {".", "64"}, {null, "76"}
    };
    private GameInputCanvas input;
    private int keyWidth = 0;
    private int keyHeight = 0;
    private TextInput field;
    private boolean waiting;
    private static KeypadScreen instance;
    private static boolean shown = false;
    private boolean fullLayout = true;
    
    private KeypadScreen() {
        super();
        field = null;
        input = new GameInputCanvas();
        if (numericKeys == null) {
            boolean noChars = GameInputCanvas.isSupported(AnimatedCanvas.instance);
            numericKeys = new String[][]{
                        {null, null},
                        {"1", "1"}, 
                        {(new StringBuffer()).append("2").append(noChars ? "" : "abc").toString(), "2"}, 
                        {(new StringBuffer()).append("3").append(noChars ? "" : "def").toString(), "3"}, 
                        {"\u000b", "75"}
                    };
            lowKeys = new String[][]{
                        {" ", "50"}, 
                        {(new StringBuffer()).append("4").append(noChars ? "" : "ghi").toString(), "4"}, 
                        {(new StringBuffer()).append("5").append(noChars ? "" : "jkl").toString(), "5"}, 
                        {(new StringBuffer()).append("6").append(noChars ? "" : "mno").toString(), "6"}, 
                        {(new StringBuffer()).append("0").append("").toString(), "0"}
                    };
            highKeys = new String[][]{
                        {GameInputCanvas.isSupported(null) ? "ABC" : null, (new StringBuffer()).append("").append(GameInputCanvas.isSupported(null) ? -101 : 0).toString()}, 
                        {(new StringBuffer()).append("7").append(noChars ? "" : "pqrs").toString(), "7"}, 
                        {(new StringBuffer()).append("8").append(noChars ? "" : "tuv").toString(), "8"}, 
                        {(new StringBuffer()).append("9").append(noChars ? "" : "wxyz").toString(), "9"}, 
                        {"\f", "20"}
                    };
        }
    }
    
    public static void open(boolean fullLayout, TextInput field) {
        if(instance == null)
            instance = new KeypadScreen();
        instance.fullLayout = fullLayout;
        instance.field = field;
        instance.removeAllChildren();
        if(instance.fullLayout) instance.layoutFull();
        else instance.layoutCompact();
        if(!shown) {
            getRoot().append(instance);
            shown = true;
            instance.refresh();
        }
    }
    
    public static void close() {
        if(instance != null && shown) {
            getRoot().removeChild(instance);
            shown = false;
            instance.refresh();
        }
    }
    
    public static boolean isOpen() {
        return shown;
    }
    
    public static int getHeight() {
        return instance.bounds.height;
    }
    
    private void layoutFull() {
        boolean isLandscape = getRoot().bounds.width > getRoot().bounds.height;
        int ox = 4;
        int keypadWidth = isLandscape ? getRoot().bounds.height : getRoot().bounds.width;
        bounds.width = (keypadWidth - ox * 2);
        keyWidth = bounds.width / topRowKeys.length - 2;
        bounds.height = (keyWidth + (keyWidth >> 1) + 2 << 2) + 2;
        bounds.y = getRoot().bounds.height - bounds.height - ox;
        keyHeight = bounds.height / 4 - 2;
        int extraw = 0;
        if(isLandscape) {
            // widen the keys by a part of the spare horizontal space
            extraw = (getRoot().bounds.width - bounds.width) >> 4;
            keyWidth += extraw;
            bounds.width += topRowKeys.length * extraw;
        }
        bounds.x = ox + (isLandscape ? (getRoot().bounds.width - bounds.width) / 2 : 0);
        int curkx = bounds.x + 2;
        int curky = bounds.y + 2;
        for (int i = 0; i < topRowKeys.length; i++) {
            if (topRowKeys[i][0] != null) {
                SoftKey k = new SoftKey(this, topRowKeys[i][0],
                        Integer.parseInt(topRowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                append(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.x + 2;
        curky += (keyHeight + 2);
        for (int i = 0; i < homeRowKeys.length; i++) {
            if (homeRowKeys[i][0] != null) {
                SoftKey k = new SoftKey(this, homeRowKeys[i][0],
                        Integer.parseInt(homeRowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                append(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.x + 2;
        curky += (keyHeight + 2);
        for (int i = 0; i < bottomRowKeys.length; i++) {
            if (bottomRowKeys[i][0] != null) {
                SoftKey k = new SoftKey(this, bottomRowKeys[i][0],
                        Integer.parseInt(bottomRowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                append(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.x + 2;
        curky += (keyHeight + 2);
        SoftKey k = new SoftKey(this, "123", -101,
                keyWidth - extraw + (keyWidth >> 1), keyHeight);
        k.setPosition(curkx, curky);
        append(k);
        k = new SoftKey(this, "", 50,
                (keyWidth + 2) * 5 + keyWidth, keyHeight);
        k.setPosition(curkx + (keyWidth + 2 << 1), curky);
        append(k);
        k = new SoftKey(this, "\f", 20,
                keyWidth - extraw + (keyWidth >> 1), keyHeight);
        k.setPosition((bounds.x + bounds.width - (k.bounds.width + 2)), curky);
        append(k);
    }
    
    private void layoutCompact() {
        int len = numericKeys.length;
        boolean noChars = GameInputCanvas.isSupported(AnimatedCanvas.instance);
        int start = 0;
        if(!noChars) {
            len--;
            start = 1;
        }
        boolean isLandscape = getRoot().bounds.width > getRoot().bounds.height;
        int ox = 4;
        int keypadWidth = isLandscape ? getRoot().bounds.height : getRoot().bounds.width;
        bounds.width = keypadWidth - ox * 2 - (keypadWidth >> 2) - 2;
        bounds.x = ox + (getRoot().bounds.width - bounds.width) / 2;
        keyWidth = (bounds.width - 2 - len * 2) / len;
        bounds.height = (keyWidth + 2) * 3 + 2;
        bounds.y = getRoot().bounds.height - bounds.height - ox;
        keyHeight = bounds.height / 3 - 2;
        int curkx = bounds.x + 2;
        int curky = bounds.y + 2;
        for (int i = start; i < numericKeys.length; i++) {
            if (numericKeys[i][0] != null) {
                SoftKey k = new SoftKey(this, numericKeys[i][0],
                        Integer.parseInt(numericKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                append(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.x + 2;
        curky += (keyHeight + 2);
        for (int i = start; i < lowKeys.length; i++) {
            if (lowKeys[i][0] != null) {
                SoftKey k = new SoftKey(this, lowKeys[i][0],
                        Integer.parseInt(lowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                append(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.x + 2;
        curky += (keyHeight + 2);
        for (int i = start; i < highKeys.length; i++) {
            if (highKeys[i][0] != null) {
                SoftKey k = new SoftKey(this, highKeys[i][0],
                        Integer.parseInt(highKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                append(k);
            }
            curkx += keyWidth + 2;
        }
    }
    
    private void refresh() {
        UiComponent container = field.parent;
        while (container != null && container != getRoot() && !(container instanceof ScrollPane)) container = container.parent;
        WidgetRenderer.layoutPanels(getRoot().bounds.x, getRoot().bounds.y, getRoot().bounds.width, getRoot().bounds.height);
        WidgetRenderer.updateCallout();
        if (container != null && container instanceof TransitionScreen)
            ((TransitionScreen)container).setSize(getRoot().bounds.width, getRoot().bounds.height);
    }
    
    public final boolean handleEvent(GameInputCanvas input, int elapsed) {
        if ((AnimatedCanvas.instance.landscape && input.consumeKeyPress(21)))
        {
            close();
            return true;
        }
        if (!AnimatedCanvas.instance.landscape && input.consumeKeyPress(22))
        {
            close();
            return true;
        }
        boolean handled = false;
        for (int i = children.size() - 1; i >= 0 && !handled; i--) {
            handled = ((UiComponent)children.elementAt(i)).handleEvent(input, elapsed);
        }
        return handlePointer(input.getDragSnapshot()) || handled;
    }

    public final void setSize(int w, int h) {
        removeAllChildren();
        if (fullLayout) layoutFull();
        else layoutCompact();
    }

    public final void rebuildKeys() {
        setSize(getRoot().bounds.width, getRoot().bounds.height);
    }

    public final void paint(Graphics g) {
        g.setColor(0xCCCCCC);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(0);
        g.drawRect(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1);
        for (int i = 0; i < children.size(); i++) {
            UiComponent child = (UiComponent) children.elementAt(i);
            if (child instanceof SoftKey) {
                ((SoftKey) child).paint(g);
            } else {
                child.paint(g);
            }
        }
    }

    public final boolean onCommand(Command t) {
        close();
        return true;
    }

    static void setActive(KeypadScreen keypad, boolean active) {
        keypad.waiting = active;
    }

    static boolean isNumeric(KeypadScreen keypad) {
        return keypad.waiting;
    }

    static void setAlternate(KeypadScreen keypad, boolean fullLayout) {
        keypad.fullLayout = fullLayout;
    }

    static boolean isAlternate(KeypadScreen keypad) {
        return keypad.fullLayout;
    }

    static GameInputCanvas getTarget(KeypadScreen keypad) {
        return keypad.input;
    }

    static TextInput getDispatcher(KeypadScreen keypad) {
        return keypad.field;
    }
}
