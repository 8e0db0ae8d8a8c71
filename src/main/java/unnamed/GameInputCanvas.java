/*
 * Captures device key and pointer events into per-frame state that game code polls. The
 * constructor reads "/keycodes.txt", filling keyCodeMap from "virtual:device" lines and
 * softKeyFlags from "sk_" placement lines. Key callbacks set bits in pressedKeys under lock.
 * endFrame copies pressedKeys into prevKeyStates, which the non-wildcard queries read, then ages
 * or clears each live entry and turns the pointer position into a DragTracker snapshot. Queries
 * therefore see the state as it was at the last endFrame call, so endFrame should run once per
 * frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

public class GameInputCanvas extends GameCanvas
{
  /**
   * Live state per virtual key (0..76), as bits: 0x1 a press was seen, 0x2 a release was seen, 0x4
   * set by endFrame once the key has outlived a frame.
   */
  private byte[] pressedKeys;
  private int[] keyCodeMap;
  /**
   * Six slots, two per soft key: the even slot is portrait and the odd slot landscape. Each holds
   * alignment bits OR'd in from position words.
   */
  private int[] softKeyFlags;
  /**
   * Copy of pressedKeys taken at the start of endFrame. isKeyDown, isKeyReleased and non-wildcard
   * consumeKeyPress read this copy.
   */
  private byte[] prevKeyStates;
  private Object lock;
  private boolean pointerDown;
  private int pointerX;
  private int pointerY;
  private DragTracker pointerState;
  private DragTracker dragSnapshot;

  public GameInputCanvas()
  {
    super(false);

    this.pointerX = 0;
    this.pointerY = 0;
    this.pointerDown = false;

    this.pressedKeys = new byte[77];
    this.keyCodeMap = new int[77];
    this.softKeyFlags = new int[6];
    this.prevKeyStates = new byte[77];
    this.lock = new Object();

    // If the resource yields null, the loop does not run and every virtual key maps to device code
    // 0.
    String[] arrayOfString = ResourceUtil.readResourceLines("/keycodes.txt");

    for (int i = 0; (null != arrayOfString) && (i < arrayOfString.length); i++)
    {
      arrayOfString[i] = arrayOfString[i].trim();

      if (arrayOfString[i].startsWith("sk_"))
      {
        String position = ResourceUtil.valueAfterColon(arrayOfString[i]);
        String keyName = ResourceUtil.keyBeforeColon(arrayOfString[i]);
        boolean landscape = keyName.endsWith("_landscape");

        if (arrayOfString[i].startsWith("sk_positive1"))
        {
          applySoftKeyPosition(0, position, landscape);
        }
        else if (arrayOfString[i].startsWith("sk_positive2"))
        {
          applySoftKeyPosition(2, position, landscape);
        }
        else if (arrayOfString[i].startsWith("sk_negative"))
        {
          applySoftKeyPosition(1, position, landscape);
        }
      }
      else
      {
        // Every other line must be two integers around a colon. A non-numeric part throws
        // NumberFormatException out of the constructor, and a virtual key outside 0..76 throws
        // ArrayIndexOutOfBoundsException.
        int virtualKey = Integer.parseInt(ResourceUtil.keyBeforeColon(arrayOfString[i]));
        int deviceKey = Integer.parseInt(ResourceUtil.valueAfterColon(arrayOfString[i]));

        keyCodeMap[virtualKey] = deviceKey;
      }
    }
  }

  public void keyPressed(int keycode)
  {
    System.currentTimeMillis();

    AppMidlet.setDebugMode(false);
    setKeyState(keycode, 1);
  }

  public void keyReleased(int keycode)
  {
    AppMidlet.setDebugMode(false);
    setKeyState(keycode, 2);
  }

  protected void pointerPressed(int x, int y)
  {
    SharedInstance.getInstance();

    AppMidlet.setDebugMode(true);

    this.pointerX = x;
    this.pointerY = y;
    this.pointerDown = true;
    // Each press starts a new tracker at the press point. Drag and release events only move the
    // coordinates, and endFrame feeds them to the tracker.
    this.pointerState = new DragTracker(this.pointerX, this.pointerY);
  }

  protected void pointerDragged(int x, int y)
  {
    SharedInstance.getInstance();

    AppMidlet.setDebugMode(true);

    this.pointerX = x;
    this.pointerY = y;
  }

  protected void pointerReleased(int x, int y)
  {
    SharedInstance.getInstance();

    AppMidlet.setDebugMode(true);

    this.pointerX = x;
    this.pointerY = y;
    this.pointerDown = false;
  }

  private void setKeyState(int keycode, int state)
  {
    // Collects every virtual key mapped to this device code, since several virtual keys may share
    // one code. An unmapped code leaves the marker -1, which the loop below skips.
    Vector v = new Vector();

    for (int i = 0; i < this.keyCodeMap.length; i++)
    {
      if (this.keyCodeMap[i] == keycode)
      {
        v.addElement(new Integer(i));
      }
    }

    if (v.size() == 0)
    {
      v.addElement(new Integer(-1));
    }

    for (int k = 0; k < v.size(); k++)
    {
      int i = ((Integer)v.elementAt(k)).intValue();

      synchronized (lock)
      {
        if (i == -1)
          continue;

        // A press overwrites the entry with 1, dropping any earlier release or held bits. A
        // release is OR'd in only when a press is recorded, so a release with no press is ignored.
        // Example: a press gives 1, endFrame makes it 5, a release makes it 7, and the next
        // endFrame clears it to 0.
        if (state == 1)
        {
          pressedKeys[i] = (byte)state;
          continue;
        }

        if (pressedKeys[i] != 0)
        {
          pressedKeys[i] = (byte)(pressedKeys[i] | state);
        }
      }
    }
  }

  /**
   * Marks every pressed key as released without waiting for the device, so the next endFrame
   * clears it: 1 becomes 3 and 5 becomes 7.
   */
  public final void clearPressedFlags()
  {
    for (int i = 0; i < 77; i++)
    {
      if (pressedKeys[i] != 0)
      {
        pressedKeys[i] = (byte)(pressedKeys[i] | 0x2);
      }
    }
  }

  public final boolean consumeKeyPress(int keycode)
  {
    byte[] states = pressedKeys;
    // Bit 0x8000000 of the argument selects the live pressedKeys array and is masked off before
    // indexing. Without it, the check reads the prevKeyStates copy.
    boolean wildcard = (keycode & 0x8000000) != 0;

    keycode &= 0xf7ffffff;

    if (!wildcard)
    {
      states = prevKeyStates;
    }
    else if (consumeKeyPress(keycode))
    {
      return true;
    }

    // True only in the first frame a press is seen: press bit set and held bit clear. Values 1 and
    // 3 give true, and 5 and 7 give false.
    boolean pressed = ((states[keycode] & 0x1) != 0) && ((states[keycode] & 0x4) == 0);

    if ((wildcard) && (pressed))
    {
      // A live hit ORs in the release bit, so endFrame clears the key and a later wildcard call
      // does not report it again.
      pressedKeys[keycode] = (byte)(pressedKeys[keycode] | 0x2);
    }

    return pressed;
  }

  public final boolean isKeyDown(int keycode)
  {
    // Value 7 (pressed, held, then released) counts as up. Any other value with the press or held
    // bit counts as down, including 3, a press and release within one frame.
    boolean down = prevKeyStates[keycode] != 7;
    
    down &= ((prevKeyStates[keycode] & 0x4) != 0) || ((prevKeyStates[keycode] & 0x1) != 0);

    return down;
  }

  public final boolean isKeyReleased(int keycode)
  {
    // True for any copied value with the release bit set, that is 3 or 7.
    boolean released = (prevKeyStates[keycode] & 0x2) != 0;
    
    return released;
  }

  public final int getKeyCode(int vkey)
  {
    if ((vkey < 0) || (vkey > keyCodeMap.length - 1))
    {
      throw new RuntimeException("Invalid virtual keycode in InputManager.getKeyCode()");
    }

    return keyCodeMap[vkey];
  }

  public final void endFrame(int timeMs)
  {
    synchronized (lock)
    {
      // The copy is taken before the aging loop below, so queries see this frame's bits before 0x4
      // is added or released keys are cleared.
      System.arraycopy(this.pressedKeys, 0, this.prevKeyStates, 0, 77);

      if (this.pointerState != null) {
        this.dragSnapshot = new DragTracker();

        // While the pointer is down, the tracker is updated with the position and time and copied
        // into a fresh snapshot. After release, one last update runs if its started flag is set;
        // that flag is then cleared, so the next endFrame drops both tracker and snapshot.
        if (this.pointerDown) {
          this.pointerState.update(this.pointerX, this.pointerY, timeMs);
          this.pointerState.copyTo(this.dragSnapshot);
        } else if (this.pointerState.started) {
          this.pointerState.update(this.pointerX, this.pointerY, timeMs);
          this.pointerState.started = false;
          this.pointerState.copyTo(this.dragSnapshot);
        } else {
          this.pointerState = null;
          this.dragSnapshot = null;
        }
      }
      for (int i = 0; i < 77; i++) {
        // Released entries (3 and 7) are cleared. Any other nonzero entry gains the held bit, so 1
        // becomes 5.
        if ((this.pressedKeys[i] == 7) || (this.pressedKeys[i] == 3)) {
          this.pressedKeys[i] = 0;
        } else {
          if (this.pressedKeys[i] == 0) {
            continue;
          }
          this.pressedKeys[i] = (byte)(this.pressedKeys[i] | 0x4);
        }
      }
    }
  }

  public final int getSoftKeyFlags(int softKey, boolean landscape)
  {
    // Soft keys 21, 22 and 23 (positive1, negative, positive2) use slots 0/1, 2/3 and 4/5.
    int flags = this.softKeyFlags[((landscape ? 1 : 0) + (softKey - 21) * 2)];

    // A soft key with no placement line falls back to 32|8, the same bits that "bottom" and
    // "right" set in applySoftKeyPosition.
    if (flags == 0)
    {
      SharedInstance.getInstance();
      flags |= 32;
      flags |= 8;
    }
    return flags;
  }

  /**
   * The argument is not consulted, and the method returns true in every case.
   */
  public static boolean isSupported(AnimatedCanvas canvas)
  {
    SharedInstance.getInstance();
    SharedInstance.getInstance();

    return true;
  }

  /**
   * Height of the soft key labels' bar at the bottom of the screen: one line of the default font.
   */
  public static int getSoftKeyBarHeight()
  {
    return javax.microedition.lcdui.Font.getDefaultFont().getHeight();
  }

  public final DragTracker getDragSnapshot()
  {
    SharedInstance.getInstance();
    // Null when no pointer gesture is being tracked.
    if (this.dragSnapshot != null)
    {
      return this.dragSnapshot;
    }

    return null;
  }

  private void applySoftKeyPosition(int index, String position, boolean landscape)
  {
    // Two slots per soft key index, offset by orientation. For example, index 2 in landscape gives
    // slot 5.
    int flagIndex = index * 2 + (landscape ? 1 : 0);

    // Unknown position words leave the slot unchanged. Several lines for the same slot accumulate
    // their bits.
    if (position.equals("bottom"))
    {
      softKeyFlags[flagIndex] |= 32;
    }
    else if (position.equals("top"))
    {
      softKeyFlags[flagIndex] |= 16;
    }
    else if (position.equals("left"))
    {
      softKeyFlags[flagIndex] |= 4;
    }
    else if (position.equals("right"))
    {
      softKeyFlags[flagIndex] |= 8;
    }
    else if (position.equals("hcenter"))
    {
      softKeyFlags[flagIndex] |= 1;
    }
    else if (position.equals("vcenter"))
    {
      softKeyFlags[flagIndex] |= 2;
    }
  }
}
