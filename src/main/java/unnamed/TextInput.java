/*
 * Edits a single line of text from keypad codes. handleEvent takes at most one key code per call
 * and builds that key's candidate characters in keyChars from the multi-tap and numeric mode bits.
 * It either starts a new character or cycles the one at cursorPos when the same key repeats within
 * timeoutMs. Each edit snapshots the previous text, and once the text has been idle past the
 * timeout the TextEntryListener is told once. Selection starts a tick that blinks the caret drawn
 * by paint; a tap inside opens KeypadScreen and a tap outside closes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-tap field with support for alphabetic and numeric entry.
 */
final public class TextInput extends UiComponent implements TickListener, SelectionListener {

    /**
     * Mode bits: multiTapFlag allows letters and spaces, numericFlag allows digits; in debug mode
     * the digit keys give digits only.
     */
    private byte flags = 0;

    static private byte multiTapFlag = 1;
    static public byte numericFlag = 1 << 1;

    /**
     * Stored after the constructor clears bits 0x62 and sets 0x10; tick reads only bit 1.
     */
    private int layoutFlags;

    private TextFont font;
    private int keyCode;
    private int lastKey;

    /**
     * Candidate characters for the current key; charIndex holds how many of them are valid.
     */
    private char[] keyChars = new char[5];
    private int charIndex;
    /**
     * Presses of the same key since the current character began; the character shown is
     * keyChars[repeatIndex % charIndex].
     */
    private int repeatIndex;
    /**
     * Time of the last handled key press; clearText sets it to 0, and handleEvent replaces that
     * with the current time on its next call.
     */
    private long lastKeyTime;
    private long timeoutMs = 1000;
    private StringBuffer text = new StringBuffer();
    /**
     * Index of the character being edited, normally the last one; a new character advances it
     * before appending.
     */
    private int cursorPos;

    private TextEntryListener textListener;
    /**
     * Text as it was before the latest edit; the idle notification fires only while this differs
     * from the current text.
     */
    private String lastText;
    /**
     * Set once the listener has been told about the current snapshot; snapshotText clears it.
     */
    private boolean fired;

    /**
     * Caret visibility, flipped by onTick and read by paint through the synchronized accessors.
     */
    private boolean focused;
    /**
     * Milliseconds a digit key has been held without a new press; past 1000 the last character
     * becomes that digit.
     */
    private int holdTime;
    /**
     * Limits the long-press swap to one per hold; cleared in handleEvent when consumeKeyPress
     * reports the current key again.
     */
    private boolean repeating;
    /**
     * True while this component has KeypadScreen open; reset whenever KeypadScreen reports that it
     * is not open.
     */
    private boolean inputActive;

    /**
     * The component registers itself as its own focus listener, and textListener receives the
     * text-changed events.
     */
    public TextInput(TextFont style, int layoutFlags, byte modeFlags, TextEntryListener textListener) {
        // Example: the second constructor passes 20 (0x14). Clearing 0x62 leaves 0x14 and setting
        // 0x10 keeps 0x14, so bit 1 is off and tick does not centre.
        layoutFlags &= ~0x62;
        layoutFlags |= 0x10;

        // clearText resets the buffer and the multi-tap state without using the font, so it may
        // run before font is assigned.
        this.clearText();
        this.font = style;
        this.layoutFlags = layoutFlags;
        this.flags = modeFlags;

        this.listener = this;
        this.textListener = textListener;
    }

    public TextInput(TextFont font, int layoutFlags, TextEntryListener textListener) {
        // The layoutFlags argument is not passed on; layout 20 and multi-tap-only mode are used
        // instead.
        this(font, 20, multiTapFlag, textListener);
    }

    @Override
    protected void tick(int maxW) {
        this.bounds.width = maxW;
        // The extra eight pixels give the 4-pixel top and bottom padding that paint uses.
        this.bounds.height = this.font.getLineHeight() + 8;

        if (0 != (this.layoutFlags & 1)) {
            // bounds.width was just set to maxW, so this offset is always zero.
            this.bounds.x += ((maxW - this.bounds.width) >> 1);
        }
    }

    public String getText() {
        return this.text.toString();
    }

