/*
 * Builds an editable field whose text is held as an ordered array of FixedLengthField parts inside
 * a SequenceInput. The parts come either from a small regex-like pattern or from the money and
 * date factories. readToken and nextChar walk the pattern with a shared position cursor, and
 * createBuffer turns the tokens into parts, shrinking open-ended parts so their total fits
 * maxLength. Firing the field selects a command for its fieldKind and sends event 3; onEvent,
 * registered as a listener by initCommands, opens a form, text box or date picker. commandAction
 * then writes the result back through distributeText, setText, setAmount or setDateFields.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text field built from a sequence of FixedLengthField parts held in a SequenceInput. fieldKind
 * selects the behaviour: 0 is pattern-driven, 1 is a money amount, 2 is a date, and 3 is the free
 * "+digits" number from createPhoneField.
 */
public final class PhoneAmountField extends MultiTapField
{

    private final int patternLength;
    /**
     * Shared by setDateFields and getDate, so getDate keeps the time of day from the calendar's
     * last setTime or from its creation.
     */
    private final Calendar calendar;
    private byte fieldKind;
    /**
     * Index of the last pattern character consumed; -1 means nothing has been read, so the first
     * nextChar reads index 0. readToken's literal scan also advances it.
     */
    private int position;
    /**
     * For pattern fields, the limit on the sum of part capacities and the default length of * and
     * + parts; the sum and symbol editors also use it as their text length limit.
     */
    private int maxLength;
    private String pattern;
    /**
     * Static, so every instance adds and compares the same command objects.
     */
    private static Command enterPhoneCommand;
    private static Command chooseDateCommand;
    /** Set once the user has entered a value */
    boolean edited;

    static {
	enterPhoneCommand = new Command("Ввести номер", Command.ITEM, 50);
	chooseDateCommand = new Command("Выбрать дату", Command.ITEM, 50);
    }

    /**
     * Only the money and date factories use this constructor, and they assign fieldKind and the buffer
     * themselves. pattern stays null and patternLength is -1, so nextChar reports the end of the
     * pattern at once.
     */
    protected PhoneAmountField()
    {
        fieldKind = ((byte) (0));
        calendar = Calendar.getInstance();
        position = -1;
        maxLength = -1;
        patternLength = -1;
        super.focusable = true;
    }

    /**
     * Escaped parentheses are removed outright, both characters, so "\(\d{3}\)\d{7}" becomes
     * "\d{3}\d{7}". suffix is the initial value. The date pattern maps to a date field, and any
     * other pattern is parsed.
     */
    public static PhoneAmountField fromPattern(String pattern, int maxLength, String suffix, boolean needsConfirm)
    {
        if(pattern.indexOf("\\(") != -1)
        {
            for(int i1 = 0; i1 < pattern.length(); i1++)
                if(pattern.charAt(i1) == '\\' && pattern.charAt(i1 + 1) == '(')
                    pattern = (new StringBuffer()).append(pattern.substring(0, i1)).append(pattern.substring(i1 + 2)).toString();

        }
        if(pattern.indexOf("\\)") != -1)
        {
            for(int i1 = 0; i1 < pattern.length(); i1++)
                if(pattern.charAt(i1) == '\\' && pattern.charAt(i1 + 1) == ')')
                    pattern = (new StringBuffer()).append(pattern.substring(0, i1)).append(pattern.substring(i1 + 2)).toString();

        }
        PhoneAmountField result;
        // The date field's parts take 2, 1, 2, 1 and 4 characters, so setText fills it exactly
        // from a value such as "01.02.2024".
        if("\\d{2}.\\d{2}.\\d{4}".equals(pattern))
        {
            result = createDateField(null);
            result.setText(suffix);
        } else
        {
            result = new PhoneAmountField(pattern, maxLength);
            result.setValue(suffix, needsConfirm);
        }
        return result;
    }

