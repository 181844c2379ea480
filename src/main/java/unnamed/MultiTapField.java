/*
 * A focusable canvas item for phone-keypad text entry, writing into a TextInput buffer and
 * accepting only characters from a set built from the mode bit flags. onKeyPressed turns key codes
 * into inserts, deletes and cursor moves: repeated presses of one key cycle a pending character,
 * and a different key, or the one-second timer task, ends the cycle; charCommitted, tapIndex and
 * lastKey carry that state between presses, repeats and the timer thread. paint draws the text
 * through getVisibleText, adjustScroll and paintCursor. The insert-symbol command opens a platform
 * TextBox whose OK result replaces the text. With a Searchable source attached,
 * updateSearchResults starts a search on the current text and run() puts one TextItem per result
 * below the field on the owning screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MultiTapField extends CanvasItem implements EventListener, Runnable, CommandListener {
	/**
	 * Monospace face with the default font's style and size; the constructor makes it the item
	 * font, so cursor offsets come from character widths.
	 */
	protected static final Font inputFont = Font.getFont(Font.FACE_MONOSPACE, CanvasItem.defaultFont.getStyle(), CanvasItem.defaultFont.getSize());
	/**
	 * Bit flags for buildAllowedChars; getTextBoxConstraints and onKeyPressed also compare it to
	 * exact values such as 1, 32 and 1567.
	 */
	private int mode = 0;
	private char[] allowedChars = null;
	/**
	 * False while the last multi-tapped character is still pending and can be replaced by another
	 * press of the same key; volatile because the timer thread also reaches this field.
	 */
	protected volatile boolean charCommitted = true;
	/**
	 * Row position where the next press of the same key starts looking for an allowed character.
	 */
	private volatile int tapIndex = 0;
	/**
	 * Key code of the previous press, compared on the next press to decide whether the pending
	 * character is committed.
	 */
	private int lastKey = 0;
	/**
	 * Drawn in gray when the field is empty and unfocused.
	 */
	public String hint;
	// Characters cycled through by repeated presses of the key at the same position in keyCodes
	private static char[][] multiTapTable = {
		{'0', '+'}, 
		{'1', '.', '-', '\'', '+', '!', '\"', '*', '#', '$', '%', '(', ')', '@', '&', '_', '~', '`', '^', '=', '\\', '|', ',', '/', '?', '<', '>', ':', ';', '[', ']'}, 
		{'A', 'B', 'C', 'a', 'b', 'c', '2', 'А', 'Б', 'В', 'Г', 'а', 'б', 'в', 'г'}, 
		{'D', 'E', 'F', 'd', 'e', 'f', '3', 'Д', 'Е', 'Ж', 'З', 'д', 'е', 'ж', 'з'}, 
		{'G', 'H', 'I', 'g', 'h', 'i', '4', 'И', 'Й', 'К', 'Л', 'и', 'й', 'к', 'л'}, 
		{'J', 'K', 'L', 'j', 'k', 'l', '5', 'М', 'Н', 'О', 'П', 'м', 'н', 'о', 'п'}, 
		{'M', 'N', 'O', 'm', 'n', 'o', '6', 'Р', 'С', 'Т', 'У', 'р', 'с', 'т', 'у'}, 
		{'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's', '7', 'Ф', 'Х', 'Ц', 'Ч', 'ф', 'х', 'ц', 'ч'}, 
		{'T', 'U', 'V', 't', 'u', 'v', '8', 'Ш', 'Щ', 'Ъ', 'Ы', 'ш', 'щ', 'ъ', 'ы'}, 
		{'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z', '9', 'Ь', 'Э', 'Ю', 'Я', 'ь', 'э', 'ю', 'я'}, 
		{' '}
	};
	/**
	 * A key's position here is the multiTapTable row it cycles; positions 0 to 9 match the digit
	 * keys, so index equals digit, and position 10 (pound) gives a space.
	 */
	private static int[] keyCodes = 
	{
		Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_POUND
	};
	protected boolean inputEnabled = true;
	private Timer multiTapTimer = null;
	public static final Command insertSymbolCommand = new Command("Вставить символ", Command.ITEM, 50);
	private static Command enterNumberCommand = new Command("Ввести номер", Command.ITEM, 50);
	public static final Command enterSumCommand = new Command("Ввести сумму", Command.ITEM, 50);
	public static final Command cancelCommand = new Command("Отмена", Command.CANCEL, 502);
	public static final Command okCommand = new Command("OK", Command.OK, 503);
	protected TextInput buffer;
	private int capacity = 0;
	/**
	 * Cursor position from the buffer, set only when getVisibleText computes layout metrics.
	 */
	protected int charCount;
	/**
	 * Pixel x of the cursor inside the item, scroll offset included.
	 */
	protected int caretX;
	protected int textLength;
	/**
	 * '\0' means the text is shown as typed; any other value is drawn once per character instead.
	 */
	public char maskChar = '\0';
	protected int scrollOffset = 0;
	/**
	 * Set by each press and cleared by the first non-cursor repeat, so holding a digit key gives
	 * its digit only once.
	 */
	private boolean keyPending = false;
	private Searchable searchSource;
	private SearchTextListener searchRefresher;
	/**
	 * Items this field has put on the screen for the current search; the next update removes them.
	 */
	Vector searchResults;
	private TextItem searchItem;

	/**
	 * Counts the set's size in a first pass and fills the array in a second. Flag 0x40 adds a full
	 * symbol set and then 0x8 and 0x10 are ignored. Example: mode 17 (0x1 | 0x10) gives ten digits
	 * plus space, eleven chars.
	 */
	protected final void buildAllowedChars(int mode) {
		this.mode = mode;
		int size = 0;
		if ((mode & 0x1) > 0) {
			size += "0123456789".length();
		}
		if ((mode & 0x2) > 0) {
			size += "abcdefghijklmnopqrstuvwxyz".length();
		}
		if ((mode & 0x4) > 0) {
			size += "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
		}
		if ((mode & 0x400) > 0) {
			size += "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".length();
		}
		if ((mode & 0x200) > 0) {
			size += "абвгдежзийклмнопрстуфхцчшщъыьэюя".length();
		}
		if ((mode & 0x40) > 0) {
			size += " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length();
		} else {
			if ((mode & 0x8) > 0) {
				size += "~_.@".length();
			}
			if ((mode & 0x10) > 0) {
				size += " ".length();
			}
		}
		// The fill below must add exactly the counted number of chars, so any flag or string
		// changed in one pass must be changed in the other.
		allowedChars = new char[size];
		int pos = 0;
		if ((mode & 0x1) > 0) {
			for (int j = 0; j < "0123456789".length(); ++j) {
				allowedChars[pos++] = "0123456789".charAt(j);
			}
		}
		if ((mode & 0x2) > 0) {
			for (int j = 0; j < "abcdefghijklmnopqrstuvwxyz".length(); ++j) {
				allowedChars[pos++] = "abcdefghijklmnopqrstuvwxyz".charAt(j);
			}
		}
		if ((mode & 0x4) > 0) {
			for (int j = 0; j < "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); ++j) {
				allowedChars[pos++] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(j);
			}
		}
		if ((mode & 0x200) > 0) {
			for (int j = 0; j < "абвгдежзийклмнопрстуфхцчшщъыьэюя".length(); ++j) {
				allowedChars[pos++] = "абвгдежзийклмнопрстуфхцчшщъыьэюя".charAt(j);
			}
		}
		if ((mode & 0x400) > 0) {
			for (int j = 0; j < "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".length(); ++j) {
				allowedChars[pos++] = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".charAt(j);
			}
		}
		if ((mode & 0x40) > 0) {
			for (int j = 0; j < " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length(); ++j) {
				allowedChars[pos++] = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".charAt(j);
			}
		} else {
			if ((mode & 0x8) > 0) {
				for (int j = 0; j < "~_.@".length(); ++j) {
					allowedChars[pos++] = "~_.@".charAt(j);
				}
			}
			if ((mode & 0x10) > 0) {
				for (int j = 0; j < " ".length(); ++j) {
					allowedChars[pos++] = " ".charAt(j);
				}
			}
		}
	}

	private boolean isAllowed(char c) {
		int len = allowedChars.length;
		for (int i = 0; i < len; ++i) {
			if (allowedChars[i] != c) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the multiTapTable row for a key code, or -1.
	 */
	private static int indexOfKeyCode(int keyCode) {
		int len = keyCodes.length;
		for (int i = 0; i < len; ++i) {
			if (keyCodes[i] != keyCode) {
				continue;
			}
			return i;
		}
		return -1;
	}

	protected final void resetMultiTap() {
		this.charCommitted = true;
		this.tapIndex = 0;
	}

	/**
	 * Timer.cancel discards the scheduled timeout task, so a pending character is not committed by
	 * a timer from an earlier press.
	 */
	protected final synchronized void cancelTimer() {
		if (this.multiTapTimer != null) {
			this.multiTapTimer.cancel();
			this.multiTapTimer = null;
		}
	}

	/**
	 * Default is mode 65535 (every flag, so the widest character set) with capacity 125; the
	 * text-only constructor uses capacity 255.
	 */
	public MultiTapField() {
		this(65535);
	}

	public MultiTapField(int mode) {
		this(125, mode);
	}

	public MultiTapField(int capacity, int mode) {
		this(null, capacity, mode, (byte) 0);
	}

	public MultiTapField(String text) {
		this(text, 255, 65535, (byte) 0);
	}

	private MultiTapField(String text, int capacity, int mode, byte b) {
		this(text, capacity, mode);
	}

	/**
	 * The buffer must exist before setText writes into it; createBuffer is overridable so
	 * subclasses can supply another TextInput.
	 */
	private MultiTapField(String text, int capacity, int mode) {
		this.capacity = capacity;
		this.createBuffer();
		this.itemFont = MultiTapField.inputFont;
		this.inputEnabled = true;
		this.focusable = true;
		this.mode = mode;
		this.setText(text);
		this.initCommands();
		this.buildAllowedChars(mode);
	}

	/**
	 * Registering itself as listener routes its own command events to onEvent.
	 */
	protected void initCommands() {
		this.addCommand(MultiTapField.insertSymbolCommand);
		this.addListener(this);
	}

	protected void createBuffer() {
		this.buffer = new TextBuffer(this.capacity);
	}

	public final String getText() {
		return this.buffer.getText();
	}

	/**
	 * Keeps the superclass text and the edit buffer in step; the TextBox dialog uses both.
	 */
	public void setText(String text) {
		super.setText(text);
		this.buffer.setText(text);
	}

	protected final TextInput getBuffer() {
		return this.buffer;
	}

	/**
	 * Moves the view by a third of the width when the cursor goes off the left edge or past the
	 * right one. Example: width 120, caretX -5 lowers scrollOffset by 40, floored at 0. The new
	 * offset shows at the next caretX computation, since paint already holds this one.
	 */
	protected void adjustScroll(Font font, char[] text, int charCount, int caretX) {
		if (text != null) {
			int w = super.lastLayoutWidth;
			int d = super.lastLayoutWidth / 3;
			if (caretX < 0) {
				this.scrollOffset -= d;
				if (this.scrollOffset < 0) {
					this.scrollOffset = 0;
					return;
				}
			} else if (caretX > w - ((charCount == text.length) ? 0 : font.charWidth('W'))) {
				this.scrollOffset += d;
			}
		}
	}

	/**
	 * Length comes from buffer.getLength(). With a mask, the character still being cycled stays
	 * readable. With layoutMetrics, caretX becomes 4 - scrollOffset plus the width of charCount
	 * characters: three '*' of width 6, no scroll, give 22.
	 */
	protected final char[] getVisibleText(boolean layoutMetrics) {
		this.textLength = this.buffer.getLength();
		char[] text;
		if (this.maskChar != '\0') {
			text = new char[this.textLength];
			for (int i = 0; i < this.textLength; ++i) {
				text[i] = this.maskChar;
			}
			// A pending character is taken to be the last one in the buffer.
			if (!this.charCommitted) {
				text[this.textLength - 1] = this.buffer.getChars()[this.textLength - 1];
			}
		} else {
			// The array may be longer than the text; callers use textLength.
			text = this.buffer.getChars();
		}
		if (layoutMetrics) {
			this.charCount = this.buffer.getCursor();
			int charCount = this.charCount;
			this.caretX = 4 - this.scrollOffset + ((this.maskChar == '\0') ? super.itemFont.charsWidth(text, 0, charCount) : (super.itemFont.charWidth(this.maskChar) * charCount));
		}
		return text;
	}

	/**
	 * Codes 48 to 57 and 35 cycle through their row; '*' (42) and -8 go to buffer.backspace(); other
	 * keys with a platform key name insert the character of their code. Returns whether the key
	 * was used.
	 */
	protected final boolean onKeyPressed(int keyCode) {
		boolean consumed = false;
		boolean reset = false;
		this.keyPending = true;
		// Any press stops the running timeout; a new one is scheduled below if the character stays
		// pending.
		this.cancelTimer();
		if (!this.charCommitted) {
			boolean changedKey;
			// A different key while a character is pending commits it and steps the cursor past it
			// before the new key is handled.
			if (keyCode != this.lastKey) {
				this.charCommitted = true;
				this.tapIndex = 0;
				changedKey = true;
			} else {
				changedKey = false;
			}
			if (changedKey) {
				this.buffer.moveRight();
			}
		}
		// The commit state before this key's own insert is passed to buffer.insert.
		final boolean committed = this.charCommitted;
		// Codes -3 and -4 move the cursor left and right in the buffer.
		if (keyCode == -3) {
			consumed = this.buffer.moveLeft();
		}
		if (keyCode == -4) {
			consumed = this.buffer.moveRight();
		}
		if (this.inputEnabled) {
			// Only the exact digits-only mode remaps letter keys.
			if (this.mode == 1) {
				// Map letter keys of a full keyboard to the digits printed on them
				final char c = StreamUtil.toUpperCase((char) keyCode);
				// Example: with keypadType 4, 'D' or 'А' becomes KEY_NUM5, which the multi-tap
				// branch below then turns into '5'.
				if (AppDisplay.keypadType == 4) {
					switch (c) {
					case 'Y':
					case 'Я': {
						keyCode = Canvas.KEY_NUM7;
						break;
					}
					case 'X':
					case 'С': {
						keyCode = Canvas.KEY_NUM8;
						break;
					}
					case 'C':
					case 'М': {
						keyCode = Canvas.KEY_NUM9;
						break;
					}
					case 'W':
					case 'У': {
						keyCode = Canvas.KEY_NUM1;
						break;
					}
					case 'E':
					case 'К': {
						keyCode = Canvas.KEY_NUM2;
						break;
					}
					case 'R':
					case 'Ё':
					case 'Е': {
						keyCode = Canvas.KEY_NUM3;
						break;
					}
					case 'S':
					case 'В': {
						keyCode = Canvas.KEY_NUM4;
						break;
					}
					case 'D':
					case 'А': {
						keyCode = Canvas.KEY_NUM5;
						break;
					}
					case 'F':
					case 'П': {
						keyCode = Canvas.KEY_NUM6;
						break;
					}
					}
				} else if (AppDisplay.qwertyKeypad) {
					switch (c) {
					case 'Y':
					case 'Н': {
						keyCode = Canvas.KEY_NUM3;
						break;
					}
					case 'U':
					case 'Г': {
						// 'U' and 'Г' map to the star key, which deletes a character below.
						keyCode = Canvas.KEY_STAR;
						break;
					}
					case 'T':
					case 'Е': {
						keyCode = Canvas.KEY_NUM2;
						break;
					}
					case 'R':
					case 'К': {
						keyCode = Canvas.KEY_NUM1;
						break;
					}
					case 'V':
					case 'М': {
						keyCode = Canvas.KEY_NUM7;
						break;
					}
					case 'B':
					case 'И': {
						keyCode = Canvas.KEY_NUM8;
						break;
					}
					case 'N':
					case 'Т': {
						keyCode = Canvas.KEY_NUM9;
						break;
					}
					case 'M':
					case 'Ь': {
						keyCode = Canvas.KEY_NUM0;
						break;
					}
					case 'F':
					case 'А': {
						keyCode = Canvas.KEY_NUM4;
						break;
					}
					case 'G':
					case 'П': {
						keyCode = Canvas.KEY_NUM5;
						break;
					}
					case 'H':
					case 'Р': {
						keyCode = Canvas.KEY_NUM6;
						break;
					}
					case 'J':
					case 'О': {
						keyCode = Canvas.KEY_POUND;
						break;
					}
					}
				}
			}
			// Star and -8 delete through buffer.backspace().
			if (keyCode != Canvas.KEY_STAR && keyCode != -8) {
				if (keyCode != Canvas.KEY_POUND && (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9)) {
					try {
						final String keyName = super.screen.getKeyName(keyCode);
						// Space, or a key whose platform name begins with a char no higher than
						// 'ё'; an empty name or a failing getKeyName throws and is swallowed,
						// leaving the key unused.
						if (keyCode == 32 || (keyName != null && keyName.charAt(0) <= 'ё')) {
							final char insertedChar = (char) keyCode;
							if (this.isAllowed(insertedChar)) {
								reset = consumed = this.buffer.insert(insertedChar, committed);
								if (consumed) {
									// A directly typed character is committed at once, so the
									// cursor moves past it.
									this.buffer.moveRight();
								}
							}
						}
					} catch (Exception ex) {}
				} else {
					char insertedChar = '\0';
					final int index;
					// Example: full mode, first press of KEY_NUM2 finds 'A' at 0, sets tapIndex 1,
					// then finds 'B' allowed and leaves 'A' pending. In mode 1 only '2' is
					// allowed, so the scan wraps the whole row and commits '2' at once.
					if ((index = indexOfKeyCode(keyCode)) != -1) {
						int i = this.tapIndex;
						final int len = multiTapTable[index].length;
						// tapIndex can reach the row length after the last entry is chosen, so it
						// wraps to the start.
						if (i >= len) {
							i %= len;
						}
						// Take the next allowed character; leave it pending while the key has further choices
						for (int j = 0; ; ++j, i = (i + 1) % len) {
							if (j >= len) {
								this.charCommitted = true;
								this.tapIndex = 0;
								break;
							}
							final char c2 = multiTapTable[index][i];
							if (this.isAllowed(c2)) {
								if (insertedChar != '\0') {
									this.charCommitted = false;
									break;
								}
								this.tapIndex = i + 1;
								insertedChar = c2;
							}
						}
					} else {
						this.charCommitted = true;
						this.tapIndex = 0;
						insertedChar = (char) keyCode;
					}
					// No character of this row is allowed in the mode; return before lastKey is
					// updated or a timer is scheduled.
					if (insertedChar == '\0') {
						return false;
					}
					reset = consumed = this.buffer.insert(insertedChar, committed);
					// A pending character keeps the cursor on itself, so paintCursor can highlight
					// text[charCount].
					if (this.charCommitted && consumed) {
						this.buffer.moveRight();
					}
				}
			} else {
				reset = consumed = this.buffer.backspace();
			}
		}
		if (consumed) {
			this.requestRepaint();
		}
		// Commit the pending character after a second without another press
		if (!this.charCommitted) {
			(this.multiTapTimer = new Timer()).schedule(new MultiTapTimeoutTask(this), 1000L);
		}
		// Stored so the next press can tell a repeat of this key from a new key.
		this.lastKey = keyCode;
		if (reset) {
			// Listeners hear only of buffer changes from insert or backspace, not of cursor moves.
			this.notifyListeners((short) 0);
		}
		return consumed;
	}

	/**
	 * Returns true without change once keyPending is cleared, swallowing further repeats until the
	 * next press.
	 */
	protected final boolean onKeyRepeated(int keyCode) {
		if (!this.keyPending) {
			return true;
		}
		// Cursor keys may repeat freely and keep keyPending set.
		if ((keyCode == -3 && this.buffer.moveLeft()) || (keyCode == -4 && this.buffer.moveRight())) {
			this.requestRepaint();
			this.keyPending = true;
			return true;
		}
		this.keyPending = false;
		boolean consumed = false;
		final boolean committed = this.charCommitted;
		final int index;
		if ((index = indexOfKeyCode(keyCode)) >= 0 && index <= 9) {
			// Digit keys only (index 0 to 9); the index is the digit itself because keyCodes is in
			// numeric order.
			final char insertedChar = Integer.toString(index).charAt(0);
			if (this.isAllowed(insertedChar)) {
				consumed = this.buffer.insert(insertedChar, committed);
			}
			if (this.charCommitted && consumed) {
				consumed = this.buffer.moveRight();
			}
			if (consumed) {
				this.requestRepaint();
			}
			return consumed;
		}
		return false;
	}

	protected final void notifyChanged() {
		this.notifyListeners((short) 0);
	}

	/**
	 * Anchors 20, 24 and 17 are TOP|LEFT, TOP|RIGHT and TOP|HCENTER; align 0 left-aligns, 1
	 * centers, 2 right-aligns, and a focused field is always left-aligned.
	 */
	protected void paint(Graphics g) {
		int w = super.lastLayoutWidth;
		int h = super.lastLayoutHeight;
		// Metrics are computed only when focused; the cursor is also drawn only then, so stale
		// values are never used.
		final char[] text = this.getVisibleText(super.focused);
		final int caretX = this.caretX;
		final int charCount = this.charCount;
		final int textLength = this.textLength;
		this.adjustScroll(super.itemFont, text, charCount, caretX);
		g.setColor(super.focused ? 15857146 : super.backColor);
		g.fillRect(0, 0, w, h);
		if (super.focusable) {
			CanvasItem.drawFrame(g, 0, 0, w, h, super.focused);
		}
		g.setClip(4, g.getClipY(), w - 8, h);
		if (text.length != 0) {
			g.setColor(super.foreColor);
			// The text starts at x + 2 = 4 - scrollOffset, the same origin getVisibleText uses for
			// caretX.
			final int x = -this.scrollOffset + 2;
			if (super.align == 0 || super.focused) {
				g.drawChars(text, 0, textLength, x + 2, 4, Graphics.TOP | Graphics.LEFT);
			} else if (super.align == 2) {
				g.drawChars(text, 0, textLength, w - x, 0, Graphics.TOP | Graphics.RIGHT);
			} else if (super.align == 1) {
				g.drawChars(text, 0, textLength, w / 2 - x, 0, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (this.getText().length() == 0 && this.hint != null && this.hint.length() != 0 && !super.focused) {
			g.setColor(8421504);
			g.drawString(this.hint, 4, 4, Graphics.TOP | Graphics.LEFT);
		}
		if (super.focused && this.inputEnabled) {
			// Style 1 draws the pending character inverted in a box; style 2 draws a one-pixel
			// bar.
			this.paintCursor(g, text, charCount, caretX, (byte) (this.charCommitted ? 2 : 1));
		}
		// The icon takes the right edge only for left-aligned fields and only if it fits the
		// height.
		if (super.icon != null && super.align == 0 && super.icon.getHeight() < h) {
			g.drawImage(super.icon, w - 4, h / 2 - super.icon.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Style 1 reads text[charCount], so it needs the cursor on an existing character, which holds
	 * while a character is pending.
	 */
	protected final void paintCursor(Graphics g, char[] text, int charCount, int caretX, byte cursorStyle) {
		int h = super.itemFont.getHeight();
		g.setColor(0);
		if (cursorStyle == 1) {
			final char charAtCursor = text[charCount];
			int charCursorWidth = super.itemFont.charWidth(charAtCursor);
			g.setColor(0);
			g.fillRect(caretX, 4, charCursorWidth + 1, h);
			g.setColor(16777215);
			g.setClip(caretX, 4, charCursorWidth, h);
			g.drawChar(charAtCursor, caretX, 4, Graphics.TOP | Graphics.LEFT);
		} else {
			g.fillRect(caretX, 4, 1, h);
		}
	}

	/**
	 * Font height plus 4 pixels of padding above and below the text.
	 */
	protected final int computeHeight(int availableWidth) {
		return super.itemFont.getHeight() + 8;
	}

	/**
	 * Event 3 is a command choice (onFire sends it). Insert-symbol from this field, or
	 * enter-number from any item, opens a TextBox sized to the buffer's char array with
	 * constraints from the mode.
	 */
	public void onEvent(CanvasItem item, short eventType) {
		if (eventType == 3) {
			final Command selectedCommand = item.getSelectedCommand();
			if ((item == this && selectedCommand == MultiTapField.insertSymbolCommand) || selectedCommand == MultiTapField.enterNumberCommand) {
				final TextBox tb = new TextBox("", super.text, this.buffer.getChars().length, this.getTextBoxConstraints(this.mode));
				if (this.mode == 1) {
					try {
						tb.setInitialInputMode("IS_FULLWIDTH_DIGITS");
					} catch (Exception ex) {}
				}
				try {
					// The TextBox may reject the text, for example for its constraints; the error
					// is ignored and the box opens without it.
					tb.setString(this.buffer.getText());
				} catch (Exception ex2) {}
				tb.addCommand(MultiTapField.cancelCommand);
				tb.addCommand(MultiTapField.okCommand);
				tb.setCommandListener(this);
				AppDisplay.getDisplay().setCurrent(tb);
			}
		}
	}

	/**
	 * The fire key acts like choosing insert-symbol, but only while that command is attached.
	 */
	protected boolean onFire() {
		if (super.focusable && super.commands != null && super.commands.contains(MultiTapField.insertSymbolCommand)) {
			super.selectedCommand = MultiTapField.insertSymbolCommand;
			this.notifyListeners((short) 3);
			return true;
		}
		return false;
	}

	/**
	 * Exact mode values only: combinations other than 32, 1 and 1567 get no constraints. A '*'
	 * mask adds PASSWORD in any mode.
	 */
	protected final int getTextBoxConstraints(int mode) {
		int constraints = 0;
		switch (mode) {
			case 32: {
				constraints |= TextField.PASSWORD;
				break;
			}
			case 1: {
				constraints |= TextField.NUMERIC;
				break;
			}
			case 1567: {
				constraints |= TextField.EMAILADDR;
				break;
			}
		}
		if (this.maskChar == '*') {
			constraints |= TextField.PASSWORD;
		}
		return constraints;
	}

	/**
	 * OK copies the dialog text into the field and records it; any command returns to the owning
	 * screen. Listeners are told only after the screen is back.
	 */
	public void commandAction(Command c, Displayable d) {
		boolean notify = false;
		if (c == MultiTapField.okCommand) {
			try {
				final String newText = ((TextBox) d).getString();
				this.setText(newText);
				notify = true;
				InputState.lastEntered = newText;
			} catch (Exception ex) {}
		}
		AppDisplay.getDisplay().setCurrent(this.getScreen());
		super.screen.resume();
		if (notify) {
			this.notifyListeners((short) 0);
		}
	}

	/**
	 * The placeholder item is made once and reused. A null source detaches the refresher, clears
	 * the results and drops the icon; otherwise the source gets callbacks, the search icon loads
	 * (failure ignored) and a search starts.
	 */
	public final void setSearchSource(final Searchable newSource) {
		if (this.searchItem == null) {
			this.searchItem = TextItem.create(this, "Поиск...", null);
			this.searchItem.data = "SEARCH";
		}
		if ((this.searchSource = newSource) == null) {
			this.removeListener(this.searchRefresher);
			this.updateSearchResults();
			super.icon = null;
			return;
		}
		this.searchSource.setOnFinished(new RemoveItemTask(this));
		this.searchSource.setOnUpdate(this);
		try {
			super.icon = Image.createImage("/search.png");
		} catch (IOException ex) {}
		if (this.searchRefresher == null) {
			this.searchRefresher = new SearchTextListener(this);
		}
		this.addListener(this.searchRefresher);
		this.updateSearchResults();
	}

	/**
	 * Does nothing without an owning screen. It removes earlier result items, stops the running
	 * search, adds the placeholder while the source still reports searching, and starts an async
	 * search on the normalized text.
	 */
	protected final void updateSearchResults() {
		final AppDisplay display;
		if ((display = this.getScreen()) != null) {
			if (this.searchResults != null) {
				for (int i = 0; i < this.searchResults.size(); ++i) {
					display.removeItem((CanvasItem) this.searchResults.elementAt(i));
				}
			}
			if (this.searchSource == null) {
				this.searchResults = null;
				return;
			}
			this.searchSource.stopSearch();
			final String query = StreamUtil.normalize(this.getText());
			if (this.searchSource.isSearching() && this.searchItem != null) {
				if (this.searchResults == null) this.searchResults = new Vector();
				this.searchResults.addElement(this.searchItem);
				this.getScreen().addItem(this.searchItem);
			}
			this.searchSource.searchAsync(query);
		}
	}

	/**
	 * The timer is cancelled before the buffer is cleared and dropped, so no scheduled timeout
	 * fires against the released buffer.
	 */
	public void dispose() {
		if (this.searchSource != null) {
			this.searchSource.stopSearch();
		}
		super.dispose();
		this.allowedChars = null;
		this.cancelTimer();
		if (this.buffer != null) {
			this.buffer.clear();
		}
		this.buffer = null;
	}

	/**
	 * Replaces every item below this field with one TextItem per source result, then adds the
	 * placeholder if the search still runs.
	 */
	public synchronized void run() {
		int index = this.getScreen().items.indexOf(this);
		final int focusedIndex = this.getScreen().getSelectedIndex();
		// i is decremented and incremented, so it stays at index + 1 and the loop removes the item
		// there until none follow the field.
		for (int i = index + 1; i < this.getScreen().items.size(); --i, ++i) {
			this.getScreen().removeItemAt(i);
		}
		this.searchResults = new Vector(this.searchSource.getResults().size());
		final Enumeration e = this.searchSource.getResults().elements();
		while (e.hasMoreElements()) {
			final Object key = e.nextElement();
			final Image icon = this.searchSource.getImage(key);
			final TextItem option = TextItem.create(this, key.toString(), icon);
			option.data = key;
			option.addListener(this);
			this.searchResults.addElement(option);
			// Results keep the source's order; the one placed at the previously focused index is
			// pressed.
			this.getScreen().addItem(option, ++index);
			this.getScreen().repaint();
			if (index == focusedIndex) {
				option.gainFocus();
			}
		}
		if (this.searchSource.isSearching()) {
			this.searchResults.addElement(this.searchItem);
			this.getScreen().addItem(this.searchItem);
		}
		// If nothing is left at the earlier focused position, focus returns to the field.
		if (this.getScreen().getItem(focusedIndex) == null) {
			this.gainFocus();
		}
	}
	
	/**
	 * Static access to the placeholder item for other classes in the package.
	 */
	static TextItem searchItemOf(MultiTapField self) {
		return self.searchItem;
	}
}
