package unnamed;

import javax.microedition.lcdui.Graphics;

public final class KeypadScreen extends Component implements CommandHandler {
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
    private InputManager input;
    private int keyWidth = 0;
    private int keyHeight = 0;
    private MultiTapField listener4;
    private boolean waiting;
    private static KeypadScreen instance;
    private static boolean shown = false;
    private boolean fullLayout = true;
    
    private KeypadScreen() {
        super();
        listener4 = null;
        input = new InputManager();
        if (numericKeys == null) {
            boolean noChars = InputManager.flushInput(LogoAnimationCanvas.instance);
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
                        {InputManager.flushInput(null) ? "ABC" : null, (new StringBuffer()).append("").append(InputManager.flushInput(null) ? -101 : 0).toString()}, 
                        {(new StringBuffer()).append("7").append(noChars ? "" : "pqrs").toString(), "7"}, 
                        {(new StringBuffer()).append("8").append(noChars ? "" : "tuv").toString(), "8"}, 
                        {(new StringBuffer()).append("9").append(noChars ? "" : "wxyz").toString(), "9"}, 
                        {"\f", "20"}
                    };
        }
    }
    
    public static void open(boolean fullLayout, MultiTapField listener4) {
        if(instance == null)
            instance = new KeypadScreen();
        instance.fullLayout = fullLayout;
        instance.listener4 = listener4;
        instance.removeAll();
        if(instance.fullLayout) instance.layoutFull();
        else instance.layoutCompact();
        if(!shown) {
            getRoot().addChild(instance);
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
        return instance.bounds.d;
    }
    
    private void layoutFull() {
        boolean isLandscape = getRoot().bounds.c > getRoot().bounds.d;
        int ox = 4;
        int keypadWidth = isLandscape ? getRoot().bounds.d : getRoot().bounds.c;
        bounds.c = (keypadWidth - ox * 2);
        keyWidth = bounds.c / topRowKeys.length - 2;
        bounds.d = (keyWidth + (keyWidth >> 1) + 2 << 2) + 2;
        bounds.b = getRoot().bounds.d - bounds.d - ox;
        keyHeight = bounds.d / 4 - 2;
        int extraw = 0;
        if(isLandscape) {
            // widen the keys by a part of the spare horizontal space
            extraw = (getRoot().bounds.c - bounds.c) >> 4;
            keyWidth += extraw;
            bounds.c += topRowKeys.length * extraw;
        }
        bounds.a = ox + (isLandscape ? (getRoot().bounds.c - bounds.c) / 2 : 0);
        int curkx = bounds.a + 2;
        int curky = bounds.b + 2;
        for (int i = 0; i < topRowKeys.length; i++) {
            if (topRowKeys[i][0] != null) {
                KeyButton k = new KeyButton(this, topRowKeys[i][0],
                        Integer.parseInt(topRowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                addChild(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.a + 2;
        curky += (keyHeight + 2);
        for (int i = 0; i < homeRowKeys.length; i++) {
            if (homeRowKeys[i][0] != null) {
                KeyButton k = new KeyButton(this, homeRowKeys[i][0],
                        Integer.parseInt(homeRowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                addChild(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.a + 2;
        curky += (keyHeight + 2);
        for (int i = 0; i < bottomRowKeys.length; i++) {
            if (bottomRowKeys[i][0] != null) {
                KeyButton k = new KeyButton(this, bottomRowKeys[i][0],
                        Integer.parseInt(bottomRowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                addChild(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.a + 2;
        curky += (keyHeight + 2);
        KeyButton k = new KeyButton(this, "123", -101,
                keyWidth - extraw + (keyWidth >> 1), keyHeight);
        k.setPosition(curkx, curky);
        addChild(k);
        k = new KeyButton(this, "", 50,
                (keyWidth + 2) * 5 + keyWidth, keyHeight);
        k.setPosition(curkx + (keyWidth + 2 << 1), curky);
        addChild(k);
        k = new KeyButton(this, "\f", 20,
                keyWidth - extraw + (keyWidth >> 1), keyHeight);
        k.setPosition((bounds.a + bounds.c - (k.bounds.c + 2)), curky);
        addChild(k);
    }
    
    private void layoutCompact() {
        int len = numericKeys.length;
        boolean noChars = InputManager.flushInput(LogoAnimationCanvas.instance);
        int start = 0;
        if(!noChars) {
            len--;
            start = 1;
        }
        boolean isLandscape = getRoot().bounds.c > getRoot().bounds.d;
        int ox = 4;
        int keypadWidth = isLandscape ? getRoot().bounds.d : getRoot().bounds.c;
        bounds.c = keypadWidth - ox * 2 - (keypadWidth >> 2) - 2;
        bounds.a = ox + (getRoot().bounds.c - bounds.c) / 2;
        keyWidth = (bounds.c - 2 - len * 2) / len;
        bounds.d = (keyWidth + 2) * 3 + 2;
        bounds.b = getRoot().bounds.d - bounds.d - ox;
        keyHeight = bounds.d / 3 - 2;
        int curkx = bounds.a + 2;
        int curky = bounds.b + 2;
        for (int i = start; i < numericKeys.length; i++) {
            if (numericKeys[i][0] != null) {
                KeyButton k = new KeyButton(this, numericKeys[i][0],
                        Integer.parseInt(numericKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                addChild(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.a + 2;
        curky += (keyHeight + 2);
        for (int i = start; i < lowKeys.length; i++) {
            if (lowKeys[i][0] != null) {
                KeyButton k = new KeyButton(this, lowKeys[i][0],
                        Integer.parseInt(lowKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                addChild(k);
            }
            curkx += keyWidth + 2;
        }
        curkx = bounds.a + 2;
        curky += (keyHeight + 2);
        for (int i = start; i < highKeys.length; i++) {
            if (highKeys[i][0] != null) {
                KeyButton k = new KeyButton(this, highKeys[i][0],
                        Integer.parseInt(highKeys[i][1]),
                        keyWidth, keyHeight);
                k.setPosition(curkx, curky);
                addChild(k);
            }
            curkx += keyWidth + 2;
        }
    }
    
    private void refresh() {
        Component container = listener4.parent;
        while (container != null && container != getRoot() && !(container instanceof ScrollMenu)) container = container.parent;
        Clip.setArea(getRoot().bounds.a, getRoot().bounds.b, getRoot().bounds.c, getRoot().bounds.d);
        Clip.refresh();
        if (container != null && container instanceof AnimatedScreen)
            ((AnimatedScreen)container).setSize(getRoot().bounds.c, getRoot().bounds.d);
    }
    
    public final boolean dispatchInput(InputManager input, int kbt) {
        if ((LogoAnimationCanvas.instance.landscape && input.isKeyJustPressed(21)))
        {
            close();
            return true;
        }
        if (!LogoAnimationCanvas.instance.landscape && input.isKeyJustPressed(22))
        {
            close();
            return true;
        }
        boolean er = false;
        for (int i = children.size() - 1; i >= 0 && !er; i--) {
            er = ((Component)children.elementAt(i)).dispatchInput(input, kbt);
        }
        return handlePointer(input.getCurrentTrack()) || er;
    }

    public final void setSize(int w, int h) {
        removeAll();
        if (fullLayout) layoutFull();
        else layoutCompact();
    }

    public final void relayout2() {
        setSize(getRoot().bounds.c, getRoot().bounds.d);
    }

    public final void paint(Graphics g) {
        g.setColor(0xCCCCCC);
        g.fillRect(bounds.a, bounds.b, bounds.c, bounds.d);
        g.setColor(0);
        g.drawRect(bounds.a - 1, bounds.b - 1, bounds.c + 1, bounds.d + 1);
        for (int i = 0; i < children.size(); i++) {
            Component child = (Component) children.elementAt(i);
            if (child instanceof KeyButton) {
                ((KeyButton) child).paint(g);
            } else {
                child.paint(g);
            }
        }
    }

    public final boolean handleCommand(ListenerItem t) {
        close();
        return true;
    }
}