    /**
     * The pattern is parsed here, and patternLength fixes how far nextChar may read.
     */
    public PhoneAmountField(String pattern, int maxLength)
    {
        fieldKind = ((byte) (0));
        calendar = Calendar.getInstance();
        position = -1;
        super.itemFont = MultiTapField.inputFont;
        super.focusable = true;
        // pattern, patternLength and maxLength must be set before createBuffer because readToken
        // and nextChar read them; initCommands runs last because it compares pattern.
        this.pattern = pattern;
        patternLength = pattern.length();
        this.maxLength = maxLength;
        createBuffer();
        initCommands();
    }

    /**
     * Reads parts until readToken returns null. When their capacities exceed maxLength, each
     * blockType 3 part is resized to maxLength minus the other parts' capacities, measured against
     * the original total. For example, capacities 3 and 10 with maxLength 10 leave the open part
     * 10 - 3 = 7.
     */
    protected final void createBuffer()
    {
        int totalCapacity = 0;
        // Resets the cursor so parsing restarts at index 0 if this runs again.
        position = -1;
        Vector parts = new Vector(10);
        FixedLengthField part;
        while((part = readToken()) != null) 
        {
            totalCapacity += part.capacity();
            parts.addElement(part);
        }
        if(totalCapacity > maxLength)
        {
                FixedLengthField current;
	    for(int i = parts.size() - 1; i >= 0; i--)
		    if((current = (FixedLengthField)parts.elementAt(i)).blockType == 3)
                    current.setCapacity(maxLength - (totalCapacity - current.capacity()));

        }
        FixedLengthField[] partArray = new FixedLengthField[parts.size()];
        parts.copyInto(partArray);
        super.buffer = new SequenceInput(this, partArray);
    }

    /**
     * clearCommands lets factories rerun this after they change fieldKind. The order matters: mode 1
     * wins, and the fixed phone pattern is checked before mode 3, so it gets PhoneLookupListener even
     * though its fieldKind is 0.
     */
    protected final void initCommands()
    {
        clearCommands();
        if(fieldKind == 1)
            addCommand(MultiTapField.enterSumCommand);
        else
            if("(\\d{3})\\d{3}-\\d{2}-\\d{2}".equals(pattern))
            {
                addCommand(enterPhoneCommand);
                addListener(new PhoneLookupListener(this));
            } else
            if(fieldKind == 3)
            {
                addCommand(enterPhoneCommand);
                addListener(new PlusNumberLookupListener(this));
            } else
            if(fieldKind == 2)
                addCommand(chooseDateCommand);
            else
                addCommand(MultiTapField.insertSymbolCommand);
        addListener(this);
    }

    public final void setValue(String value, boolean needsConfirm)
    {
        // A null pattern marks a money or date field; the value is dropped and pattern becomes
        // "\w".
        if(pattern == null)
        {
            pattern = "\\w";
            return;
        }
        // setText expects the value to include literal separators. If it throws, distributeText
        // treats the value as separator-free input. The phone pattern and needsConfirm values always go
        // straight to distributeText.
        if(!needsConfirm && !pattern.equals("(\\d{3})\\d{3}-\\d{2}-\\d{2}"))
            try
            {
                setText(value);
                return;
            }
            catch(Exception _ex) { }
        distributeText(value);
    }

    /**
     * Confirmed account values and the phone pattern return only the parts whose blockType is not
     * 1, for example "1234567890". Other fields use the inherited getText.
     */
    public final String getDisplayText(boolean needsConfirm, boolean isAccount)
    {
        if(needsConfirm && isAccount || "(\\d{3})\\d{3}-\\d{2}-\\d{2}".equals(pattern))
            return getRawText();
        else
            return getText();
    }

