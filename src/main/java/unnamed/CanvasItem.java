package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of a painted list item. It caches its height per width and holds its own commands, plus
 * either one event listener or a list of them.
 */
public abstract class CanvasItem {

    /** Plain font in the system default face and size */
    public static final Font defaultFont;

    /** Bold font derived from system default */
    public static final Font boldFont;

    /** Small system font with face=FACE_SYSTEM, style=STYLE_PLAIN, size=SIZE_SMALL */
    public static final Font tinyFont;

    public Font itemFont;
    public int foreColor;
    public int backColor;
    public int textColor;
    protected String text;
    public Image icon;
    public boolean focusable;

    /** True when geometry must be recomputed on next measureHeight() */
    protected boolean needsLayout;

    /** Whether this item should paint a striped (alternating) background */
    public boolean striped;

    public long timestamp;

    protected AppDisplay screen;
    protected boolean focused;
    protected boolean selected;

    protected boolean visible;

    public int align;

    protected int screenX;
    protected int screenY;
    protected int lastLayoutWidth;
    protected int lastLayoutHeight;
    public int fixedHeight;

    protected Vector commands;
    protected Command defaultCommand;
    protected boolean commandsChanged;
    protected Command selectedCommand;

    private EventListener listener;
    private Vector listeners;

    public Object data;
    public int index;

