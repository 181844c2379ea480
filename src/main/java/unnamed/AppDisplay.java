package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Painted screen: a vertical list of items with focus and scrolling, a soft-key bar at the bottom,
 * and the static stack of shown screens.
 */
public class AppDisplay extends Canvas implements EventListener {

    /** Screen size, taken from the first full-screen canvas */
    public static int width;
    public static int height;

    /** Use the platform's Commands instead of the painted soft-key bar */
    public static boolean nativeMenu = false;

    /** Taller soft-key bar */
    public static boolean wideLayout = false;

    /** Re-set the canvas command listener when item listeners change */
    public static boolean refreshCommandListener = false;

    /** 4 is a QWERTY keyboard whose letter keys carry the digits */
    public static int keypadType;

    public static boolean qwertyKeypad;

    /** 4 is BlackBerry */
    public static int platform;

    private static Display display;

    /** Shown screens; the last one is on top */
    private static final Vector stack = new Vector();

    private static long lastInputTime = System.currentTimeMillis();

    public Vector items = new Vector();

    /** Soft-key bar; it is also the canvas CommandListener */
    public final SoftKeyMenu menu;

    /** Relayout and repaint needed */
    public boolean dirty = true;

    /** Alternating row background */
    public boolean striped = false;

    /** List-style screen: focus wraps from the last row to the first */
    public boolean listMode = false;

    /** Focus the first focusable item when the screen is shown with nothing focused */
    public boolean autoFocus = true;

    /** False: not kept in the back history once another screen is shown */
    public boolean closable = true;

    /** Scroll position in px, valid range 0 ... contentHeight - viewHeight */
    public int offset;
    public int contentHeight;
    public int viewHeight;

    public int screenId;

    /** Per-screen user data */
    public Object selection;

    // kinetic scroll state, reached by AnimationThread and ScrollAnimator through the accessors
    private boolean animating;
    private boolean stopped;
    private int velocity;

    private int titleHeight;
    private int pressY;
    private int lastY;
    private long lastDragTime;
    private boolean dragged;
    private CanvasItem pressedItem;

    static {
        try {
            String name = System.getProperty("microedition.platform");
            if (name != null && (name.indexOf("RIM") != -1 || name.indexOf("BlackBerry") != -1)) {
                platform = 4;
                keypadType = 4;
            }
        } catch (Exception e) {
        }
    }

    public AppDisplay() {
        this(-1, null);
    }

    public AppDisplay(String title) {
        this(-1, title);
    }

    public AppDisplay(int screenId, String title) {
        this.screenId = screenId;
        setTitle(title);
        setFullScreenMode(!nativeMenu);
        if (width == 0) {
            width = getWidth();
            height = getHeight();
        }
        menu = new SoftKeyMenu(this);
        setCommandListener(menu);
    }

    // ------------------------------------------------------------------ screen stack

    public static Display getDisplay() {
        if (display == null) {
            display = Display.getDisplay(AppController.instance);
        }
        return display;
    }

    /** The screen on top, or null */
    public static AppDisplay current() {
        synchronized (stack) {
            return stack.isEmpty() ? null : (AppDisplay) stack.lastElement();
        }
    }

    /**
     * Shows a screen on top. A screen already in the stack is returned to: the screens above it are
     * dropped. A non-closable top screen is dropped too.
     */
    public static void show(AppDisplay screen) {
        if (screen == null) {
            return;
        }
        synchronized (stack) {
            int index = stack.indexOf(screen);
            if (index != -1) {
                stack.setSize(index + 1);
            } else {
                AppDisplay top = current();
                if (top != null && !top.closable) {
                    stack.removeElement(top);
                }
                stack.addElement(screen);
            }
        }
        if (screen.autoFocus && screen.getCurrentItem() == null) {
            screen.focusNext(0, 1);
        }
        screen.dirty = true;
        getDisplay().setCurrent(screen);
        screen.repaint();
    }

    /** Removes the screen; when it was on top the one below is shown again */
    public static void hide(AppDisplay screen) {
        boolean wasTop;
        synchronized (stack) {
            wasTop = current() == screen;
            stack.removeElement(screen);
        }
        AppDisplay top = current();
        if (wasTop && top != null) {
            show(top);
        }
    }

    /** Pops the top screen and shows the previous one */
    public static void goBack() {
        synchronized (stack) {
            if (stack.size() < 2) {
                return;
            }
            stack.removeElementAt(stack.size() - 1);
        }
        show(current());
    }

    /** Shows any displayable; a painted screen goes through the stack */
    public static void setCurrent(Displayable d) {
        if (d instanceof AppDisplay) {
            show((AppDisplay) d);
        } else {
            getDisplay().setCurrent(d);
        }
    }