    /**
     * Event 3 with this field's command selected opens an editor screen whose OK comes back to
     * commandAction. Events 0 and 4 track edits and money normalization. Anything else goes to
     * MultiTapField.
     */
    public final void onEvent(CanvasItem item, short event)
    {
        if(event == 3 && ("(\\d{3})\\d{3}-\\d{2}-\\d{2}".equals(pattern) || fieldKind == 3) && item == this && item.getSelectedCommand() == enterPhoneCommand)
        {
            // A phone number gets room for 12 characters. Mode 3 allows 255 characters and uses the
            // constraint derived from its single part.
            TextField textField = new TextField("Номер телефона:", getRawText().trim(), fieldKind == 3 ? 255 : 12, fieldKind == 3 ? getConstraints() : TextField.PHONENUMBER);
            Form form = new Form("Visa QIWI Wallet");
            form.append(textField);
            form.addCommand(MultiTapField.cancelCommand);
            form.addCommand(MultiTapField.okCommand);
            form.setCommandListener(this);
            AppDisplay.getDisplay().setCurrent(form);
            AppDisplay.getDisplay().setCurrentItem(textField);
        } else
        if(event == 3 && fieldKind == 1 && item == this && item.getSelectedCommand() == MultiTapField.enterSumCommand)
        {
            // formatAmount omits a zero fraction, so 12 and 0 prefill "12" while 12 and 5 prefill
            // "12.05".
            String sum = formatAmount().trim();
            // maxLength is 11 for money fields.
            TextField textField = new TextField("Сумма:", sum, maxLength, TextField.DECIMAL);
            Form form = new Form("Visa QIWI Wallet");
            form.append(textField);
            form.addCommand(MultiTapField.cancelCommand);
            form.addCommand(MultiTapField.okCommand);
            form.setCommandListener(this);
            AppDisplay.getDisplay().setCurrent(form);
            AppDisplay.getDisplay().setCurrentItem(textField);
        } else
        if(event == 3 && fieldKind == 0 && item == this && getSelectedCommand() == MultiTapField.insertSymbolCommand)
        {
            // The text box edits the text without blockType 1 parts, limited to maxLength
            // characters.
            TextBox tb = new TextBox("", getRawText().trim(), maxLength, getConstraints());
            tb.addCommand(MultiTapField.cancelCommand);
            tb.addCommand(MultiTapField.okCommand);
            tb.setCommandListener(this);
            AppDisplay.getDisplay().setCurrent(tb);
        } else
        if(event == 0 && 1 == fieldKind)
        {
            SequenceInput buf;
            String tokenValue = (buf = (SequenceInput)super.buffer).parts[0].getText();
            // Acts only while the cursor is in the whole part. An empty part becomes "0", and one
            // leading zero is removed per event, so "05" becomes "5" and "005" becomes "05".
            if(buf.currentIndex == 0)
                if(tokenValue.length() == 0)
                {
                    buf.parts[0].setText("0");
                } else
                                       if(tokenValue.charAt(0) == '0' && tokenValue.length() != 1)
                                               buf.parts[0].setText(tokenValue.substring(1));
        } else
        if(event == 4 || event == 0)
        {
            // Only the first part whose blockType is not 1 is examined. Any such part marks the
            // field edited, except a money part holding just "0". Money fields reach this branch
            // only with event 4, since event 0 takes the branch above.
            SequenceInput buf = (SequenceInput)super.buffer;
            int partsLength = buf.parts.length;
            int i = 0;
            do
            {
                if(i >= partsLength)
                    break;
                FixedLengthField token;
                if((token = buf.parts[i]).blockType == 1)
                {
                    i++;
                    continue;
                }
                String tokenValue = token.getText().trim();
                if(tokenValue.length() != 1 || tokenValue.charAt(0) != '0' || fieldKind != 1)
                {
                    edited = true;
                    break;
                }
                break;
            } while(true);
        } else
        if(event == 3 && fieldKind == 2 && getSelectedCommand() == chooseDateCommand)
        {
            Form form = new Form("");
            // Only the date is edited, not the time.
            DateField dateField = new DateField("Укажите дату:", DateField.DATE);
            Date date;
            // getDate throws when a date part is empty or not numeric, and the picker then opens
            // at the current date.
            try
            {
                date = getDate();
            }
            catch(Exception _ex)
            {
                date = new Date();
            }
            dateField.setDate(date);
            form.append(dateField);
            form.addCommand(MultiTapField.cancelCommand);
            form.addCommand(MultiTapField.okCommand);
            form.setCommandListener(this);
            AppDisplay.getDisplay().setCurrent(form);
        } else
        {
            super.onEvent(item, event);
        }
    }

