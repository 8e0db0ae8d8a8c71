package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Handles key and pointer input from the user.
 *
 * Device key codes are mapped to virtual key codes, as listed in /keycodes.txt.
 */
public class InputManager extends GameCanvas {
	/**
	 * Stores the key states as bitfields: 1 pressed, 2 released or used,
	 * 4 already seen in an earlier update.
	 */
	private byte[] pressedState;

	/** Stores key-code mappings from virtual key to the native device. */
	private int[] keyCodes;

	/**
	 * Soft key anchor flags, two entries (portrait, landscape) per soft key.
	 */
	public int[] keyFlags;

	/**
	 * Copy of pressedState taken at the last update.
	 */
	private byte[] prevState;

	/**
	 * Set to the starting position of our pointer info.
	 */
	private DragTracker dragStart;

	/**
	 * Set to the position of our pointer drag during each render. This
	 * allows safe processing of the drag from events.
	 */
	private DragTracker currentTrack;

	/** Current x position of pointer. */
	private int pointerX = 0;
	/** Current y position of pointer. */
	private int pointerY = 0;
	/** Set to true if the user is currently touching the screen. */
	private boolean pointerDown;

	/**
	 * Lock guarding the key state.
	 */
	private Object syncLock;

	/**
	 * Constructs an InputManager.
	 */
	public InputManager() {
		super(false /* don't suppress key events */);

		/* Dynamically allocate the structures needed for key handling. */
		pressedState = new byte[77];
		// There are 77 virtual key slots. A virtual code of 77 or more in keycodes.txt throws
		// ArrayIndexOutOfBounds here.
		keyCodes = new int[77];
		keyFlags = new int[6];

		prevState = new byte[77];
		syncLock = new Object();

		/*
		 Initialize the key-code mapping table. We load it from the keycode
		 text file.

		 Special case: Keys with the special "sk_" prefix are being used to
		 indicate AnchorPoint use. We handle them differently, and _don't_
		 add them to the list of keycodes to pull keypresses from.
		 */
		String[] codeList = ResourceReader.readLinesFrom("/keycodes.txt");
		for (int i = 0; codeList != null && i < codeList.length; ++i) {
			codeList[i] = codeList[i].trim();

			/*
			 The sk_ prefix indicates that the code is being
			 used to specify soft key anchor points.
			 */
			if (codeList[i].startsWith("sk_")) {
				String temp0 = ResourceReader.valueAfterColon(codeList[i]);
				String temp1 = ResourceReader.keyBeforeColon(codeList[i]);
				// Landscape variants are told apart by the key name ending in "_landscape". The
				// prefix checks below also match these longer names.
				boolean isLandscape = temp1.endsWith("_landscape");

				if (codeList[i].startsWith("sk_positive1")) {
					parseAnchor(0, temp0, isLandscape);
				} else if (codeList[i].startsWith("sk_positive2")) {
					parseAnchor(2, temp0, isLandscape);
				} else if (codeList[i].startsWith("sk_negative")) {
					parseAnchor(1, temp0, isLandscape);
				}
			} else {
				/* It's a regular old key-code mapping. */
				int virtualCode = Integer.parseInt(ResourceReader.keyBeforeColon(codeList[i]));
				// A line that is not an "sk_" entry must be "int:int"; otherwise parseInt throws
				// and the constructor fails.
				int nativeCode = Integer.parseInt(ResourceReader.valueAfterColon(codeList[i]));

				/*
				 Add it to our key code list. Note that we don't validate the
				 mapping, so it's possible there's overlap.
				 */
				keyCodes[virtualCode] = nativeCode;
			}
		}
	}

