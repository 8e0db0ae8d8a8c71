/*
 * Abstract bitmap font that measures and draws text, lets subclasses supply glyph widths and
 * drawing, and does line layout itself. wrapText breaks a string into lines no wider than a limit
 * and returns their total height. drawLines draws such lines one below another using the same line
 * height and gap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class TextFont {
	protected int lineGap = 1;
	protected short lineHeight;

	protected TextFont() { }

	public final short getLineHeight() {
		return lineHeight; }

	protected final void setLineHeight(int value, int baseline) {
		lineHeight = (short) value; }

	public abstract void drawString(Graphics g, String text, int x, int y, int anchor);

	public final void drawLines(Graphics g, Vector lines, int x, int y, int anchor) {
		String text = null;
		int i = 0;
		int length = lines.size();

		for (i = 0; i < length; i++) {
			text = (String) lines.elementAt(i);
			drawString(g, text, x, y, anchor);

			// Each line advances by the line height plus the gap, matching the height that
			// wrapText returns.
			y += lineHeight + lineGap; }
	}

	public abstract int charWidth(char c);

	public abstract int measureChars(char[] chars, int offset, int count);

	public abstract int measureRange(String text, int offset, int count);

	public final int stringWidth(String text) {
		return measureRange(text, 0, text.length()); }

	public final void resetLineGap(int lineGap) {
		this.lineGap = lineGap; }

	/**
	 * Adds the wrapped lines to output, which may already hold lines, and returns the height of
	 * everything in output.
	 */
	public final int wrapText(String input, Vector output, int maxWidth) {
		// Holds the index of the last character, not the length.
		int textLength = input.length() - 1;

		// Empty input still produces one empty line.
		if (textLength + 1 == 0) {
			output.addElement(input); }
		else {
			StringBuffer buffer = new StringBuffer();
			int oldPosition = 0, position = 0, positionLength = 0;

			for (int i = 0; i <= textLength; i++) {
				char letter = input.charAt(i);
				boolean newPosition = false;

				// soft break characters (0x82, zero-width space, soft hyphen) are not copied
				if (letter != '\n' && letter != 130 && letter != 8203 && letter != 173) {
					buffer.append(letter); }

				// Break candidates are checked only at a space, a newline or the last character.
				if (letter == ' ' || i == textLength || letter == '\n') {
					int tempLength = buffer.length();

					// A trailing space is not counted when measuring whether the line fits.
					if (letter == ' ') {
						tempLength--; }

					char[] tempChars = new char[tempLength];

					if (tempLength != 0) {
						buffer.getChars(0, tempLength, tempChars, 0); }

					// On overflow, a remembered space is used if there is one (position is
					// non-zero); otherwise the code looks for a soft break inside the current
					// word.
					if (measureChars(tempChars, 0, tempLength) > maxWidth) {
						if (position == 0) {
							int strippedLength = 0;
							int j = 0;
							boolean found = false;

							// Walks back from the current index toward the start of the word;
							// strippedLength counts the characters after the soft break that will
							// be cut from the buffer.
							for (j = 0; j < (i - oldPosition) - position; j++) {
								if (input.charAt(i - j) == 130 || input.charAt(i - j) == 8203 || input.charAt(i - j) == 173) {
									if (input.charAt(i - j) == 173) {
										char[] hyphenChars = { '-' };
										int hyphenWidth = measureChars(hyphenChars, 0, hyphenChars.length);

										// A soft hyphen is used only if the kept text plus a drawn
										// '-' still fits; the index then rewinds so the next line
										// starts after the hyphen.
										if (measureChars(tempChars, 0, buffer.length() - strippedLength) <= maxWidth - hyphenWidth) {
											buffer.delete(buffer.length() - strippedLength, buffer.length());
											buffer.append('-');
											i -= j;
											found = true;

											break; }
									}
									else if (measureChars(tempChars, 0, buffer.length() - strippedLength) <= maxWidth) {
										buffer.delete(buffer.length() - strippedLength, buffer.length());
										i -= j;
										found = true;
										break; }
								}
								else {
									strippedLength++; }
							}

							// With no usable soft break, the word is cut by character count and
							// the index is rewound to just after the cut.
							if (!found) {
								int index = position;

								for (; index < buffer.length() - positionLength - 1; index++) {
									if (measureChars(tempChars, 0, index) > maxWidth) {
										buffer.delete(index - 1, i - oldPosition + 1);
										i = (oldPosition + (index - 1)) - 1; }
								}
							}
						}
						else {
							// Cuts the buffer back to the remembered space and rewinds the index
							// to it, so the next line starts after that space.
							buffer.delete(positionLength, buffer.length());
							i = position; }

						newPosition = true; }
					else {
						if (i == textLength || letter == '\n') {
							newPosition = true; }
						else {
							// The text fits, so this space becomes the break point to fall back on
							// if a later word overflows.
							position = i;
							positionLength = buffer.length() - 1; }
					}
				}

				if (newPosition) {
					int bufferLength = buffer.length();
					char[] bufferChars = new char[bufferLength];

					if (bufferLength != 0) {
						buffer.getChars(0, bufferLength, bufferChars, 0); }

					buffer = new StringBuffer();
					output.addElement(new String(bufferChars));

					position = 0;
					positionLength = 0;
					// The next line starts right after the break; the break candidate is reset.
					oldPosition = i + 1; }
			}
		}

		int outputLines = output.size();

		// Example: 3 lines with lineHeight 12 and lineGap 1 give 36 + 2 = 38; no gap is added
		// after the last line.
		int height = lineHeight * outputLines + lineGap * Math.max(0, outputLines - 1);

		return height;
	}
}