    /**
     * On OK the edited value is written back by fieldKind, and the field's screen is always shown
     * again. Listeners get event 0 and the screen's dispose is called only when the value was
     * accepted. Every other command, cancel included, goes to MultiTapField.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
                        String inputValue;
                                    if(command == MultiTapField.okCommand)
        {
	            boolean valid = false;
	                if(fieldKind == 2)
            {
                DateField dateField = (DateField)((Form)displayable).get(0);
                // A null date falls back to today inside setDateFields.
                setDateFields(dateField.getDate());
                valid = true;
            } else
            {
                if(displayable instanceof Form)
                    inputValue = ((TextField)((Form)displayable).get(0)).getString();
                else
                    inputValue = ((TextBox)displayable).getString();
                // The entered text is kept in InputState.pendingText before any parsing.
                InputState.pendingText = inputValue;
                if(fieldKind == 0)
                    if("(\\d{3})\\d{3}-\\d{2}-\\d{2}".equals(pattern))
                    {
                        // The phone pattern has 3 + 3 + 2 + 2 = 10 digit positions, so a longer
                        // entry keeps its last 10 characters; a 12-character entry loses its first
                        // two.
                        if(inputValue.length() > 10)
                            inputValue = inputValue.substring(inputValue.length() - 10);
                        distributeText(inputValue);
			            valid = true;
                    } else
                    {
                        // Tries the entry as bare characters first, then as text with separators.
                        try
                        {
                            distributeText(inputValue);
				            valid = true;
                        }
                        catch(Exception _ex)
                        {
                            try
                            {
                                setText(inputValue);
                                valid = true;
                            }
                            catch(Exception _ex1) { }
                        }
                    }
                else
                    if(fieldKind == 1)
                    {
                        try
                        {
                            // A parse failure leaves valid false, so the old amount stays and no
                            // event 0 is sent.
                            long cents = Payment.parseAmountToCents(inputValue);
                            setAmount(
                                Payment.getWholePart(cents),
                                Payment.getFractionalPart(cents)
                            );
			                valid = true;
			                requestRepaint();
                        }
                        catch(Exception _ex) { }
                    } else
                        if(fieldKind == 3)
                        {
                            try
                            {
                                distributeText(inputValue);
				                valid = true;
                            }
                            catch(Exception _ex)
                            {
                                try
                                {
                                    setText(inputValue);
                                    valid = true;
                                }
                                catch(Exception _ex1) { }
                            }
                        }
            }
            AppDisplay.getDisplay().setCurrent(getScreen());
                        if(valid)
            {
                notifyListeners((short)0);
                getScreen().dispose();
            }
        } else
        {
            super.commandAction(command, displayable);
        }
    }

    private int getConstraints()
    {
        // A buffer with more than one part gets no narrower constraint.
        int constraints = TextField.ANY;
        SequenceInput buf;
        if((buf = (SequenceInput)super.buffer).parts.length == 1)
            constraints = super.getTextBoxConstraints(buf.parts[0].charMode);
        return constraints;
    }

    public static PhoneAmountField createPhoneField()
    {
        PhoneAmountField phoneField;
        (phoneField = new PhoneAmountField("+\\d+", 255)).fieldKind = 3;
        // fieldKind changes after the constructor has already run initCommands for kind 0, so this
        // second call swaps in enterPhoneCommand and PlusNumberLookupListener.
        phoneField.initCommands();
        return phoneField;
    }

    /**
     * The parts are whole amount, ".", cents and " " plus units. getWholePart, getFractionPart and
     * setAmount read indices 0 and 2, and setSuffix reads index 3, so this order must hold.
     * maxLength 11 limits the sum editor.
     */
    public static PhoneAmountField createMoney(long wholePart, int fractionalPart, String units)
    {
        PhoneAmountField moneyField;
        (moneyField = new PhoneAmountField()).fieldKind = 1;
        moneyField.maxLength = 11;
        moneyField.initCommands();
        FixedLengthField wholeToken = new FixedLengthField();
        FixedLengthField separatorToken = new FixedLengthField(".", (byte)0);
        FixedLengthField centsToken = new FixedLengthField((byte)2, 2, '0', 1);
        FixedLengthField currencyToken = new FixedLengthField((new StringBuffer()).append(" ").append(units).toString(), (byte)0);
        moneyField.buffer = new SequenceInput(moneyField, new FixedLengthField[] {
            wholeToken, separatorToken, centsToken, currencyToken
        });
        moneyField.setAmount(wholePart, fractionalPart);
        // For a zero amount the whole part holds "0" and its cursor is set to 1. A digit typed
        // there then gives text such as "05", which the event 0 handling turns into "5".
        if(wholePart == 0L)
            wholeToken.setCursor(1);
        else
            ((SequenceInput)moneyField.buffer).reset();
        return moneyField;
    }

