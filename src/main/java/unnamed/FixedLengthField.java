/*
 * Edit block built on TextBuffer, with three behaviours chosen by blockType. Type 1 holds fixed
 * text and refuses every edit and cursor move. Type 2 is a fixed-width field that overwrites in
 * place and pads with fillChar. Type 3 edits like a plain TextBuffer. Each override checks
 * blockType first and otherwise falls back to TextBuffer. isComplete reports whether a type 2
 * field is filled, or whether a required type 3 field holds text.
 */
package unnamed;

public final class FixedLengthField extends TextBuffer
{
    // 1 marks static text that cannot be edited, 2 a fixed-width field padded with fillChar
    protected final byte blockType;
    protected boolean required;

    /**
     * Delegates to the private constructor, so the result is always a static type 1 block holding
     * text.
     */
    public FixedLengthField(String text, byte blockType) {
        this(text);
    }


    /**
     * blockType is set before setText because setText branches on it. The static branch then
     * replaces the buffer with the text's own characters.
     */
    private FixedLengthField(String text)
    {
        super(-1);
        blockType = 1;
        setText(text);
    }

    public FixedLengthField(byte block, int length) {
        // Type 2 pads with spaces, which lets isComplete detect unfilled positions; other types
        // pad with NUL. Passing type 1 throws IllegalArgumentException.
        this(block, length, block == 2 ? ' ' : '\0', 65535);
    }

    public FixedLengthField() {
        // The default is an eight-character type 3 field with charMode 1.
        this((byte)3, 8, '\0', 1);
    }

    private char fillChar = ' ';
    int charMode = 65535;

    public final void setVisibleLength(int visibleLength) {
        this.visibleLength = visibleLength;
    }
    private int visibleLength = -1;

    public FixedLengthField(byte blockType, int maxChars, char fillChar, int charMode)
    {
        super(maxChars);
        if(blockType == 1)
            throw new IllegalArgumentException("block can't be static");
        this.blockType = blockType;
        this.fillChar = fillChar;
        this.charMode = charMode;
        initContent();
    }

    private void initContent()
    {
        if(blockType != 1) {
        	for (int i = 0; i < super.buffer.length; i++)
	        {
	            super.buffer[i] = fillChar;
	        }
	        // A type 2 field always counts as full-width, with its unfilled places holding
	        // fillChar, while the other types start empty.
	        length = blockType != 2 ? 0 : super.buffer.length;
	        cursor = 0;
        }
    }

    public final boolean moveLeft()
    {
        if(blockType != 1 && super.moveLeft())
            return true;
        return false;
    }

    public final boolean moveRight()
    {
        if(blockType != 1 && super.moveRight()) {
        	return true;
        }
        return false;
    }

    public final boolean backspace()
    {
        if(blockType != 1 && super.backspace()) {
        	return true;
        }
        return false;
    }

    public final boolean deleteChar()
    {
        if(blockType == 1)
            return false;
        if(cursor >= 0 && cursor < length)
        {
            // Blanks the position instead of shifting later characters left, which keeps a type 2
            // field's width and character positions fixed.
            if(blockType == 2)
            {
                super.buffer[cursor] = fillChar;
                return true;
            } else
            {
                return super.deleteChar();
            }
        } else
        {
            return false;
        }
    }

    public final boolean insert(char ch, boolean insertMode)
    {
        if(blockType == 1)
            return false;
        // Type 2 always overwrites, whatever insertMode asks for.
        if(blockType == 2)
            return super.insert(ch, false);
        else
            return super.insert(ch, insertMode);
    }

    public final int getCursor()
    {
        // A static block reports the cursor at its end and also stores that position.
        if(blockType == 1)
            return cursor = capacity();
        else
            return super.getCursor();
    }

    public final boolean setCursor(int position)
    {
        if(blockType != 1 && super.setCursor(position)) {
        	return true;
        }
        return false;
    }

    public final void setText(String text)
    {
        if(blockType == 1)
        {
            super.buffer = text.toCharArray();
            length = super.buffer.length;
        } else
        {
            super.setText(text);
            if(blockType == 2)
            {
                // Example: with a five-character buffer, fillChar ' ' and text "12", the buffer
                // becomes "12" plus three spaces and length is 5.
                for(int i = text.length(); i < super.buffer.length; super.buffer[i++] = fillChar) {
                	;
                }
                length = super.buffer.length;
            }
        }
    }

    public final boolean isComplete()
    {
        if(blockType == 2)
        {
            int len = visibleLength != -1 ? visibleLength : super.buffer.length;
            // When visibleLength is set, only the first visibleLength characters are checked. Only
            // a space fillChar marks unfilled places, so a field padded with NUL always counts as
            // complete.
            for(int i = 0; i < len; i++)
                if(super.buffer[i] == fillChar && fillChar == ' ')
                    return false;

        } else
        if(blockType == 3)
        {
            // required is checked only for type 3, and text of spaces alone counts as empty. Type
            // 1 always counts as complete.
            if(required && getText().trim().length() == 0)
                return false;
        }
        return true;
    }
}