    public static void refresh(AppDisplay screen) {
        if (screen != null) {
            screen.refresh();
        }
    }

    /** A new request starts a new idle period */
    public static void beginRequest() {
        lastInputTime = System.currentTimeMillis();
    }

    /** Milliseconds since the last key or pointer input */
    public static long getIdleTime() {
        return System.currentTimeMillis() - lastInputTime;
    }

    // ------------------------------------------------------------------ alerts

    /** Message alert over the current screen */
    public static void alert(String title, AlertType type, String message) {
        final Alert alert = new Alert(title, message, null, type);
        alert.setTimeout(Alert.FOREVER);
        // Display.setCurrent(Displayable) may be queued, and a screen shown just before would cover the
        // alert: the alert waits for the screens already asked for.
        getDisplay().callSerially(new Runnable() {
            public void run() {
                AppDisplay top = current();
                if (top != null) {
                    getDisplay().setCurrent(alert, top);
                } else {
                    getDisplay().setCurrent(alert);
                }
            }
        });
    }

    /**
     * Dialog screen with that id. Its menu holds the commands; a chosen command closes the dialog
     * and then reaches the listener as event 3.
     */
    public static void showAlert(int id, String title, AlertType type, String message, Command[] commands,
            EventListener listener) {
        AppDisplay dialog = new AppDisplay(id, title);
        dialog.closable = false;
        dialog.addItem(TextItem.create(message));
        for (int i = 0; commands != null && i < commands.length; i++) {
            dialog.menu.addCommand(commands[i]);
        }
        dialog.menu.setListener(dialog);
        dialog.menu.addListener(listener);
        if (type != null) {
            type.playSound(getDisplay());
        }
        show(dialog);
    }

    /** Message dialog with an OK command; the listener gets event 3 after it closes */
    public static void alertWithListener(String title, AlertType type, String message, EventListener listener) {
        showAlert(-1, title, type, message, new Command[] { SoftKeyMenu.okCommand }, listener);
    }

    /** A command chosen on a dialog closes it */
    public void onEvent(CanvasItem item, short event) {
        if (event == 3) {
            hide(this);
        }
    }

    // ------------------------------------------------------------------ items

    public void addItem(CanvasItem item) {
        addItem(item, items.size());
    }

    public void addItem(CanvasItem item, int index) {
        if (item == null) {
            return;
        }
        if (index > items.size()) {
            index = items.size();
        }
        item.screen = this;
        items.insertElementAt(item, index);
        item.needsLayout = true;
        dirty = true;
        repaint();
    }

    /** Accepts null and items that are not on this screen */
    public void removeItem(CanvasItem item) {
        int index = items.indexOf(item);
        if (index != -1) {
            removeItemAt(index);
        }
    }