    /**
     * Fits only buffers built by createMoney or createRubles, since it writes index 3. A leading
     * space is added, and listeners get event 0.
     */
    public final void setSuffix(String label)
    {
        ((SequenceInput)super.buffer).parts[3].setText((new StringBuffer()).append(" ").append(label).toString());
        notifyListeners((short)0);
    }

    public static PhoneAmountField createMoneyWithLabel(String label)
    {
        return createMoney(0L, 0, label);
    }

    /**
     * Same four-part layout as createMoney, but with fixed labels around the cents, and it always
     * starts at zero.
     */
    public static PhoneAmountField createRubles()
    {
        PhoneAmountField moneyField;
        (moneyField = new PhoneAmountField()).fieldKind = 1;
        moneyField.maxLength = 11;
        moneyField.initCommands();
        FixedLengthField wholeToken = new FixedLengthField();
        FixedLengthField separatorToken = new FixedLengthField(" руб. ", (byte)0);
        FixedLengthField centsToken = new FixedLengthField((byte)2, 2, '0', 1);
        FixedLengthField currencyToken = new FixedLengthField(" коп.", (byte)0);
        moneyField.buffer = new SequenceInput(moneyField, new FixedLengthField[] {
            wholeToken, separatorToken, centsToken, currencyToken
        });
        moneyField.setAmount(0L, 0);
        wholeToken.setCursor(1);
        return moneyField;
    }

    /**
     * Fills the parts whose blockType is not 1 in order, by capacity, and does not expect
     * separators in the input. For digit parts of capacity 3, 3, 2 and 2, "12345" gives "123",
     * "45", "" and "". The second part is cut at the input's end, and the later substrings throw
     * and become empty. Characters beyond the total capacity are dropped.
     */
    public final void distributeText(String s)
    {
        if(s == null || s.length() == 0)
            return;
        SequenceInput buf = (SequenceInput)super.buffer;
        try
        {
            int offset = 0;
            int partCount = buf.parts.length;
            boolean partWritten = false;
            if(partCount == 1)
            {
                // A single-part buffer gets the whole string at once.
                buf.parts[0].setText(s);
            } else
            {
                for(int i = 0; i < partCount; i++)
                {
                    FixedLengthField part;
                    if((part = buf.parts[i]).blockType != 1)
                    {
                        int end = offset + part.capacity();
                        if(s.length() < end && s.length() > offset)
                            end = s.length();
                        String chunk = "";
                        try
                        {
                            chunk = s.substring(offset, end);
                        }
                        catch(Exception _ex) { }
                        part.setText(chunk);
                        offset = end;
                        partWritten = true;
                    }
                }

            }
            // Listeners get event 0 only when a part was written; the cursor reset below runs even
            // after a caught exception.
            if(partWritten)
                notifyListeners((short)0);
        }
        catch(Exception _ex) { }
        buf.reset();
    }