	/**
	 * Parses a bit-flag anchor point specification into a usable value.
	 *
	 * @param vk The soft key index (0, 1 or 2) we're setting in %keyFlags.
	 *
	 * @param flagValue The string name of the bit flag value, as specified
	 *			in the keycodes.txt file (e.g. string "hcenter", "vcenter",
	 *			"left", "right").
	 *
	 * @param isLandscape True if the resultant value is being used in
	 *			landscape mode; false otherwise (I.e. portrait).
	 */
	private void parseAnchor(final int vk, final String flagValue, final boolean isLandscape) {
		// Slot layout: soft key vk uses 2*vk for portrait and 2*vk+1 for landscape. For example,
		// sk_positive2 in landscape uses slot 5.
		int index = vk * 2 + (isLandscape ? 1 : 0);

		// Flags are ORed together, so several lines can build one anchor such as BOTTOM|HCENTER.
		// Unknown names are ignored.
		if (flagValue.equals("bottom")) {
			keyFlags[index] |= Graphics.BOTTOM;
		} else if (flagValue.equals("top")) {
			keyFlags[index] |= Graphics.TOP;
		} else if (flagValue.equals("left")) {
			keyFlags[index] |= Graphics.LEFT;
		} else if (flagValue.equals("right")) {
			keyFlags[index] |= Graphics.RIGHT;
		} else if (flagValue.equals("hcenter")) {
			keyFlags[index] |= Graphics.HCENTER;
		} else if (flagValue.equals("vcenter")) {
			keyFlags[index] |= Graphics.VCENTER;
		}
	}

	public final boolean isKeyJustPressed(final int vk) {
		/*
		 Special case: bit 27 indicates that the caller wants us to use the
		 live pressedState instead of the copy from the last update. The key
		 is then marked as used.
		 */
		boolean forceUntransitioned = ((vk & 0x08000000) != 0);
		// Clears bit 27 to get the plain virtual key, for example 0x08000005 gives 5.
		int _vk = vk & 0xf7ffffff;
		byte[] keyStates = forceUntransitioned ? pressedState : prevState;

		/* Special case: a press seen in the last update counts as well. */
		if (forceUntransitioned) {
			// The recursive call uses the snapshot taken at the last update, so a press seen there
			// returns true without marking the live key as used.
			if (isKeyJustPressed(_vk)) {
				return true;
			}
		}

		boolean isJustPressed = ((keyStates[_vk] & 1) != 0)
							&& ((keyStates[_vk] & 4) == 0);

		if (forceUntransitioned && isJustPressed) {
			/* Untransitioned: Note that we've used up this event. */
			pressedState[_vk] = (byte) (pressedState[_vk] | 2);
		}

		return isJustPressed;
	}

	public final boolean isKeyHeld(final int vk) {
		/* A key that is pressed, released and already seen is not held. */
		boolean isHeld = (prevState[vk] != 7)
				&& (((prevState[vk] & 4) != 0)
					|| ((prevState[vk] & 1) != 0));

		return isHeld;
	}

	public final boolean isKeyTapped(final int vk) {
		// True in the frame after a release, because update() clears the key only after copying it
		// to prevState.
		boolean isTapped = ((prevState[vk] & 2) != 0);
		return isTapped;
	}

	public void keyPressed(final int code) {
		System.currentTimeMillis();
		AppMidlet.setDebugMode(false);

		setKeyState(code, 1);
	}

	public void keyReleased(final int code) {
		AppMidlet.setDebugMode(false);

		setKeyState(code, 2);
	}

	protected void pointerPressed(final int x, final int y) {
		SharedInstance.getInstance();
		AppMidlet.setDebugMode(true);

		pointerX = x;
		pointerY = y;
		pointerDown = true;
		dragStart = new DragTracker(pointerX, pointerY);
	}

	protected void pointerDragged(final int x, final int y) {
		SharedInstance.getInstance();
		AppMidlet.setDebugMode(true);

		pointerX = x;
		pointerY = y;
	}

	protected void pointerReleased(final int x, final int y) {
		SharedInstance.getInstance();
		AppMidlet.setDebugMode(true);

		pointerX = x;
		pointerY = y;
		pointerDown = false;
	}