    public void removeItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        CanvasItem item = (CanvasItem) items.elementAt(index);
        boolean hadFocus = item.focused;
        item.loseFocus();
        items.removeElementAt(index);
        if (item.screen == this) {
            item.screen = null;
        }
        if (hadFocus) {
            menu.commandsChanged = true;
        }
        dirty = true;
        repaint();
    }

    public void clearItems() {
        while (!items.isEmpty()) {
            removeItemAt(items.size() - 1);
        }
        offset = 0;
    }

    public void addText(String text) {
        addItem(TextItem.create(text));
    }

    /** Null when out of range */
    public CanvasItem getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return (CanvasItem) items.elementAt(index);
    }

    /** The focused item, or null */
    public CanvasItem getCurrentItem() {
        return getItem(getSelectedIndex());
    }

    /** Index of the focused item, or -1 */
    public int getSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (((CanvasItem) items.elementAt(i)).focused) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the focus to the item and scrolls it into view. Returns whether the focus moved.
     */
    public boolean setSelectedItem(CanvasItem item) {
        int index = items.indexOf(item);
        if (index == -1 || !item.focusable || item.focused) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            ((CanvasItem) items.elementAt(i)).loseFocus();
        }
        boolean moved = item.gainFocus();
        menu.commandsChanged = true;
        scrollTo(index);
        dirty = true;
        repaint();
        return moved;
    }

    public void refresh() {
        dirty = true;
        repaint();
    }

    /** Back from native input */
    public void resume() {
        refresh();
    }

    /** After native input is accepted */
    public void dispose() {
        refresh();
    }

    // ------------------------------------------------------------------ layout and paint

    /** Measures the items; returns the top y of each item in content coordinates */
    private int[] layout() {
        titleHeight = getTitle() == null ? 0 : CanvasItem.boldFont.getHeight() + 4;
        viewHeight = height - titleHeight - menu.measureHeight(width);
        int[] tops = new int[items.size()];
        int y = 0;
        for (int i = 0; i < tops.length; i++) {
            tops[i] = y;
            y += ((CanvasItem) items.elementAt(i)).measureHeight(width - 4);
        }
        contentHeight = y;
        return tops;
    }

    private int maxOffset() {
        return Math.max(0, contentHeight - viewHeight);
    }

    /** Scrolls so that the item at index is in view */
    private void scrollTo(int index) {
        int[] tops = layout();
        if (index < 0 || index >= tops.length) {
            return;
        }
        int top = tops[index];
        int bottom = top + ((CanvasItem) items.elementAt(index)).lastLayoutHeight;
        if (bottom - top > viewHeight || top < offset) {
            offset = top;
        } else if (bottom > offset + viewHeight) {
            offset = bottom - viewHeight;
        }
        offset = Math.max(0, Math.min(offset, maxOffset()));
    }

    /** Returns whether the offset changed */
    private boolean scrollBy(int delta) {
        int old = offset;
        offset = Math.max(0, Math.min(offset + delta, maxOffset()));
        repaint();
        return old != offset;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        int[] tops = layout();
        if (!animating) {
            offset = Math.max(0, Math.min(offset, maxOffset()));
        }
        String title = getTitle();
        if (title != null) {
            drawGradient(g, 0, 0, width, titleHeight, 0xe1e2e3, 0xbcbdbf);
            g.setColor(0);
            g.setFont(CanvasItem.boldFont);
            g.drawString(title, width / 2, 2, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, titleHeight, width, viewHeight);
        // A search thread may remove items after the layout was taken.
        for (int i = 0; i < tops.length && i < items.size(); i++) {
            CanvasItem item = (CanvasItem) items.elementAt(i);
            int y = titleHeight + tops[i] - offset;
            int h = item.lastLayoutHeight;
            item.screenX = 2;
            item.screenY = y;
            item.visible = y + h > titleHeight && y < titleHeight + viewHeight;
            if (item.visible) {
                item.paintBackground(g, 0, y, width, h);
                item.paintAt(g, 2, y, width - 4, h);
            }
        }
        if (contentHeight > viewHeight && viewHeight > 0) {
            // scroll bar
            int barHeight = Math.max(8, viewHeight * viewHeight / contentHeight);
            int barY = titleHeight + (viewHeight - barHeight) * Math.max(0, Math.min(offset, maxOffset())) / maxOffset();
            g.setColor(0x808080);
            g.fillRect(width - 2, barY, 2, barHeight);
        }
        g.setClip(0, 0, width, height);
        menu.paint(g);
        dirty = false;
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        refresh();
    }

    // ------------------------------------------------------------------ input

    /** Moves the focus from index in direction dir; returns whether it moved */
    private boolean focusNext(int index, int dir) {
        for (int i = index; i >= 0 && i < items.size(); i += dir) {
            CanvasItem item = (CanvasItem) items.elementAt(i);
            if (item.focusable) {
                return setSelectedItem(item);
            }
        }
        return false;
    }

    /** Up or down: focuses the next focusable item when in view, otherwise scrolls */
    private boolean traverse(int dir) {
        int[] tops = layout();
        int index = getSelectedIndex();
        int next = -1;
        for (int i = index + dir; i >= 0 && i < items.size(); i += dir) {
            if (((CanvasItem) items.elementAt(i)).focusable) {
                next = i;
                break;
            }
        }
        int step = Math.max(viewHeight / 3, 1) * dir;
        if (next != -1) {
            int top = tops[next];
            boolean inView = top < offset + viewHeight && top + ((CanvasItem) items.elementAt(next)).lastLayoutHeight > offset;
            if (inView || !scrollBy(step)) {
                return setSelectedItem((CanvasItem) items.elementAt(next));
            }
            return true;
        }
        if (scrollBy(step)) {
            return true;
        }
        if (listMode && index != -1) {
            return focusNext(dir > 0 ? 0 : items.size() - 1, dir);
        }
        return false;
    }

    protected void keyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        stopped = true;
        try {
            if (menu.expanded) {
                menu.onKeyPressed(keyCode);
                return;
            }
            CanvasItem item = getCurrentItem();
            if (item != null && item.onKeyPressed(keyCode)) {
                return;
            }
            int action = 0;
            try {
                action = getGameAction(keyCode);
            } catch (Exception e) {
            }
            if (keyCode == -5 || (keyCode >= 0 && action == FIRE && keyCode != KEY_NUM5)) {
                if (item != null && item.onFire()) {
                    return;
                }
                keyCode = -5;
            }
            if (menu.onKeyPressed(keyCode)) {
                return;
            }
            if (keyCode == -1 || action == UP && (keyCode < KEY_NUM0 || keyCode > KEY_NUM9)) {
                traverse(-1);
            } else if (keyCode == -2 || action == DOWN && (keyCode < KEY_NUM0 || keyCode > KEY_NUM9)) {
                traverse(1);
            }
        } finally {
            repaint();
        }
    }

    /** A held key: up and down keep moving; on an input a held digit key gives the digit itself. */
    protected void keyRepeated(int keyCode) {
        if (keyCode == -1 || keyCode == -2) {
            keyPressed(keyCode);
            return;
        }
        CanvasItem item = getCurrentItem();
        if (item != null && item.onKeyRepeated(keyCode)) {
            repaint();
        }
    }

    /** Hit test of a rectangle */
    public static boolean containsPoint(int x, int y, int w, int h, int px, int py) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    protected void pointerPressed(int x, int y) {
        lastInputTime = System.currentTimeMillis();
        stopped = true;
        velocity = 0;
        pressY = lastY = y;
        lastDragTime = System.currentTimeMillis();
        dragged = false;
        pressedItem = null;
        if (menu.expanded) {
            menu.onPointerPressed(x, y);
            repaint();
            return;
        }
        if (!nativeMenu && menu.showBar && y >= height - menu.fixedHeight) {
            menu.onKeyPressed(x < width / 2 ? -6 : -7);
            repaint();
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            CanvasItem item = (CanvasItem) items.elementAt(i);
            if (item.visible && containsPoint(0, item.screenY, width, item.lastLayoutHeight, x, y)) {
                pressedItem = item;
                break;
            }
        }
    }

    protected void pointerDragged(int x, int y) {
        if (pressedItem == null && y >= height - menu.fixedHeight) {
            return;
        }
        if (!dragged && Math.abs(y - pressY) < 6) {
            return;
        }
        dragged = true;
        long now = System.currentTimeMillis();
        long dt = Math.max(1, now - lastDragTime);
        velocity = (int) Math.max(-5000, Math.min(5000, (lastY - y) * 1000 / dt));
        offset += lastY - y;
        lastY = y;
        lastDragTime = now;
        repaint();
    }

    protected void pointerReleased(int x, int y) {
        CanvasItem item = pressedItem;
        pressedItem = null;
        if (dragged) {
            dragged = false;
            stopped = false;
            if (offset < 0) {
                new ScrollAnimator(this, true).start();
            } else if (offset > maxOffset()) {
                new ScrollAnimator(this, false).start();
            } else if (velocity != 0 && System.currentTimeMillis() - lastDragTime < 100) {
                new AnimationThread(this).start();
            }
            return;
        }
        if (item == null || !item.focusable) {
            return;
        }
        // a tap focuses an item; a tap on the focused item is the fire key
        if (!item.focused) {
            setSelectedItem(item);
        } else if (!item.onPointerPressed(x - item.screenX, y - item.screenY)) {
            keyPressed(-5);
        }
        repaint();
    }

    // ------------------------------------------------------------------ painting helpers

    /** Vertical gradient from colorTop to colorBottom */
    public static void drawGradient(Graphics g, int x, int y, int w, int h, int colorTop, int colorBottom) {
        fillGradient(false, g, x, y, w, h, colorTop, colorBottom);
    }

    /** Gradient from c1 to c2, left to right when horizontal, else top to bottom */
    public static void fillGradient(boolean horizontal, Graphics g, int x, int y, int w, int h, int c1, int c2) {
        int steps = horizontal ? w : h;
        for (int i = 0; i < steps; i++) {
            int r = blend(c1 >> 16 & 0xff, c2 >> 16 & 0xff, i, steps);
            int gr = blend(c1 >> 8 & 0xff, c2 >> 8 & 0xff, i, steps);
            int b = blend(c1 & 0xff, c2 & 0xff, i, steps);
            g.setColor(r, gr, b);
            if (horizontal) {
                g.drawLine(x + i, y, x + i, y + h - 1);
            } else {
                g.drawLine(x, y + i, x + w - 1, y + i);
            }
        }
    }

    private static int blend(int a, int b, int i, int steps) {
        return steps <= 1 ? a : a + (b - a) * i / (steps - 1);
    }

    // ------------------------------------------------------------------ kinetic scroll accessors

    /** The end of an animation repaints, which brings the offset back into range */
    static void setAnimating(AppDisplay screen, boolean animating) {
        screen.animating = animating;
        if (!animating) {
            screen.repaint();
        }
    }

    static boolean isAnimating(AppDisplay screen) {
        return screen.animating;
    }

    static int getVelocity(AppDisplay screen) {
        return screen.velocity;
    }

    static boolean isStopped(AppDisplay screen) {
        return screen.stopped;
    }

    static boolean isOnScreen(AppDisplay screen) {
        return screen.isShown();
    }

    static void reduceVelocity(AppDisplay screen, int step) {
        screen.velocity -= step;
    }

    static void clearVelocity(AppDisplay screen) {
        screen.velocity = 0;
    }
}