    /**
     * Every part, literals included, takes the next min(capacity, text length) characters, and
     * characters beyond the parts are ignored. A text shorter than the parts need makes substring
     * run past the end and throw, which setValue and commandAction catch. Null or empty text only
     * resets the cursor.
     */
    public final void setText(String text)
    {
        SequenceInput buf = (SequenceInput)super.buffer;
        if(text != null && text.length() != 0)
        {
            int position = 0;
            int partsLength = buf.parts.length;
            for(int i = 0; i < partsLength; i++)
            {
                FixedLengthField token = buf.parts[i];
                int charsToTake = Math.min(token.capacity(), text.length());
                int endPosition = position + charsToTake;
                String chunk = text.substring(position, endPosition);
                token.setText(chunk);
                position = endPosition;
            }
        }
        buf.reset();
    }

    public final String getRawText()
    {
        int partsLength = ((SequenceInput)super.buffer).parts.length;
        StringBuffer result = new StringBuffer(16);
        // Stops at the first null part.
        for(int i = 0; i < partsLength && ((SequenceInput)super.buffer).parts[i] != null; i++)
        {
            FixedLengthField token;
            if((token = ((SequenceInput)super.buffer).parts[i]).blockType != 1)
                result.append(token.getText());
        }

        return result.toString();
    }

    public final String formatAmount()
    {
        StringBuffer buf;
        (buf = new StringBuffer()).append(getWholePart());
        int fractionalPart;
        // The fraction is padded to two digits, so 5 is written as ".05".
        if((fractionalPart = getFractionPart()) != 0)
            buf.append('.').append(fractionalPart >= 10 ? Integer.toString(fractionalPart) : (new StringBuffer()).append("0").append(fractionalPart).toString());
        return buf.toString();
    }

    public final long getAmountCents()
    {
        // A whole part of 12 with fraction 5 gives 1205.
        return 100L * getWholePart() + (long)getFractionPart();
    }

    public final long getWholePart()
    {
        String wholePartStr;
        // An empty whole part reads as 0; any other text must parse as a long.
        if((wholePartStr = ((SequenceInput)super.buffer).parts[0].getText().trim()).length() == 0)
            return 0L;
        else
            return Long.parseLong(wholePartStr);
    }

    public final int getFractionPart()
    {
        // There is no empty check, so an empty cents part makes parseInt throw.
        return Integer.parseInt(((SequenceInput)super.buffer).parts[2].getText().trim());
    }

    public final void setAmount(long rubles, int cents)
    {
        SequenceInput buf;
        (buf = (SequenceInput)super.buffer).parts[0].setText(Long.toString(rubles));
        // Cents below 10 get one leading zero, so 5 becomes "05".
        buf.parts[2].setText(cents < 10 ? (new StringBuffer()).append("0").append(cents).toString() : Integer.toString(cents));
        notifyListeners((short)0);
    }

    public final boolean isFilled()
    {
        return ((SequenceInput)super.buffer).isFilled();
    }

    /**
     * Parts are day, ".", month, "." and year; setDateFields and parseDateParts use indices 0, 2
     * and 4. A null date shows today.
     */
    public static PhoneAmountField createDateField(Date date)
    {
        PhoneAmountField dateField;
        (dateField = new PhoneAmountField()).fieldKind = 2;
        dateField.initCommands();
        FixedLengthField dayToken = new FixedLengthField((byte)2, 2, '0', 1);
        FixedLengthField dayDot = new FixedLengthField(".", (byte)0);
        FixedLengthField monthToken = new FixedLengthField((byte)2, 2, '0', 1);
        FixedLengthField monthDot = new FixedLengthField(".", (byte)0);
        FixedLengthField yearToken = new FixedLengthField((byte)2, 4, '0', 1);
        dateField.buffer = new SequenceInput(dateField, new FixedLengthField[] {
            dayToken, dayDot, monthToken, monthDot, yearToken
        });
        dateField.setDateFields(date);
        ((SequenceInput)dateField.buffer).reset();
        return dateField;
    }

