/*
 * Text rows painted on canvas screens: plain text, labels, icon rows, label/value rows, buttons,
 * popup entries and option or check rows. computeHeight wraps the text and the value into cached
 * line arrays for a given width, and paint draws those arrays within the last laid-out size,
 * building them first if needed. Layout and paint use the same padding sums, so the text lands
 * where it was measured. Pressing fire on a check row toggles it; an option also clears the other
 * options on its screen, and setChecked fires event 1 when the state changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Painted text row: wrapped text, an optional icon on the left, an optional value line under the
 * text, an optional check mark and an optional default command. Choosing a check row fires event
 * 1; commands reach the listeners through the screen's menu as event 3.
 */
public class TextItem extends CanvasItem {

    /** Arrow drawn at the right of choosers */
    public static Image arrowIcon;

    /**
     * Margin around the content and gap between the check mark, the icon and the text; textLeft
     * and paint must add it the same way.
     */
    private static final int PAD = 3;

    /**
     * Wrapped separately and drawn in bold under the text; null means no value line.
     */
    private String value;
    private boolean checkable;
    private boolean checked;
    /** 0: an option, choosing it clears the other options on the screen; else a check box */
    private int checkType;
    /**
     * Buttons always get a frame and are laid out 4 px taller, with the content moved down 2 px.
     */
    private boolean button;

    /**
     * Cached by computeHeight for the last layout width; null until the first layout.
     */
    private String[] lines;
    private String[] valueLines;

    static {
        try {
            arrowIcon = Image.createImage("/iArrow.png");
        } catch (Throwable e) {
            // blank placeholder: ChoiceField always draws it
            arrowIcon = Image.createImage(8, 8);
        }
    }

    /**
     * Convenience constructors: left-aligned, default font, unless an icon is given.
     */
    public TextItem(String text) {
        this(text, 0, null, CanvasItem.defaultFont);
    }

    public TextItem(String text, int align) {
        this(text, align, null, CanvasItem.defaultFont);
    }

    public TextItem(String text, Image icon) {
        this(text, 0, icon, CanvasItem.defaultFont);
    }

    /** align: 0 left, 1 centre, 2 right */
    public TextItem(String text, int align, Image icon, Font font) {
        // Null text is stored as "" so wrapText always gets a string; needsLayout forces a measure
        // before the first paint.
        this.text = text == null ? "" : text;
        this.align = align;
        this.icon = icon;
        this.itemFont = font == null ? CanvasItem.defaultFont : font;
        this.striped = true;
        this.needsLayout = true;
    }

    // ------------------------------------------------------------------ factories

    /** Static text paragraph */
    public static TextItem create(String text) {
        return new TextItem(text);
    }

    /** Caption placed above an input */
    public static TextItem createLabel(String text) {
        // Not focusable, gray tiny font, no stripe.
        TextItem item = new TextItem(text, 0, null, CanvasItem.tinyFont);
        item.foreColor = 0x404040;
        item.striped = false;
        return item;
    }

    /** Selectable row with an icon */
    public static TextItem create(String text, Image icon) {
        TextItem item = new TextItem(text, icon);
        item.focusable = true;
        return item;
    }

    /** Selectable row carrying data */
    public static TextItem create(String text, Object data) {
        // The cast picks the icon overload; a plain null would match several create methods.
        TextItem item = create(text, (Image) null);
        item.data = data;
        return item;
    }

    /** Label and value row */
    public static TextItem create(String label, String value) {
        // The value becomes a bold line under the label; the row is not focusable.
        TextItem item = new TextItem(label);
        item.setValue(value);
        return item;
    }

    /** Option or check row; type 0 is an option among the screen's options */
    public static TextItem create(String text, boolean checked, int type) {
        TextItem item = create(text, (Image) null);
        item.checkable = true;
        item.checked = checked;
        item.checkType = type;
        return item;
    }

    /** Selectable row reporting to the listener */
    public static TextItem create(EventListener listener, String text, Image icon) {
        TextItem item = create(text, icon);
        item.setListener(listener);
        return item;
    }

    /** Button row: the command's label, fired with the command */
    public static TextItem createButton(Command command) {
        // Align 1 centres the command's label; the command becomes the row's default, so fire
        // triggers it.
        TextItem item = new TextItem(command.getLabel(), 1, null, CanvasItem.boldFont);
        item.focusable = true;
        item.button = true;
        item.striped = false;
        item.setDefaultCommand(command);
        return item;
    }

    /** Selectable row fired with a default command */
    public static TextItem createItem(String text, Image icon, Command command, int align) {
        TextItem item = create(text, icon);
        item.align = align;
        item.setDefaultCommand(command);
        return item;
    }

    /** Entry of the soft-key popup */
    public static TextItem createMenuItem(String text, Image icon) {
        TextItem item = create(text, icon);
        item.striped = false;
        return item;
    }

    /** Text row of a server message */
    public static TextItem createMessage(int id) {
        // Falls back to a generic text with the number: id 42 with no known message gives "Ошибка
        // 42".
        String message = ServerRequest.errorMessage(id);
        return create(message == null ? "Ошибка " + id : message);
    }

    // ------------------------------------------------------------------ state

    public void setIcon(Image icon) {
        // A new icon changes the text's left offset, so the row is laid out again.
        if (this.icon != icon) {
            this.icon = icon;
            needsLayout = true;
            requestRepaint();
        }
    }

    /** The value line under the text */
    public void setValue(String value) {
        // Always re-lays out, even when the value is unchanged.
        this.value = value;
        needsLayout = true;
        requestRepaint();
    }

    public String getValue() {
        return value;
    }