    /**
     * Returns the first held code in the order listed, or -1. Codes 75 and 50 are tested with
     * consumeKeyPress rather than isKeyDown.
     */
    private static int heldKey(GameInputCanvas inputMgr) {

        if (inputMgr.isKeyDown(0))
            return 0;
        else if (inputMgr.isKeyDown(1))
            return 1;
        else if (inputMgr.isKeyDown(2))
            return 2;
        else if (inputMgr.isKeyDown(3))
            return 3;
        else if (inputMgr.isKeyDown(4))
            return 4;
        else if (inputMgr.isKeyDown(5))
            return 5;
        else if (inputMgr.isKeyDown(6))
            return 6;
        else if (inputMgr.isKeyDown(7))
            return 7;
        else if (inputMgr.isKeyDown(8))
            return 8;
        else if (inputMgr.isKeyDown(9))
            return 9;
        else if (inputMgr.isKeyDown(17))
            return 17;
        else if (inputMgr.isKeyDown(19))
            return 19;
        else if (inputMgr.isKeyDown(24))
            return 24;
        else if (inputMgr.isKeyDown(25))
            return 25;
        else if (inputMgr.isKeyDown(26))
            return 26;
        else if (inputMgr.isKeyDown(27))
            return 27;
        else if (inputMgr.isKeyDown(28))
            return 28;
        else if (inputMgr.isKeyDown(29))
            return 29;
        else if (inputMgr.isKeyDown(30))
            return 30;
        else if (inputMgr.isKeyDown(31))
            return 31;
        else if (inputMgr.isKeyDown(32))
            return 32;
        else if (inputMgr.isKeyDown(33))
            return 33;
        else if (inputMgr.isKeyDown(34))
            return 34;
        else if (inputMgr.isKeyDown(35))
            return 35;
        else if (inputMgr.isKeyDown(36))
            return 36;
        else if (inputMgr.isKeyDown(37))
            return 37;
        else if (inputMgr.isKeyDown(38))
            return 38;
        else if (inputMgr.isKeyDown(39))
            return 39;
        else if (inputMgr.isKeyDown(40))
            return 40;
        else if (inputMgr.isKeyDown(41))
            return 41;
        else if (inputMgr.isKeyDown(42))
            return 42;
        else if (inputMgr.isKeyDown(43))
            return 43;
        else if (inputMgr.isKeyDown(44))
            return 44;
        else if (inputMgr.isKeyDown(45))
            return 45;
        else if (inputMgr.isKeyDown(46))
            return 46;
        else if (inputMgr.isKeyDown(47))
            return 47;
        else if (inputMgr.isKeyDown(48))
            return 48;
        else if (inputMgr.isKeyDown(49))
            return 49;
        else if (inputMgr.consumeKeyPress(75))
            return 75;
        else if (inputMgr.consumeKeyPress(50))
            return 50;

        return -1;
    }

