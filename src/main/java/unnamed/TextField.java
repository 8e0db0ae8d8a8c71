/*
 * A one-line text entry box driven by keypad codes in the style of phone multi-tap. A number key
 * pressed repeatedly within the timeout cycles through its letters and digit in place, while a
 * different key or a pause starts a new character. Codes 24–49 insert a single letter, 17 and 75
 * delete, and 19 clears. The cursor field always names the last character, and lastText/changed
 * let the listener be told once per edit after a second of inactivity. Selection starts a 500 ms
 * tick that toggles focused, which paint uses to blink a caret at the end of the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextField extends UiComponent implements TickListener, SelectionListener, AnimationListener {
	private static byte spaceFlag = 1; // 是否可编辑其他字符除了0-9
	public static byte digitFlag = 2;  // 是否可输入数字0-9

	private byte modeFlags = 0;
	private TextFont font;
	private int lastKey;
	private int keyCode; // 当前按下的键，-1表示没有
	private int repeatCount;  // 点击了一次数字，重复的计数
	/**
	 * Five slots fit the longest cycle: p, q, r, s and 7, or w, x, y, z and 9.
	 */
	private char[] keyChars = new char[5]; // 周边按键，要输入的字符们
	private int charIndex;  // keyChars中可选字符的个数
	private int cursor; // 激活的编辑哪个key，cursor为0表示编辑第一个输入的key
	private long lastKeyTime; // 上次按键的时间
	/**
	 * Milliseconds that bound both the multi-tap window and the delay before the change listener
	 * is notified.
	 */
	private long timeout = 1000; 
	private StringBuffer text = new StringBuffer(); //要打印出来给用户看的一串数字
	private boolean focused = false;
	private ChangeListener listener;
	private int flags;
	private boolean changed = false;
	private String lastText; //上次保存的文本
	private int holdTime; // 按键已经按下的时间
	/**
	 * Set after a long press replaces the last character, so one hold replaces only once; it is
	 * cleared by the next consumed press of the current key.
	 */
	private boolean replacing;
	private boolean capsLock = false;

	public TextField(TextFont f, int fl, byte m, ChangeListener li) {
		// Clears bits 0x02, 0x20 and 0x40 and sets 0x10. The three-argument constructor passes 20,
		// which these steps leave at 20, with bit 1 unset.
		fl &= ~0x62;fl |= 0x10;
		reset();
		font = f;
		flags = fl;
		modeFlags = m;
		// Registers this object with the base class as its listener; as a SelectionListener its
		// onSelectionChanged starts and stops the caret blink.
		super.listener = this;
		listener = li;
	}

	public TextField(TextFont f, int fl, ChangeListener li) {
		this(f, 20, TextField.spaceFlag, li);
	}

	protected final void tick(int w) {
		bounds.width = w;
		// The extra 8 px gives the 4 px padding above and below the text that paint uses.
		bounds.height = (font.getLineHeight() + 8);
		if (0 != (flags & 1)) {
			bounds.x += (w - bounds.width) >> 1;
		}
	}

	public final String getText() {
		return text.toString();
	}

	public final boolean handleEvent(GameInputCanvas keyInputs, int elapsed) {
		boolean b;
		// The base class gets the event first; if it handles it, no editing happens.
		if (b = super.handleEvent(keyInputs, elapsed)) {
			return b;
		}
		SharedInstance.getInstance(); DragTracker pointer = null;
		if (null != pointer) {
			if (!selected && pointer.isTap() && handlePointer(pointer)) {
				setSelected(true);
			}
		}
		// Unselected fields ignore keys and leave them for other components.
		if (!selected) return false;
		if (! VirtualKeypad.isShown()) capsLock = false;
		if (pointer != null && handlePointer(pointer) && !capsLock && pointer.isTap()) {
			SharedInstance.getInstance();
		} else if (capsLock && pointer != null && !handlePointer(pointer) && pointer.isTap()) {
			SharedInstance.getInstance();
		}
		// Key 14 skips editing entirely and falls through to return true.
		if (!keyInputs.consumeKeyPress(14) && (pointer == null || !pointer.isTap() || !handlePointer(pointer))) {
			int pressedKey;
			// Only the first pressed code in this order is taken on each call, so one key is
			// handled per frame.
			if (keyInputs.consumeKeyPress(0)) {
				pressedKey = 0;
			} else if (keyInputs.consumeKeyPress(1)) {
				pressedKey = 1;
			} else if (keyInputs.consumeKeyPress(2)) {
				pressedKey = 2;
			} else if (keyInputs.consumeKeyPress(3)) {
				pressedKey = 3;
			} else if (keyInputs.consumeKeyPress(4)) {
				pressedKey = 4;
			} else if (keyInputs.consumeKeyPress(5)) {
				pressedKey = 5;
			} else if (keyInputs.consumeKeyPress(6)) {
				pressedKey = 6;
			} else if (keyInputs.consumeKeyPress(7)) {
				pressedKey = 7;
			} else if (keyInputs.consumeKeyPress(8)) {
				pressedKey = 8;
			} else if (keyInputs.consumeKeyPress(9)) {
				pressedKey = 9;
			} else if (keyInputs.consumeKeyPress(17)) {
				pressedKey = 17;
			} else if (keyInputs.consumeKeyPress(19)) {
				pressedKey = 19;
			} else if (keyInputs.consumeKeyPress(24)) {
				pressedKey = 24;
			} else if (keyInputs.consumeKeyPress(25)) {
				pressedKey = 25;
			} else if (keyInputs.consumeKeyPress(26)) {
				pressedKey = 26;
			} else if (keyInputs.consumeKeyPress(27)) {
				pressedKey = 27;
			} else if (keyInputs.consumeKeyPress(28)) {
				pressedKey = 28;
			} else if (keyInputs.consumeKeyPress(29)) {
				pressedKey = 29;
			} else if (keyInputs.consumeKeyPress(30)) {
				pressedKey = 30;
			} else if (keyInputs.consumeKeyPress(31)) {
				pressedKey = 31;
			} else if (keyInputs.consumeKeyPress(32)) {
				pressedKey = 32;
			} else if (keyInputs.consumeKeyPress(33)) {
				pressedKey = 33;
			} else if (keyInputs.consumeKeyPress(34)) {
				pressedKey = 34;
			} else if (keyInputs.consumeKeyPress(35)) {
				pressedKey = 35;
			} else if (keyInputs.consumeKeyPress(36)) {
				pressedKey = 36;
			} else if (keyInputs.consumeKeyPress(37)) {
				pressedKey = 37;
			} else if (keyInputs.consumeKeyPress(38)) {
				pressedKey = 38;
			} else if (keyInputs.consumeKeyPress(39)) {
				pressedKey = 39;
			} else if (keyInputs.consumeKeyPress(40)) {
				pressedKey = 40;
			} else if (keyInputs.consumeKeyPress(41)) {
				pressedKey = 41;
			} else if (keyInputs.consumeKeyPress(42)) {
				pressedKey = 42;
			} else if (keyInputs.consumeKeyPress(43)) {
				pressedKey = 43;
			} else if (keyInputs.consumeKeyPress(44)) {
				pressedKey = 44;
			} else if (keyInputs.consumeKeyPress(45)) {
				pressedKey = 45;
			} else if (keyInputs.consumeKeyPress(46)) {
				pressedKey = 46;
			} else if (keyInputs.consumeKeyPress(47)) {
				pressedKey = 47;
			} else if (keyInputs.consumeKeyPress(48)) {
				pressedKey = 48;
			} else if (keyInputs.consumeKeyPress(49)) {
				pressedKey = 49;
			}else if ( keyInputs.consumeKeyPress(75)) {
				pressedKey = 75;
			}else if(keyInputs.consumeKeyPress(50)){
				pressedKey = 50;
			} else {
				pressedKey = -1;
			}
			this.keyCode = pressedKey;
			// Sets the clock on the first event after a reset so the timeout test below starts
			// from now rather than from zero.
			if (0L == lastKeyTime) {
				lastKeyTime = System.currentTimeMillis();
			}
			// Once a second passes after an edit, the listener is notified if the text differs
			// from the snapshot taken just before that edit. changed stops repeats until the next
			// saveText. Example: typing 'a' into an empty field snapshots "", and a second later
			// "a" differs, so onChanged fires once.
			if (System.currentTimeMillis() - lastKeyTime > timeout && !changed && lastText != null && !lastText.equals(text.toString())) {
				if (null != listener) {
					listener.onChanged(this);
				}
				changed = true;
			}
			if (-1 != this.keyCode) {
				boolean pressed;
				if ((pressed = keyInputs.consumeKeyPress(this.keyCode)) && replacing) {
					replacing = false;
				}
				if (pressed && !keyInputs.isKeyReleased(this.keyCode)) {
					holdTime = 0;
				}
			} else {
				// 当前没有点击数字，就去看看有没有相关的长按效果
				int heldKey;
				if (keyInputs.isKeyDown(0)) {
					heldKey = 0;
				} else if (keyInputs.isKeyDown(1)) {
					heldKey = 1;
				} else if (keyInputs.isKeyDown(2)) {
					heldKey = 2;
				} else if (keyInputs.isKeyDown(3)) {
					heldKey = 3;
				} else if (keyInputs.isKeyDown(4)) {
					heldKey = 4;
				} else if (keyInputs.isKeyDown(5)) {
					heldKey = 5;
				} else if (keyInputs.isKeyDown(6)) {
					heldKey = 6;
				} else if (keyInputs.isKeyDown(7)) {
					heldKey = 7;
				} else if (keyInputs.isKeyDown(8)) {
					heldKey = 8;
				} else if (keyInputs.isKeyDown(9)) {
					heldKey = 9;
				} else if (keyInputs.isKeyDown(17)) {
					heldKey = 17;
				} else if (keyInputs.isKeyDown(19)) {
					heldKey = 19;
				} else if (keyInputs.isKeyDown(24)) {
					heldKey = 24;
				} else if (keyInputs.isKeyDown(25)) {
					heldKey = 25;
				} else if (keyInputs.isKeyDown(26)) {
					heldKey = 26;
				} else if (keyInputs.isKeyDown(27)) {
					heldKey = 27;
				} else if (keyInputs.isKeyDown(28)) {
					heldKey = 28;
				} else if (keyInputs.isKeyDown(29)) {
					heldKey = 29;
				} else if (keyInputs.isKeyDown(30)) {
					heldKey = 30;
				} else if (keyInputs.isKeyDown(31)) {
					heldKey = 31;
				} else if (keyInputs.isKeyDown(32)) {
					heldKey = 32;
				} else if (keyInputs.isKeyDown(33)) {
					heldKey = 33;
				} else if (keyInputs.isKeyDown(34)) {
					heldKey = 34;
				} else if (keyInputs.isKeyDown(35)) {
					heldKey = 35;
				} else if (keyInputs.isKeyDown(36)) {
					heldKey = 36;
				} else if (keyInputs.isKeyDown(37)) {
					heldKey = 37;
				} else if (keyInputs.isKeyDown(38)) {
					heldKey = 38;
				} else if (keyInputs.isKeyDown(39)) {
					heldKey = 39;
				} else if (keyInputs.isKeyDown(40)) {
					heldKey = 40;
				} else if (keyInputs.isKeyDown(41)) {
					heldKey = 41;
				} else if (keyInputs.isKeyDown(42)) {
					heldKey = 42;
				} else if (keyInputs.isKeyDown(43)) {
					heldKey = 43;
				} else if (keyInputs.isKeyDown(44)) {
					heldKey = 44;
				} else if (keyInputs.isKeyDown(45)) {
					heldKey = 45;
				} else if (keyInputs.isKeyDown(46)) {
					heldKey = 46;
				} else if (keyInputs.isKeyDown(47)) {
					heldKey = 47;
				} else if (keyInputs.isKeyDown(48)) {
					heldKey = 48;
				} else if (keyInputs.isKeyDown(49)) {
					heldKey = 49;
				}else if ( keyInputs.consumeKeyPress(75)) {
					heldKey = 75;
				}else if(keyInputs.consumeKeyPress(50)){
					heldKey = 50;
				}else{
					heldKey = -1;
				}
				if (heldKey != -1) {
					SharedInstance.getInstance();
					// elapsed is added on each call. Holding past 1000 triggers one replacement until
					// replacing is cleared.
					holdTime += elapsed;
					final int length2;
					// 点击连接高于1秒，就进入替换状态
					if (holdTime > 1000 && (length2 = text.length()) > 0 && !replacing) {
						if (heldKey != 17) {
							text.deleteCharAt(length2 - 1); // 删除最后一个
							text.append(heldKey); 
						}
						replacing = true;
					}
				}
			}
			// 没有按键
			if ( -1 == this.keyCode) {
				// No key this frame: any hold handling above is done and the event is reported
				// unhandled.
				return false;
			}
			// -1 != this.keyCode，也就是用户点击了一次按键
			if (19 == this.keyCode) {
				// Snapshots the text before clearing it so the change check can later report the
				// cleared field.
				saveText();
				reset();
			} else if (75 == this.keyCode || 17 == this.keyCode) {
				// cursor normally indexes the last character, so this removes it. For example
				// "abc" with cursor 2 becomes "ab" with cursor 1. repeatCount is reset so the next
				// press starts a fresh cycle.
				if (cursor < text.length()) {
					saveText();
					text.deleteCharAt(cursor);
				}
				repeatCount = 0;
				//如果缓冲区不为空,就将光标前移
				if (cursor > 0) {
					--cursor;
				}
			}else {
				// 这里和上一次的点击比较，如果不一样，就重置，然后输入
				if (this.keyCode != lastKey){
					repeatCount = 0;
					// 先看看他点击的哪个键
					pressedKey = this.keyCode;
					charIndex = 0;
					// 再看看需要用对应周边的说那些字符
					if(pressedKey == 50){
						SharedInstance.getInstance();
					}
					// Each number key lists its letters when spaceFlag is set, then its digit when
					// digitFlag is set. For key 2 with both flags this gives a, b, c, 2 and
					// charIndex 4; with digits only it gives 2 alone.
					if (0 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = ' '; charIndex++;  }
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '0'; ++charIndex;}
					} else if (1 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = ' '; charIndex++;  }
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '1'; ++charIndex;}
					} else if (2 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 'a'; 
						keyChars[++charIndex] = 'b';
						keyChars[++charIndex] = 'c'; ++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '2'; ++charIndex;}
					} else if (3 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 'd'; 
						keyChars[++charIndex] = 'e';
						keyChars[++charIndex] = 'f'; ++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '3'; ++charIndex;}
					} else if (4 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 'g'; 
						keyChars[++charIndex] = 'h';
						keyChars[++charIndex] = 'i'; ++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '4'; ++charIndex;}
					} else if (5 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 'j'; 
						keyChars[++charIndex] = 'k';
						keyChars[++charIndex] = 'l'; ++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '5'; ++charIndex;}
					} else if (6 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 'm'; 
						keyChars[++charIndex] = 'n';
						keyChars[++charIndex] = 'o'; ++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '6'; ++charIndex;}
					} else if (7 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 'p'; 
						keyChars[++charIndex] = 'q';
						keyChars[++charIndex] = 'r'; 
						keyChars[++charIndex] = 's';++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '7'; ++charIndex;}
					} else if (8 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 't';
						keyChars[++charIndex] = 'u';
						keyChars[++charIndex] = 'v'; ++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '8'; ++charIndex;}
					} else if (9 == pressedKey) {
						if (0 != (modeFlags & spaceFlag)) {SharedInstance.getInstance();
						keyChars[charIndex] = 'w'; 
						keyChars[++charIndex] = 'x';
						keyChars[++charIndex] = 'y'; 
						keyChars[++charIndex] = 'z';++charIndex;}
						if (0 == (modeFlags & digitFlag)) {SharedInstance.getInstance();} 
						else {keyChars[charIndex] = '9'; ++charIndex;}
					} else if (pressedKey >= 24 && pressedKey <=49 && 0 != (modeFlags & spaceFlag)){
						char ch;
						switch (pressedKey) {
						case 24:ch = 'a';break;
						case 25:ch = 'b';break;
						case 26:ch = 'c';break;
						case 27:ch = 'd';break;
						case 28:ch = 'e';break;
						case 29:ch = 'f';break;
						case 30:ch = 'g';break;
						case 31:ch = 'h';break;
						case 32:ch = 'i';break;
						case 33:ch = 'j';break;
						case 34:ch = 'k';break;
						case 35:ch = 'l';break;
						case 36:ch = 'm';break;
						case 37:ch = 'n';break;
						case 38:ch = 'o';break;
						case 39:ch = 'p';break;
						case 40:ch = 'q';break;
						case 41:ch = 'r';break;
						case 42:ch = 's';break;
						case 43:ch = 't';break;
						case 44:ch = 'u';break;
						case 45:ch = 'v';break;
						case 46:ch = 'w';break;
						case 47:ch = 'x';break;
						case 48:ch = 'y';break;
						case 49:ch = 'z';break;
						case 50:ch = ' ';break;
						case 51:ch = '!';break;
						case 52:ch = '\"';break;
						case 54:ch = '$';break;
						case 55:ch = '%';break;
						case 56:ch = '&';break;
						case 57:ch = '\'';break;
						case 58:ch = '(';break;
						case 59:ch = ')';break;
						case 60:ch = '*';break;
						case 61:ch = '+';break;
						case 62:ch = ',';break;
						case 63:ch = '-';break;
						case 64:ch = '.';break;
						case 65:ch = '/';break;
						case 66:ch = ':';break;
						case 67:ch = ';';break;
						case 68:ch = '<';break;
						case 69:ch = '=';break;
						case 70:ch = '>';break;
						case 71:ch = '?';break;
						case 72:ch = '@';break;
						case 73:ch = '_';break;
						case 74:ch = '|';break;
						default:
							if (pressedKey >= 0 && pressedKey <= 9) {
								ch = Integer.toString(pressedKey).charAt(0);
								break;
							}
							throw new IllegalArgumentException("No such virtual key");
						}
						keyChars[0] = ch;
						charIndex = 1;
					}
				}
				// 超时、换了按键或只能输入数字时，开始输入新的字符
				if (System.currentTimeMillis() - lastKeyTime > timeout || this.keyCode != lastKey
						|| (0 != (modeFlags & digitFlag) && 0 == (modeFlags & spaceFlag))) {
					repeatCount = 0;
					//文本放不下新字符就不输入，否则光标后移
					if (0 != text.length()) {
						String substring = text.toString();
						if (charIndex > 0) 
							substring=text.toString()+'w';
						if (font.stringWidth(substring) + 4 > bounds.width) {
							return false;
						}
						if (charIndex > 0) {
							// The cursor moves onto the slot the new character will take. An empty
							// field keeps cursor 0, because its first character lands there.
							++cursor;
						}
					}
				} else {
					SharedInstance.getInstance();
				}
				if (charIndex > 0) {
					// Cycles by repeatCount. Example: pressing 2 three times on empty text appends
					// 'a', then overwrites it with 'b' and 'c', because cursor 0 equals length-1
					// once the text has one character. Pressing 3 next moves the cursor to 1 and
					// appends 'd'.
					char ch2 = keyChars[repeatCount % charIndex];
					if (cursor == text.length() - 1) {
						saveText();
						text.setCharAt(cursor, ch2);
					} else {
						saveText();
						text.append(ch2);
					} 
					++repeatCount;
				}
				// Records the time and key so the next press can tell a repeat from a new
				// character.
				lastKeyTime = System.currentTimeMillis();
				lastKey = this.keyCode;
			}
			invalidate();
			return true;
		}
		return true;
	}

	private synchronized boolean isFocused() {
		return focused;
	}

	private void saveText() {
		lastText = text.toString();
		changed = false;
	}

	public final void paint(Graphics graphics) {
		final String string = text.toString();
		int n = bounds.x + 4;
		int n2 = bounds.y + 4;
		final int n3 = 4 + font.stringWidth(string);
		final int fhint = 0xBBEEFF, ehint = 0xEBFAFF;
		// Paints the box a pixel smaller than the bounds so the border drawn next stays inside
		// them.
		WidgetRenderer.fillGradient(graphics, bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, fhint, ehint, true);
		graphics.setColor(0x55BADB);
		graphics.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		font.drawString(graphics, string, n, n2, 20);
		// 自定义的输入框输入光标
		if (isFocused()) {
			// The caret sits at the end of the text, bounds.x + 4 + text width, and appears only
			// on the ticks when focused is true.
			final int n10 = n + n3 - 4;
				final int color = graphics.getColor();
				graphics.setColor(0, 0, 0);
				graphics.drawLine(n10, bounds.y, n10, bounds.y + bounds.height);
				graphics.setColor(color);
		}
		// Puts back the caller's clip so later components are not cut to this box.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * keyCode and lastKey become -1 so the next key counts as new. lastKeyTime becomes 0 so
	 * handleEvent restarts its clock.
	 */
	private void reset() {
		if (text.length() > 0) {
			text.delete(0, text.length());
		}
		cursor = 0;
		keyCode = -1;
		lastKey = -1;
		charIndex = 0;
		repeatCount = 0;
		lastKeyTime = 0L;
	}

	public final void setSize(int w, int h) {
		super.setSize(w, h);
		tick(w);
	}

	public final void setText(final String s) {
		reset();
		if (s != null && s.length() > 0) {
			// Pointing the cursor at the last character means the next key press moves past it and
			// appends. This does not snapshot the text or notify the listener.
			cursor = s.length() - 1;
			text.append(s);
		}
	}

	protected final boolean isInteractive() {
		return true;
	}

	public final void onTick() {
		// Called every 500 ms while selected, so the caret blinks on and off once a second.
		setFocused(!isFocused());
		invalidate();
	}

	private synchronized void setFocused(boolean b) {
		focused = b;
	}

	public final void onSelectionChanged(UiComponent de, boolean visible) {
		// Selection events for other components are ignored.
		if (de != this) {
			return;
		}
		if (visible) {
			TickScheduler.schedule(this, 500L);
		} else {
			if (capsLock) {
				SharedInstance.getInstance();
			}
			TickScheduler.remove(this);
			// Clears the flag so no caret is left drawn once the field loses selection.
			setFocused(false);
		}
	}

	protected final void onRemoved(UiComponent de) {
		SharedInstance.getInstance();
		// Cancels the blink tick before the base class handles removal.
		TickScheduler.remove(this);
		super.onRemoved(de);
	}
}