    public void setChecked(boolean checked) {
        // Event 1 fires only on a real change; options cleared by onKeyPressed have their field
        // set directly and so get no event.
        if (this.checked != checked) {
            this.checked = checked;
            requestRepaint();
            notifyListeners((short) 1);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setText(String text) {
        super.setText(text == null ? "" : text);
    }

    /** Fire toggles a check row; an option clears the other options of its screen */
    protected boolean onKeyPressed(int keyCode) {
        // Keys other than fire, and rows that are not checkable, return false so the screen can
        // handle them.
        if (keyCode != -5 || !checkable) {
            return false;
        }
        // Options (type 0) act as a group across the whole screen: all others are unchecked and
        // this one is always set, never toggled off.
        if (checkType == 0) {
            if (screen != null) {
                for (int i = 0; i < screen.items.size(); i++) {
                    Object other = screen.items.elementAt(i);
                    if (other != this && other instanceof TextItem && ((TextItem) other).checkable
                            && ((TextItem) other).checkType == 0) {
                        ((TextItem) other).checked = false;
                    }
                }
            }
            setChecked(true);
        } else {
            setChecked(!checked);
        }
        return true;
    }

    // ------------------------------------------------------------------ layout and paint

    private int textLeft() {
        // Example: checkable, font 16 px, icon 20 px wide: 3 + (16 + 3) + (20 + 3) = 45.
        int left = PAD;
        if (checkable) {
            left += itemFont.getHeight() + PAD;
        }
        if (icon != null) {
            left += icon.getWidth() + PAD;
        }
        return left;
    }

    protected int computeHeight(int width) {
        // Example: 2 text lines at 16 px and 1 value line at 16 px give 48, plus 6 padding = 54,
        // or 58 for a button; a taller icon raises the content height to its own.
        int textWidth = width - textLeft() - PAD;
        lines = wrapText(itemFont, text == null ? "" : text, textWidth);
        valueLines = value == null ? null : wrapText(CanvasItem.boldFont, value, textWidth);
        int h = lines.length * itemFont.getHeight();
        if (valueLines != null) {
            h += valueLines.length * CanvasItem.boldFont.getHeight();
        }
        if (icon != null) {
            h = Math.max(h, icon.getHeight());
        }
        return h + 2 * PAD + (button ? 4 : 0);
    }

    protected void paint(Graphics g) {
        int width = lastLayoutWidth;
        int height = lastLayoutHeight;
        // A row painted before any layout wraps its text here using the last width.
        if (lines == null) {
            computeHeight(width);
        }
        if (focused) {
            g.setColor(0xf1f5fa);
            g.fillRect(0, 0, width, height);
        }
        // Buttons are always framed; other rows only while focused.
        if (button || focused) {
            drawFrame(g, 0, 0, width, height, focused);
        }
        int x = PAD;
        int top = PAD + (button ? 2 : 0);
        if (checkable) {
            // The mark is the font height minus 4: with a 16 px font, a 12 px circle or square,
            // filled 7 px inset by 3 px when checked.
            int size = itemFont.getHeight() - 4;
            g.setColor(0x404040);
            if (checkType == 0) {
                g.drawArc(x, top + 2, size, size, 0, 360);
                if (checked) {
                    g.fillArc(x + 3, top + 5, size - 5, size - 5, 0, 360);
                }
            } else {
                g.drawRect(x, top + 2, size, size);
                if (checked) {
                    g.fillRect(x + 3, top + 5, size - 5, size - 5);
                }
            }
            x += itemFont.getHeight() + PAD;
        }
        if (icon != null) {
            // The icon is centred on the full row height, while the text starts at the top
            // padding.
            g.drawImage(icon, x, height / 2, Graphics.LEFT | Graphics.VCENTER);
            x += icon.getWidth() + PAD;
        }
        int textWidth = width - x - PAD;
        // Example: width 100 and x 3 leave 94 px, so centred text is anchored at 50 and
        // right-aligned text at 97.
        int anchorX = align == 1 ? x + textWidth / 2 : align == 2 ? x + textWidth : x;
        int anchor = (align == 1 ? Graphics.HCENTER : align == 2 ? Graphics.RIGHT : Graphics.LEFT) | Graphics.TOP;
        int y = top;
        g.setColor(foreColor);
        g.setFont(itemFont);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], anchorX, y, anchor);
            y += itemFont.getHeight();
        }
        if (valueLines != null) {
            g.setFont(CanvasItem.boldFont);
            for (int i = 0; i < valueLines.length; i++) {
                g.drawString(valueLines[i], anchorX, y, anchor);
                y += CanvasItem.boldFont.getHeight();
            }
        }
    }

    /** Word wrap to the width; a '\n' always breaks the line */
    public static String[] wrapText(Font font, String text, int width) {
        // Each '\n' starts a new paragraph. Because the loop runs while start is at most the
        // length, "a\n" gives "a" and "", and "" gives one empty line.
        Vector result = new Vector();
        int start = 0;
        int length = text.length();
        while (start <= length) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = length;
            }
            wrapLine(font, text.substring(start, end), width, result);
            start = end + 1;
        }
        String[] lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }

    private static void wrapLine(Font font, String line, int width, Vector result) {
        // Takes the longest prefix that fits, at least one character, then moves the cut back to
        // the last space at or before it. Example: if "hello w" fits, the space at 5 cuts "hello"
        // and "world" is wrapped next. A word with no earlier space is cut mid-word, and the rest
        // is trimmed.
        while (font.stringWidth(line) > width && line.length() > 1) {
            int cut = line.length();
            while (cut > 1 && font.substringWidth(line, 0, cut) > width) {
                cut--;
            }
            int space = line.lastIndexOf(' ', cut);
            if (space > 0) {
                cut = space;
            }
            result.addElement(line.substring(0, cut));
            line = line.substring(cut).trim();
        }
        result.addElement(line);
    }
}