    public static PhoneAmountField createDefaultDate()
    {
        return createDateField(null);
    }

    private void setDateFields(Date date)
    {
        // MONTH counts from 0, hence the +1.
        calendar.setTime(date == null ? new Date() : date);
        int datePart[] = {
            calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)
        };
        SequenceInput buf = (SequenceInput)super.buffer;
        String str;
        // Day and month are padded to two digits, so 1 February 2024 gives "01", "02" and "2024".
        if((str = Integer.toString(datePart[0])).length() == 1)
            str = (new StringBuffer()).append("0").append(str).toString();
        buf.parts[0].setText(str);
        if((str = Integer.toString(datePart[1])).length() == 1)
            str = (new StringBuffer()).append("0").append(str).toString();
        buf.parts[2].setText(str);
        buf.parts[4].setText(Integer.toString(datePart[2]));
    }

    public final Date getDate()
    {
        int datePart[] = parseDateParts();
        // Only year, month and day are set; the other calendar fields keep their previous values.
        calendar.set(Calendar.YEAR, datePart[0]);
        calendar.set(Calendar.MONTH, datePart[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, datePart[2]);
        return calendar.getTime();
    }

    /**
     * Returns year, month and day followed by three zeros. The texts are not trimmed, so an empty
     * or padded part throws NumberFormatException.
     */
    private int[] parseDateParts()
    {
        SequenceInput buf;
        int day = Integer.parseInt((buf = (SequenceInput)super.buffer).parts[0].getText());
        int month = Integer.parseInt(buf.parts[2].getText());
        int year = Integer.parseInt(buf.parts[4].getText());
        return (new int[] {
            year, month, day, 0, 0, 0
        });
    }

    public final String getIsoDate()
    {
        int datePart[] = parseDateParts();
        // The numbers are not padded: parts "01", "02" and "2024" give "2024-2-1", and
        // getDisplayDate gives "1.2.2024".
        return (new StringBuffer()).append("").append(datePart[0]).append('-').append(datePart[1]).append('-').append(datePart[2]).toString();
    }

    public final String getDisplayDate()
    {
        int datePart[] = parseDateParts();
        return (new StringBuffer()).append("").append(datePart[2]).append('.').append(datePart[1]).append('.').append(datePart[0]).toString();
    }

    /**
     * Reads one token after position. A token is either a backslash class (\d, \w or \\) followed
     * by *, + or a {...} length, or a run of literal characters up to the next backslash. Returns
     * null at the end sentinel. Malformed input throws IllegalArgumentException naming the pattern
     * and position.
     */
    private FixedLengthField readToken()
    {
        boolean required = false;
        String literal = null;
        int maxLength = this.maxLength;
        int visibleLength = this.maxLength;
        // getConstraints later maps charMode to a TextField constraint.
        int charMode = 65535;
        char ch;
        int blockType;
        label0:
            switch(ch = nextChar())
            {
            case 10: // '\n'
                return null;

            case 92: // '\\'
                switch(nextChar())
                {
                // \\ keeps the default charMode.
                case 92: // '\\'
                    break;

                case 100: // 'd'
                    charMode = 1;
                    break;

                case 119: // 'w'
                    charMode = 0xffff;
                    break;

                default:
                    throw new IllegalArgumentException((new StringBuffer()).append("[").append(pattern).append("](").append(position).append(")").toString());
                }
                char quantifier;
                switch(quantifier = nextChar())
                {
                case 42: // '*'
                    break;

                case 43: // '+'
                    required = true;
                    break;

                case 123: // '{'
                    blockType = 2;
                    // text after the comma, or the only number, is the length; text before it is the visible length
                    boolean scanning = true;
                    String visibleText = null;
                    String lengthText = "";
                    while(scanning)
                    {
                        char c;
                        if((c = nextChar()) == '}')
                        {
                            scanning = false;
                            continue;
                        }
                        if(c == ',')
                        {
                            visibleText = lengthText;
                            lengthText = "";
                            continue;
                        }
                        if(c == '\n')
                            throw new IllegalArgumentException((new StringBuffer()).append("Lex } not found! [").append(pattern).append("](").append(position).append(")").toString());
                        lengthText = (new StringBuffer()).append(lengthText).append(c).toString();
                    }

                    try
                    {
                        // "\d{2,10}" gives visible length 2 and length 10.
                        maxLength = Integer.valueOf(lengthText);
                        if(visibleText == null)
                        {
                            visibleLength = maxLength;
                            break label0;
                        }
                        visibleLength = Integer.valueOf(visibleText);
                        break label0;
                    }
                    catch(NumberFormatException e)
                    {
                        throw new IllegalArgumentException((new StringBuffer()).append("[").append(pattern).append("](").append(position).append(")\n").append(e.toString()).toString());
                    }

                default:
                    throw new IllegalArgumentException((new StringBuffer()).append("[").append(pattern).append("](").append(position).append(") char = ").append(quantifier).toString());
                }
                // * and + parts keep this.maxLength as both lengths, which createBuffer may then
                // reduce.
                blockType = 3;
                break;

            default:
                blockType = 1;
                charMode = 0xffff;
                StringBuffer literalBuf;
                (literalBuf = new StringBuffer(2)).append(ch);
                // Copies the following characters into the same literal until a backslash or the
                // end. this.position follows each copied character, so the next nextChar lands on
                // the backslash; "-\d{2}" yields the literal "-".
                int position = this.position + 1;
                while(position != this.maxLength - 1) 
                {
                    char c;
                    try
                    {
                        c = pattern.charAt(position);
                    }
                    catch(Exception e)
                    {
                        break;
                    }
                    if(c == '\\' || c == '\n')
                        break;
                    literalBuf.append(c);
                    this.position = position++;
                }

                maxLength = visibleLength = literalBuf.length();
                literal = literalBuf.toString();
                break;
            }
        FixedLengthField result;
        if(literal != null)
        {
            result = new FixedLengthField(literal, (byte)0);
        } else
        {
            // blockType is 2 for {...} tokens and 3 for * and + tokens.
            result = new FixedLengthField((byte)blockType, maxLength);
            result.setVisibleLength(visibleLength);
            result.charMode = charMode;
            result.required = required;
        }
        return result;
    }

    /**
     * Returns '\n' without moving position once the pattern is used up. readToken treats '\n' as
     * the end, so a real newline in a pattern acts the same way.
     */
    private char nextChar()
    {
        if(position + 1 < patternLength)
        {
            position++;
            return pattern.charAt(position);
        } else
        {
            return '\n';
        }
    }

    /**
     * Picks the command for fieldKind and sends event 3, which onEvent receives because
     * initCommands registered this field as a listener. Returns true whenever focusable, even when
     * no command was selected.
     */
    protected final boolean onFire()
    {
        if(!super.focusable)
            return false;
        if(fieldKind == 1 && super.commands.contains(MultiTapField.enterSumCommand))
        {
            super.selectedCommand = MultiTapField.enterSumCommand;
            notifyListeners((short)3);
            return true;
        }
        if(fieldKind == 0)
        {
            // Phone pattern fields have enterPhoneCommand, which is chosen ahead of
            // insertSymbolCommand.
            if(super.commands.contains(enterPhoneCommand))
            {
                super.selectedCommand = enterPhoneCommand;
                notifyListeners((short)3);
                return true;
            }
            if(super.commands.contains(MultiTapField.insertSymbolCommand))
            {
                super.selectedCommand = MultiTapField.insertSymbolCommand;
                notifyListeners((short)3);
                return true;
            }
        } else
        {
            if(fieldKind == 3)
            {
                super.selectedCommand = enterPhoneCommand;
                notifyListeners((short)3);
                return true;
            }
            if(fieldKind == 2)
            {
                super.selectedCommand = chooseDateCommand;
                notifyListeners((short)3);
                return true;
            }
        }
        return true;
    }
}