	/**
	 * Update pressedState based on the incoming input from the key handler.
	 *
	 * @param code The device-specific keycode value.
	 *
	 * @param mask Must be 1 (pressed) or 2 (released).
	 */
	private void setKeyState(final int code, final int mask) {
		/*
		 Okay, we might have multiple things mapping to this one keycode. That's
		 generally a sign of bad input mapping, but it _is_ possible. So,
		 shuffle through everything and figure out all possible mappings for
		 this one keycode.

		 We use a vector here to speed up adding, since we'd have to
		 dynamically reallocate an array for each element added.
		 */
		Vector keyEvents = new Vector();
		for (int i = 0; i < keyCodes.length; ++i) {
			if (keyCodes[i] == code) {
				/* Bummer, need to request memory for a temporary Integer. */
				keyEvents.addElement(new Integer(i));
			}
		}

		/* Throw _something_ in there so we just iterate through the for loop once. */
		if (keyEvents.size() == 0) {
			keyEvents.addElement(new Integer(-1));
		}

		/* Step through the mappings and store the new events. */
		for (int m = 0; m < keyEvents.size(); ++m) {
			int vk = ((Integer) keyEvents.elementAt(m)).intValue();

			synchronized (syncLock) {
				if (vk != -1) {
					if (mask == 1) {
						// A press overwrites the whole state with 1, dropping older released or
						// seen bits. A release is ignored unless the key was pressed.
						pressedState[vk] = (byte) mask;
					} else if (pressedState[vk] != 0) {
						pressedState[vk] = (byte) (pressedState[vk] | mask);
					}
				}
			}
		}
	}

	public final void markHeldKeys() {
		/* Mark every active key as used. */
		for (int i = 0; i < pressedState.length; ++i) {
			if (pressedState[i] != 0) {
				pressedState[i] |= 2;
			}
		}
	}

	public final int getKeyCode(final int vk) {
		if (vk >= 0 && vk <= keyCodes.length - 1) {
			return keyCodes[vk];
		}

		throw new RuntimeException("Invalid virtual keycode in InputManager.getKeyCode()");
	}

	/**
	 * Called once per rendered frame to copy the key state and update the
	 * pointer track.
	 */
	public final void update(final int deltaTime) {
		synchronized (syncLock) {
			/*
			 Copy the current key-state into the previous key-state. It's essential
			 that we do this first thing, before we update the currentTrack and
			 recompute status.
			 */
			System.arraycopy(pressedState, 0, prevState, 0, 77);

			/*
			 Update currentTrack. If they're dragging, figure out the new
			 displacement; otherwise, just indicate the touch position.
			 */
			if (dragStart != null) {
				currentTrack = new DragTracker();

				if (pointerDown) {
					dragStart.update(pointerX, pointerY, deltaTime);
					dragStart.copyTo(currentTrack);
				} else {
					// After release the track is reported for one more frame with finish()
					// applied, then dropped at the next update.
					if (dragStart.started) {
						/*
						 The pointer was released: report the track once more,
						 then drop it at the next update.
						 */
						dragStart.update(pointerX, pointerY, deltaTime);
						dragStart.started = false;
						dragStart.copyTo(currentTrack);
					} else {
						dragStart = null;
						currentTrack = null;
					}
				}
			}

			/*
			 Clear keys that were released; mark the others as seen.
			 */
			for (int i = 0; i < pressedState.length; ++i) {
				// 3 (pressed and released) and 7 (also seen) end the key's cycle; every other
				// active key gains the seen bit 4.
				if (pressedState[i] == 7 || pressedState[i] == 3) {
					pressedState[i] = 0;
				} else if (pressedState[i] != 0) {
					pressedState[i] = (byte) (pressedState[i] | 4);
				}
			}
		}
	}

	public static boolean flushInput(final LogoAnimationCanvas win) {
		SharedInstance.getInstance();
		SharedInstance.getInstance();
		return true;
	}

	/** Returns the current pointer track, or null if there is none. */
	public final DragTracker getCurrentTrack() {
		SharedInstance.getInstance();
		return (currentTrack != null) ? currentTrack : null;
	}
}