    static {
        // defaultFont and boldFont keep the system face and size and differ only in style: 0 is
        // plain and 1 is bold. tinyFont uses face 0 and size 8, the MIDP constants for system face
        // and small size.
        Font base;
        int face = (base = Font.getDefaultFont()).getFace();
        int size = base.getSize();
        defaultFont = Font.getFont(face, Font.STYLE_PLAIN, size);
        boldFont = Font.getFont(face, Font.STYLE_BOLD, size);
        tinyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    {
        this.itemFont = defaultFont;
        this.foreColor = 0;
        this.textColor = 16777215;
        this.backColor = 16777215;
        this.focusable = false;
        this.needsLayout = false;
        this.striped = false;
        this.align = 0;
        this.visible = false;
        // -1 means no fixed height, so measureHeight() computes the height and caches it.
        this.fixedHeight = -1;
        this.commands = null;
        this.defaultCommand = null;
        this.commandsChanged = false;
        this.listener = null;
        this.listeners = null;
        this.index = -1;
    }

    /**
     * Sets the text and triggers relayout + repaint if changed.
     */
    public void setText(String text) {
        // Compares references, so an equal string in a different object still forces relayout and
        // event 0.
        if (this.text != text) {
            this.text = text;
            needsLayout = true;
            if (screen != null) {
                screen.dirty = true;
            }
            notifyListeners((short) 0);
        }
    }

    /** Returns the raw text */
    public String getText() {
        return text;
    }

    /** Returns the screen (AppDisplay) this item is attached to, or null */
    public final AppDisplay getScreen() {
        return screen;
    }

    /**
     * Paints the item at the given position onto the graphics context.
     * Saves and restores clip, translate, color, and font state.
     */
    final void paintAt(Graphics g, int x, int y, int width, int height) {
        int saveX = g.getClipX();
        int saveY = g.getClipY();
        int saveW = g.getClipWidth();
        int saveH = g.getClipHeight();

        // The clip is saved because translate and clipRect change it, and it is restored after
        // paint().
        g.setClip(saveX, saveY, saveW, saveH);
        // After translate, paint() draws in item coordinates from 0,0, clipped to width by height.
        g.translate(x, y);
        g.clipRect(0, 0, width, height);

        int savedColor = g.getColor();
        Font savedFont = g.getFont();

        g.setColor(foreColor);
        g.setFont(itemFont);
        paint(g);

        // Undoes the translate and restores clip, color and font, so the next item starts from the
        // caller's state.
        g.translate(-x, -y);
        g.setClip(saveX, saveY, saveW, saveH);
        g.setColor(savedColor);
        g.setFont(savedFont);
    }

    /**
     * Fills the background rectangle.
     * Uses the striped background color for odd-indexed items in striped mode.
     */
    protected void paintBackground(Graphics g, int x, int y, int width, int height) {
        // Odd positions in screen.items get the fixed stripe colour only when both the item and
        // the screen enable striping; screen must be non-null here.
        int color = (striped && screen.striped && screen.items.indexOf(this) % 2 > 0) ? 15857146 : backColor;
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /** Abstract paint method -- subclasses implement to draw their content */
    protected abstract void paint(Graphics g);

    /** Requests a repaint by marking the screen dirty and calling repaint() */
    public final void requestRepaint() {
        if (screen != null) {
            screen.dirty = true;
            screen.repaint();
        }
    }

    /**
     * Returns the measured height for the given width.
     * If fixedHeight is set, returns that directly.
     * Otherwise, uses a dirty flag to cache computeHeight() results.
     */
    final int measureHeight(int width) {
        // A fixed height bypasses computeHeight() and the width cache.
        if (fixedHeight != -1) {
            return lastLayoutHeight = fixedHeight;
        }
        // Recomputes only when marked for layout or when the width differs from the last call.
        if (!needsLayout && lastLayoutWidth == width) {
            return lastLayoutHeight;
        }
        lastLayoutWidth = width;
        lastLayoutHeight = computeHeight(width);
        needsLayout = false;
        return lastLayoutHeight;
    }

    /** Abstract height computation -- subclasses implement to return natural height for given width */
    protected abstract int computeHeight(int width);

    /** Returns false by default */
    protected boolean onKeyPressed(int keyCode) {
        return false;
    }

    /** Returns false by default */
    protected boolean onKeyRepeated(int keyCode) {
        return false;
    }

    /** Returns false by default */
    protected boolean onPointerPressed(int x, int y) {
        return false;
    }

    /** Returns false by default */
    protected boolean onFire() {
        return false;
    }

    /**
     * Sets focused=true on a focusable, unfocused item and fires event 4 to the listener.
     * Returns true if state changed.
     */
    public final boolean gainFocus() {
        // Events 4 and 5 go only to the single listener slot, never to listeners added through
        // addListener.
        if (focusable && !focused) {
            focused = true;
            if (listener != null) {
                listener.onEvent(this, (short) 4);
            }
            return true;
        }
        return false;
    }

    /**
     * Sets focused=false on a focusable, focused item and fires event 5 to the listener.
     * Returns true if state changed.
     */
    public final boolean loseFocus() {
        if (focusable && focused) {
            focused = false;
            if (listener != null) {
                listener.onEvent(this, (short) 5);
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the default command and marks commandsChanged if it differs.
     */
    public void setDefaultCommand(Command command) {
        // commandsChanged is set only when the default command really changes.
        if (command != defaultCommand) {
            defaultCommand = command;
            commandsChanged = true;
        }
    }

    /**
     * Adds a command to this item. Returns true if the command was new (not already present).
     * Lazily creates the commands Vector if absent.
     */
    public final boolean addCommand(Command command) {
        if (command == null) {
            return false;
        }
        if (commands == null) {
            commands = new Vector();
        }
        if (!commands.contains(command)) {
            commands.addElement(command);
            commandsChanged = true;
            return true;
        }
        return false;
    }

    /**
     * Removes ALL commands from this item and clears the default command.
     */
    public final void clearCommands() {
        // commandsChanged is set only if a commands Vector existed. The Vector is then dropped,
        // and the next addCommand() creates a new one.
        if (commands != null) {
            commands.removeAllElements();
            commandsChanged = true;
        }
        defaultCommand = null;
        commands = null;
    }

    /**
     * Removes a specific command (or the default command if it matches).
     * Returns true if a command was removed.
     */
    public final boolean removeCommand(Command command) {
        if (commands != null && commands.contains(command)) {
            commands.removeElement(command);
            commandsChanged = true;
            return true;
        }
        // A command that is both in the Vector and the default is removed only from the Vector by
        // a single call.
        if (command == defaultCommand) {
            defaultCommand = null;
            commandsChanged = true;
            return true;
        }
        return false;
    }

    /** Returns the last selected command */
    public final Command getSelectedCommand() {
        return selectedCommand;
    }

    /** Sets a single EventListener. Also triggers screen command listener update if needed. */
    public final void setListener(EventListener l) {
        listener = l;
        if (screen != null && AppDisplay.refreshCommandListener) {
            screen.setCommandListener(screen.menu);
        }
    }

    /**
     * Adds an EventListener.
     * If null, no-op. If this is the first listener and a single listener was already set,
     * creates a Vector containing the existing listener first.
     */
    public final void addListener(EventListener l) {
        // The command listener refresh runs even when l is null.
        if (screen != null && AppDisplay.refreshCommandListener) {
            screen.setCommandListener(screen.menu);
        }

        if (l != null) {
            // Once the Vector exists, notifyListeners uses only the Vector, so the single listener
            // is copied in first to keep receiving events.
            if (listeners == null) {
                listeners = new Vector();
                if (listener != null) {
                    listeners.addElement(listener);
                }
            }
            if (!listeners.contains(l)) {
                listeners.addElement(l);
            }
        }
    }

    /** Removes a listener from both the single listener slot and the listeners Vector */
    public final void removeListener(EventListener l) {
        if (listener == l) {
            listener = null;
        }
        if (listeners != null && listeners.contains(l)) {
            listeners.removeElement(l);
        }
    }

    /**
     * Notifies all registered listeners of an event.
     * Iterates the Vector if present, otherwise dispatches to the single listener.
     */
    protected void notifyListeners(short event) {
        try {
            if (listeners != null) {
                // Each listener runs in its own try, so one failing listener does not stop the
                // others.
                listeners.trimToSize();
                for (int i = 0; i < listeners.size(); i++) {
                    EventListener l;
                    if ((l = (EventListener) listeners.elementAt(i)) != null) {
                        try {
                            l.onEvent(this, event);
                        } catch (Exception e) {
                            // individual listener failed -- skip
                        }
                    }
                }
                // When a Vector is present, the single slot is skipped.
                return;
            }
            if (listener != null) {
                listener.onEvent(this, event);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Releases the font, text, icon and data; screen, commands and listeners are kept.
     */
    public void dispose() {
        itemFont = null;
        text = null;
        icon = null;
        data = null;
    }

    /**
     * Draws a frame around an item.
     * If focused, draws a rounded rectangle with color 0x0080FF.
     * Always draws a rectangle border at 1px offset with color 0x000080.
     * Returns max(2, corner radius / 2).
     */
    protected static int drawFrame(Graphics g, int x, int y, int width, int height, boolean focused) {
        // The corner radius is a quarter of the height, capped at 5: height 12 gives 3, height 40
        // gives 5.
        int rx = Math.min(height / 4, 5);
        if (focused) {
            g.setColor(33023);
            g.drawRoundRect(x, y, width - 1, height - 1, rx, rx);
        }
        g.setColor(128);
        g.drawRect(x + 1, y + 1, width - 2 - 1, height - 2 - 1);
        // rx never exceeds 5, so rx / 2 is at most 2 and the result is always 2.
        return Math.max(2, rx / 2);
    }
}