    public boolean handleEvent(GameInputCanvas inputMgr, int elapsed) {
        if (super.handleEvent(inputMgr, elapsed))
            return true;

        DragTracker pt = inputMgr.getDragSnapshot();

        if (null != pt) {
            // The tap selects the component before the selected check below, so the same tap can
            // go on to open the keypad.
            if (!selected && pt.isTap() && handlePointer(pt)) {
                setSelected(true);
            }
        }

        if (!selected)
            return false;

        // If the keypad is no longer open, inputActive is cleared so the next tap inside opens it
        // again.
        if (!KeypadScreen.isOpen())
            inputActive = false;

        if (null != pt && handlePointer(pt)) {
            if (!inputActive && pt.isTap()) {
                SharedInstance.getInstance();
                SharedInstance.getInstance();
                // withNumpad is true only when the multi-tap bit is set and debug mode is on.
                boolean withNumpad = 0 != (flags & multiTapFlag) && AppMidlet.isDebugMode();
                KeypadScreen.open(withNumpad, this);
                inputActive = true;
            }

        } else if (inputActive && null != pt && !handlePointer(pt)) {
            // Close input field if tap occurred outside the component
            // and the virtual keypad is active.
            if (pt.isTap()) {
                SharedInstance.getInstance();
                SharedInstance.getInstance();
                KeypadScreen.close();
                inputActive = false;
            }
        }

        // Key 14 or a tap inside ends the call as handled before any key code is read, so no
        // character is typed in that call.
        if (inputMgr.consumeKeyPress(14)
                || (null != pt && pt.isTap() && handlePointer(pt)))
            return true;

        // At most one code is taken per call, the first pressed in this order; the result is -1
        // when none is pressed.
        this.keyCode = inputMgr.consumeKeyPress(0) ? 0
                : inputMgr.consumeKeyPress(1) ? 1
                : inputMgr.consumeKeyPress(2) ? 2
                : inputMgr.consumeKeyPress(3) ? 3
                : inputMgr.consumeKeyPress(4) ? 4
                : inputMgr.consumeKeyPress(5) ? 5
                : inputMgr.consumeKeyPress(6) ? 6
                : inputMgr.consumeKeyPress(7) ? 7
                : inputMgr.consumeKeyPress(8) ? 8
                : inputMgr.consumeKeyPress(9) ? 9
                : inputMgr.consumeKeyPress(17) ? 17
                : inputMgr.consumeKeyPress(19) ? 19
                : inputMgr.consumeKeyPress(24) ? 24
                : inputMgr.consumeKeyPress(25) ? 25
                : inputMgr.consumeKeyPress(26) ? 26
                : inputMgr.consumeKeyPress(27) ? 27
                : inputMgr.consumeKeyPress(28) ? 28
                : inputMgr.consumeKeyPress(29) ? 29
                : inputMgr.consumeKeyPress(30) ? 30
                : inputMgr.consumeKeyPress(31) ? 31
                : inputMgr.consumeKeyPress(32) ? 32
                : inputMgr.consumeKeyPress(33) ? 33
                : inputMgr.consumeKeyPress(34) ? 34
                : inputMgr.consumeKeyPress(35) ? 35
                : inputMgr.consumeKeyPress(36) ? 36
                : inputMgr.consumeKeyPress(37) ? 37
                : inputMgr.consumeKeyPress(38) ? 38
                : inputMgr.consumeKeyPress(39) ? 39
                : inputMgr.consumeKeyPress(40) ? 40
                : inputMgr.consumeKeyPress(41) ? 41
                : inputMgr.consumeKeyPress(42) ? 42
                : inputMgr.consumeKeyPress(43) ? 43
                : inputMgr.consumeKeyPress(44) ? 44
                : inputMgr.consumeKeyPress(45) ? 45
                : inputMgr.consumeKeyPress(46) ? 46
                : inputMgr.consumeKeyPress(47) ? 47
                : inputMgr.consumeKeyPress(48) ? 48
                : inputMgr.consumeKeyPress(49) ? 49
                : inputMgr.consumeKeyPress(75) ? 75
                : inputMgr.consumeKeyPress(50) ? 50
                : -1;

        // The first call after clearText seeds the clock, so the idle test below measures from
        // this moment.
        if (0 == this.lastKeyTime) {
            this.lastKeyTime = System.currentTimeMillis();
        }

        // Notify the listener once the edited text has been idle past the timeout
        if (System.currentTimeMillis() - this.lastKeyTime > this.timeoutMs
                && !this.fired
                && null != this.lastText
                && !this.lastText.equals(this.text.toString())) {

            if (null != this.textListener) {
                this.textListener.onTextEntered(this);
            }
            // fired blocks repeats. Example: an edit at 5000 ms and a call at 6001 ms give 1001 >
            // 1000 and one notification; later calls skip it until snapshotText rearms it.
            this.fired = true;
        }

        if (-1 != this.keyCode) {
            // The taken code is queried again; if consumeKeyPress reports it again, the long-press
            // latch is released.
            if (inputMgr.consumeKeyPress(this.keyCode)) {
                if (this.repeating)
                    this.repeating = false;
            }

            if (inputMgr.consumeKeyPress(this.keyCode)
                    && !inputMgr.isKeyReleased(this.keyCode)) {
                // A press that is still reported and not released restarts the hold timer.
                this.holdTime = 0;
            }

        } else if (-1 != heldKey(inputMgr) && 9 >= heldKey(inputMgr)
                && !AppMidlet.isDebugMode()) {

            // Holding a digit key long enough replaces the last character with the digit
            this.holdTime += elapsed;

            int len = 0;

            // Example: at 30 ms per frame the hold passes 1000 ms on the 34th frame. The last
            // character is then swapped once for the held digit.
            if (this.holdTime > 1000
                    && (len = this.text.length()) > 0
                    && !this.repeating) {

                this.text.deleteCharAt(len - 1);
                // StringBuffer.append(int) adds the decimal digit, so holding key 7 turns "ab"
                // into "a7".
                this.text.append(heldKey(inputMgr));
                this.repeating = true;
            }
        }

        // Without a new key code, nothing else changes in this call.
        if (-1 == this.keyCode)
            return false;

        if (19 == this.keyCode) {
            // Key 19 clears everything, after a snapshot so the listener can later be told of the
            // change.
            this.snapshotText();
            this.clearText();

        } else if (75 == this.keyCode
                || 17 == this.keyCode) {
            // Example: text "abc" with cursorPos 2 deletes 'c' and moves the cursor to 1; with
            // cursorPos 0 the 'a' is deleted and the cursor stays at 0.
            if (this.cursorPos < this.text.length()) {
                this.snapshotText();
                this.text.deleteCharAt(this.cursorPos);
            }
            // repeatIndex restarts at 0, while this branch leaves lastKey and lastKeyTime
            // unchanged.
            this.repeatIndex = 0;
            if (this.cursorPos > 0)
                this.cursorPos--;

        } else {
            // Candidates are rebuilt only when the key differs from the last one; a repeated key
            // keeps the list built for it earlier.
            if (this.keyCode != this.lastKey) {
                this.repeatIndex = 0;

                this.charIndex = 0;
                // Key 50 yields a space only when GameInputCanvas.isSupported(null) holds and the
                // multi-tap bit is set.
                if (50 == this.keyCode
                        && GameInputCanvas.isSupported(null)) {

                    if (0 != (this.flags & multiTapFlag)) {
                        this.keyChars[charIndex] = ' ';
                        this.charIndex++;
                    }

                }

                // Keys 0 and 1 give a space in multi-tap mode outside debug mode, followed by
                // their digit in numeric or debug mode.
                if (0 == this.keyCode) {
                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = ' ';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '0';
                        this.charIndex++;
                    }
                } else if (1 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = ' ';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '1';
                        this.charIndex++;
                    }

                } else if (2 == this.keyCode) {
                    // Example: key 2 with both mode bits outside debug mode lists a, b, c, 2 and
                    // leaves charIndex 4; in debug mode only '2' is listed.
                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = 'a';
                        this.keyChars[++charIndex] = 'b';
                        this.keyChars[++charIndex] = 'c';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '2';
                        this.charIndex++;
                    }

                } else if (3 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = 'd';
                        this.keyChars[++charIndex] = 'e';
                        this.keyChars[++charIndex] = 'f';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '3';
                        this.charIndex++;
                    }

                } else if (4 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = 'g';
                        this.keyChars[++charIndex] = 'h';
                        this.keyChars[++charIndex] = 'i';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '4';
                        this.charIndex++;
                    }

                } else if (5 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = 'j';
                        this.keyChars[++charIndex] = 'k';
                        this.keyChars[++charIndex] = 'l';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '5';
                        this.charIndex++;
                    }

                } else if (6 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = 'm';
                        this.keyChars[++charIndex] = 'n';
                        this.keyChars[++charIndex] = 'o';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '6';
                        this.charIndex++;
                    }

                } else if (7 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        // Keys 7 and 9 list four letters, so together with the digit they fill all
                        // five keyChars slots.
                        this.keyChars[charIndex] = 'p';
                        this.keyChars[++charIndex] = 'q';
                        this.keyChars[++charIndex] = 'r';
                        this.keyChars[++charIndex] = 's';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '7';
                        this.charIndex++;
                    }

                } else if (8 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = 't';
                        this.keyChars[++charIndex] = 'u';
                        this.keyChars[++charIndex] = 'v';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '8';
                        this.charIndex++;
                    }

                } else if (9 == this.keyCode) {

                    if (0 != (this.flags & multiTapFlag)
                            && !AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = 'w';
                        this.keyChars[++charIndex] = 'x';
                        this.keyChars[++charIndex] = 'y';
                        this.keyChars[++charIndex] = 'z';
                        this.charIndex++;
                    }

                    if (0 != (this.flags & numericFlag)
                            || AppMidlet.isDebugMode()) {
                        this.keyChars[charIndex] = '9';
                        this.charIndex++;
                    }

                } else if (this.keyCode >= 24
                        && this.keyCode <= 49
                        && 0 != (this.flags & multiTapFlag)) {

                    // Codes 24 to 49 map in order to 'a' through 'z' as a single candidate, so
                    // charIndex 1 makes each press start a new character instead of cycling.
                    char ch;
                    switch (this.keyCode) {
                        case 24: ch = 'a'; break;
                        case 25: ch = 'b'; break;
                        case 26: ch = 'c'; break;
                        case 27: ch = 'd'; break;
                        case 28: ch = 'e'; break;
                        case 29: ch = 'f'; break;
                        case 30: ch = 'g'; break;
                        case 31: ch = 'h'; break;
                        case 32: ch = 'i'; break;
                        case 33: ch = 'j'; break;
                        case 34: ch = 'k'; break;
                        case 35: ch = 'l'; break;
                        case 36: ch = 'm'; break;
                        case 37: ch = 'n'; break;
                        case 38: ch = 'o'; break;
                        case 39: ch = 'p'; break;
                        case 40: ch = 'q'; break;
                        case 41: ch = 'r'; break;
                        case 42: ch = 's'; break;
                        case 43: ch = 't'; break;
                        case 44: ch = 'u'; break;
                        case 45: ch = 'v'; break;
                        case 46: ch = 'w'; break;
                        case 47: ch = 'x'; break;
                        case 48: ch = 'y'; break;
                        case 49: ch = 'z'; break;
                        case 50: ch = ' '; break;
                        case 51: ch = '!'; break;
                        case 52: ch = '"'; break;
                        case 54: ch = '$'; break;
                        case 55: ch = '%'; break;
                        case 56: ch = '&'; break;
                        case 57: ch = '\''; break;
                        case 58: ch = '('; break;
                        case 59: ch = ')'; break;
                        case 60: ch = '*'; break;
                        case 61: ch = '+'; break;
                        case 62: ch = ','; break;
                        case 63: ch = '-'; break;
                        case 64: ch = '.'; break;
                        case 65: ch = '/'; break;
                        case 66: ch = ':'; break;
                        case 67: ch = ';'; break;
                        case 68: ch = '<'; break;
                        case 69: ch = '='; break;
                        case 70: ch = '>'; break;
                        case 71: ch = '?'; break;
                        case 72: ch = '@'; break;
                        case 73: ch = '_'; break;
                        case 74: ch = '|'; break;
                        default:
                            if (this.keyCode >= 0 && this.keyCode <= 9) {
                                ch = Integer.toString(this.keyCode).charAt(0);
                                break;
                            }
                            throw new IllegalArgumentException("No such virtual key");
                    }

                    this.keyChars[0] = ch;
                    this.charIndex = 1;
                }
            }

            // Start a new character unless the same key, with more than one candidate, is repeated
            // within the timeout
            if (System.currentTimeMillis() - this.lastKeyTime > this.timeoutMs
                    || this.keyCode != this.lastKey
                    || (0 != (this.flags & numericFlag)
                    && 0 == (this.flags & multiTapFlag))
                    || 1 == this.charIndex
                    || AppMidlet.isDebugMode()) {

                this.repeatIndex = 0;

                // With empty text, cursorPos stays 0, so the first character is appended at index
                // 0 and becomes the one being edited.
                if (0 != this.text.length()) {
                    String varText = this.text.toString();

                    // A trial 'w' is added before measuring. The key is rejected when the text
                    // plus 4 pixels of padding would exceed bounds.width, and a rejected key
                    // leaves lastKey and lastKeyTime unchanged.
                    if (this.charIndex > 0)
                        varText += 'w';

                    if (this.font.stringWidth(varText) + 4
                            > this.bounds.width)
                        return false;

                    if (this.charIndex > 0)
                        this.cursorPos++;
                }
            }

            if (this.charIndex > 0) {
                char ch = this.keyChars[this.repeatIndex % this.charIndex];
                // Example: "ab" with cursorPos 1 and a new key 3 moves cursorPos to 2. Since 2 is
                // not length - 1 (1), 'd' is appended. A quick second press finds cursorPos 2
                // equal to length - 1 and sets that character to 'e'.
                if (this.cursorPos == this.text.length() - 1) {
                    this.snapshotText();
                    this.text.setCharAt(this.cursorPos, ch);
                } else {
                    this.snapshotText();
                    this.text.append(ch);
                }
                this.repeatIndex++;
            }

            // Both values are stored only after a key was handled; they feed the same-key and
            // timeout tests of the next press.
            this.lastKeyTime = System.currentTimeMillis();
            this.lastKey = this.keyCode;
        }

        // Every handled key repaints and reports the event as consumed.
        this.invalidate();

        return true;
    }

    private synchronized boolean isFocused() {
        return focused;
    }

    /**
     * Called before every edit; it stores the text being replaced and rearms the idle
     * notification.
     */
    private void snapshotText() {
        this.lastText = this.text.toString();
        this.fired = false;
    }

    public void paint(Graphics g) {
        String varText = this.text.toString();
        int paddingLeft = this.bounds.x + 4;

        int x = paddingLeft;
        int y = this.bounds.y + 4;

        // Example: bounds.x 10 and a 30-pixel text give x = 14 + 30 + 4 = 48. The caret is later
        // drawn at 48 - 4 = 44, just after the text.
        x += this.font.stringWidth(varText) + 4;

        WidgetRenderer.fillGradient(g, this.bounds.x, this.bounds.y,
                this.bounds.width - 1, this.bounds.height - 1,
                0xbbeeff, 0xebfaff, true);

        g.setColor(0x55badb);
        g.drawRect(this.bounds.x, this.bounds.y,
                this.bounds.width - 1, this.bounds.height - 1);

        int clipX0 = g.getClipX();
        int clipY0 = g.getClipY();
        int clipW0 = g.getClipWidth();
        int clipH0 = g.getClipHeight();

        // clipRect intersects with the caller's clip, so the text stays inside both; the saved
        // clip is restored at the end.
        g.clipRect(this.bounds.x, this.bounds.y,
                this.bounds.width - 1,
                this.bounds.height - 1);

        this.font.drawString(g, varText, paddingLeft, y, Graphics.LEFT | Graphics.TOP);

        if (this.isFocused()) {
            x -= 4;

            int colorNow = g.getColor();
            g.setColor(0, 0, 0);
            // The caret is a black line over the full height, drawn only on the visible half of
            // the blink.
            g.drawLine(x, this.bounds.y, x, this.bounds.y + this.bounds.height);

            g.setColor(colorNow);
        }

        g.setClip(clipX0, clipY0, clipW0, clipH0);
    }

    private void clearText() {
        // Clears the buffer and all multi-tap state but leaves lastText and fired, so a pending
        // notification survives.
        if (this.text.length() > 0)
            this.text.delete(0, this.text.length());

        this.cursorPos = 0;

        this.keyCode = -1;
        this.lastKey = -1;
        this.charIndex = 0;
        this.repeatIndex = 0;
        this.lastKeyTime = 0;
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);

        // tick recomputes the width and height for the new width.
        this.tick(w);
    }

    public void setText(String text) {
        this.clearText();
        if (null != text && text.length() > 0) {
            // The cursor lands on the last character, so the next new key advances past it before
            // appending; no snapshot is taken here.
            this.cursorPos = text.length() - 1;
            this.text.append(text);
        }
    }

    protected boolean isInteractive() {
        return true;
    }

    public void onTick() {
        // Each call flips caret visibility, so the caret blinks at the rate at which the scheduler
        // calls onTick.
        this.setFocused(!this.isFocused());

        this.invalidate();
    }

    private synchronized void setFocused(boolean b) {
        this.focused = b;
    }

    public void onSelectionChanged(UiComponent itemC, boolean b) {
        // The component is its own listener, so only its own selection changes are handled.
        if (itemC != this)
            return;

        if (b) {
            // Selecting starts caret ticks, passing 500 to TickScheduler.schedule.
            TickScheduler.schedule(this, 500);

        } else {
            // The keypad is closed here only if this component had opened it.
            if (this.inputActive) {
                SharedInstance.getInstance();
                this.inputActive = false;
                KeypadScreen.close();
            }

            // Deselecting stops the ticks and then hides the caret, so the caret is not left
            // drawn.
            TickScheduler.remove(this);
            this.setFocused(false);
        }
    }

    protected void onRemoved(UiComponent item) {
        // The keypad is closed whether or not this component opened it, and ticks stop before the
        // superclass handles removal.
        SharedInstance.getInstance();
        KeypadScreen.close();
        TickScheduler.remove(this);

        super.onRemoved(item);
    }
}
