/*
 * Draws the bottom soft-key bar of a canvas screen and, when more than two commands are present, a
 * popup list above it; with a native menu it adds the commands to the platform Displayable
 * instead. The command set merges the menu's own commands with those of the screen's current item.
 * It is rebuilt and sorted by priority when either side has set commandsChanged: during paint, or
 * on event 4. Keys, pointer taps and platform commandAction all set selectedCommand and fire event
 * 3 through notifyListeners, which also passes the event to the current item when that item owns
 * the command.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the comparator for its own command list, as the listener of its items' events, and as
 * the platform CommandListener when the native menu is used.
 */
public final class SoftKeyMenu extends CanvasItem implements EventListener, ObjectComparator, CommandListener {
    private static Font systemFont = Font.getDefaultFont();
    /**
     * Shared commands with empty labels, told apart by identity; the third argument is the
     * priority, and after sorting lower values come first, so backCommand (0) sorts ahead of
     * exitCommand (9) and okCommand (10).
     */
    public static final Command okCommand = new Command("", Command.OK, 10);
    public static final Command exitCommand = new Command("", Command.EXIT, 9);

    static {
        // constructed but never kept
        new Command("", Command.HELP, 10);
    }

    public static final Command backCommand = new Command("", Command.BACK, 0);
    public static final Command itemCommand = new Command("", Command.ITEM, 10);
    /** A picked row; a command of its own, so it is told apart from itemCommand */
    public static final Command selectCommand = new Command("", Command.ITEM, 10);

    /**
     * True while the popup list is open; rebuildCommands resets it whenever two or fewer commands
     * remain.
     */
    boolean expanded = false;
    /**
     * When false the bar itself is not drawn, but an open popup still is.
     */
    public boolean showBar = true;

    /**
     * Deduplicated, priority-sorted merge of item and own commands; entry 0 is one soft key, entry
     * 1 the other when there are exactly two, and entries 1 onward fill the popup when there are
     * more.
     */
    private Vector shownCommands = new Vector();
    /**
     * Popup rows, one for each shownCommands entry from index 1; null unless more than two
     * commands are shown.
     */
    private Vector itemWidgets = null;

    /**
     * Highlighted popup row; -1 until a popup has been built, then reset to 0 on each rebuild.
     */
    private int selectedIndex = -1;
    /**
     * Popup pixel height: 5 for the top gradient plus the measured height of every row; -1 before
     * the first build.
     */
    private int popupHeight = -1;

    private static Image menuItemIcon;
    public static Image pointIcon;
    /**
     * The menu's own default, used only when the current item has no default of its own.
     */
    private Command ownDefaultCommand;


    /**
     * A missing image leaves its icon null; popup rows are then laid out and drawn without one.
     */
    public static void loadIcons() {
        try {
            menuItemIcon = Image.createImage("/iMenuItem.png");
        } catch (IOException ignored) {
        }
        try {
            pointIcon = Image.createImage("/iPoint.png");
        } catch (IOException ignored) {
        }
    }

    /**
     * Bar height is the font height plus 3 px above and below, plus 1, plus 4 more on wide
     * layouts: a 16 px font gives 23, or 27 when wide. With the native menu the bar takes no
     * canvas space.
     */
    SoftKeyMenu(AppDisplay screen) {
        this.screen = screen;
        this.itemFont = systemFont;
        this.foreColor = 0;

        if (AppDisplay.nativeMenu) {
            this.fixedHeight = 0;
        } else {
            this.fixedHeight = itemFont.getHeight() + 3 * 2;
            if (!AppDisplay.nativeMenu) this.fixedHeight++;
            if (AppDisplay.wideLayout) this.fixedHeight += 4;
        }
    }

    /**
     * The current item's default wins over the menu's own default; item and own commands are both
     * kept, with duplicates dropped.
     */
    private void rebuildCommands(CanvasItem item) {
        defaultCommand = null;
        Command itemDefault = item == null ? null : item.defaultCommand;
        Vector itemCommands = item == null ? null : item.commands;

        // update platform menu
        if (AppDisplay.nativeMenu && screen != null) {
            Vector ownCommands = commands;
            int ownCount = ownCommands == null ? 0 : ownCommands.size();
            for (int j = 0; j < shownCommands.size(); j++) {
                screen.removeCommand((Command) shownCommands.elementAt(j));
            }
            screen.removeCommand(ownDefaultCommand);
            if (itemDefault != null) {
                screen.addCommand(itemDefault);
            } else if (ownDefaultCommand != null) {
                screen.addCommand(ownDefaultCommand);
            }
            for (int j = 0; j < ownCount; j++) {
                screen.addCommand((Command) ownCommands.elementAt(j));
            }
            if (itemDefault != null) {
                screen.addCommand(itemDefault);
            }
            if (itemCommands != null) {
                for (int j = 0; j < itemCommands.size(); j++) {
                    screen.addCommand((Command) itemCommands.elementAt(j));
                }
            }
        }

        // update canvas menu
        shownCommands.removeAllElements();
        itemWidgets = null;
        // Item commands go in first and own commands after; a default becomes defaultCommand only
        // if it was not already listed, so an item default that is also an item command leaves
        // room for the own default.
        Command ownDefault = ownDefaultCommand;
        Vector ownCommands = commands;
        if (itemCommands != null) {
            for (int j = 0; j < itemCommands.size(); j++) {
                Command add = (Command) itemCommands.elementAt(j);
                if (!shownCommands.contains(add)) shownCommands.addElement(add);
            }
        }
        if (ownCommands != null) {
            for (int j = 0; j < ownCommands.size(); j++) {
                Command add = (Command) ownCommands.elementAt(j);
                if (!shownCommands.contains(add)) shownCommands.addElement(add);
            }
        }
        if (itemDefault != null && !shownCommands.contains(itemDefault)) {
            shownCommands.addElement(itemDefault);
            defaultCommand = itemDefault;
        } else if (ownDefault != null && !shownCommands.contains(ownDefault)) {
            shownCommands.addElement(ownDefault);
            defaultCommand = ownDefault;
        }
        // Insertion sort is stable, so commands with equal priority keep the item-before-own order
        // built above.
        if (shownCommands.size() > 1) StreamUtil.sort(shownCommands, this);

        int size = shownCommands.size();
        // Example: four commands give three popup rows for entries 1 to 3, each measured at the
        // screen width less 4, plus 5 px on top; entry 0 stays on its soft key.
        if (size > 2) {
            popupHeight = 5;
            for (int j = 1; j < size; j++) {
                Command cmd = (Command) shownCommands.elementAt(j);
                TextItem entry =
                        TextItem.createMenuItem(cmd.getLabel(), menuItemIcon);
                // The default command's row is drawn bold.
                entry.itemFont = cmd == defaultCommand ? CanvasItem.boldFont : CanvasItem.defaultFont;
                popupHeight = popupHeight + entry.measureHeight(AppDisplay.width - 2 * 2);
                entry.data = cmd;
                if (itemWidgets == null) itemWidgets = new Vector();
                itemWidgets.addElement(entry);
            }
            if (itemWidgets.size() > 0) selectedIndex = 0;
        } else expanded = false;
        // Clearing both flags stops paint from rebuilding again until the menu or the item changes
        // its commands.
        commandsChanged = false;
        if (item != null) item.commandsChanged = false;
    }

    public final void paint(Graphics gr) {
        try {
            // The clip covers the whole screen because the popup is drawn above the bar, over the
            // content.
            gr.setClip(0, 0, AppDisplay.width, AppDisplay.height);
            CanvasItem current =
                    screen.getCurrentItem();

            if (commandsChanged || (current != null &&
                    current.commandsChanged)) {
                rebuildCommands(current);
            }

            // With the native menu nothing is drawn here; the platform shows the commands.
            if (!AppDisplay.nativeMenu) {
                if (showBar) {
                    AppDisplay.drawGradient(gr, 0, AppDisplay.height -
                            fixedHeight + 1, AppDisplay.width, fixedHeight - 1, 0xbcbdbf,
                            0xe1e2e3);
                    gr.setColor(0x606060);
                    gr.drawLine(0, AppDisplay.height - fixedHeight, AppDisplay.width,
                            AppDisplay.height - fixedHeight);

                    int size;
                    if ((size = shownCommands.size()) != 0) {
                        gr.setColor(foreColor);
                        gr.setFont(itemFont);
                        int fontHeight = itemFont.getHeight();
                        // Centres the text line vertically inside the bar.
                        int y = AppDisplay.height - fixedHeight / 2 - fontHeight / 2;
                        // Collapsed with two commands: entries 0 and 1. Collapsed with more: entry
                        // 0 and an empty label. Open: an empty label on one side and nothing on
                        // the other. With one command only entry 0 is drawn.
                        String left = (!expanded) ? ((Command) shownCommands.elementAt(0)).getLabel() :
                                "";
                        String right = null;
                        if (size == 2) {
                            right = ((Command) shownCommands.elementAt(1)).getLabel();
                        } else if (size > 2) {
                            right = expanded ? null : "";
                        }
                        // Unless swapSoftKeys is set, entry 0 ends up on the right; onKeyPressed
                        // swaps the key codes the same way, so each key fires the label drawn
                        // above it.
                        if (!AppSettings.getInstance().swapSoftKeys) {
                            String temp = right;
                            right = left;
                            left = temp;
                        }
                        if (left != null) {
                            int stringWidth = itemFont.stringWidth(left);
                            int rightWidth = 0;
                            if (right != null) {
                                rightWidth = itemFont.stringWidth(right);
                            }
                            // Example: on a 128 px screen, labels 70 and 64 px wide total 134, so
                            // the left label is shortened to "<".
                            if (stringWidth + rightWidth > AppDisplay.width) left = "<";
                            gr.drawString(left, 2, y, Graphics.LEFT | Graphics.TOP);
                        }
                        if (right != null) gr.drawString(right, AppDisplay.width - 2,
                                y, Graphics.RIGHT | Graphics.TOP);
                    }
                }

                // The popup grows upward from the top of the bar: with a 320 px screen, a 23 px
                // bar and a 65 px popup it starts at y 232.
                if (expanded) {
                    int shownPopupHeight =
                            this.popupHeight;
                    int pY = AppDisplay.height - fixedHeight - shownPopupHeight;
                    AppDisplay.drawGradient(gr, 0, pY, AppDisplay.width, 5, 0xe1e2e3,
                            0xbcbdbf);
                    gr.setColor(0xe1e2e3);
                    gr.fillRect(0, pY + 5, AppDisplay.width, shownPopupHeight - 5);
                    pY += 5;
                    for (int j = 0; j < itemWidgets.size(); j++) {
                        TextItem entry =
                                (TextItem) itemWidgets.elementAt(j);
                        entry.focused = j == selectedIndex;
                        entry.backColor = 0xe1e2e3;
                        // The row's screen position is stored so onPointerPressed can hit-test
                        // taps against it.
                        entry.screenX = 2;
                        entry.screenY = pY;
                        entry.paintBackground(gr, 0, pY, AppDisplay.width,
                                entry.lastLayoutHeight);
                        entry.paintAt(gr, 2, pY, entry.lastLayoutWidth,
                                entry.lastLayoutHeight);
                        pY += entry.lastLayoutHeight;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Platform menu path: the chosen command goes straight to the listeners as event 3.
     */
    public final void commandAction(Command c, Displayable d) {
        selectedCommand = c;
        notifyListeners((short) 3);
    }

    // event 4: commands changed, event 3: command pressed
    public final void onEvent(CanvasItem item, short eventType) {
        // Event 4 means an item's commands changed, so the list is rebuilt at once rather than on
        // the next paint.
        if (eventType == 4) {
            rebuildCommands(item);

        } else if (eventType == 3) {
            int size = shownCommands.size();
            // When collapsed, a press reported by an item resolves to the default command; a lone
            // command overrides that because it is checked second.
            if (!expanded && defaultCommand != null) {
                selectedCommand = defaultCommand;
            }
            if (!expanded && size == 1) {
                selectedCommand = (Command) shownCommands.elementAt(0);
            }
        }
        // selectedCommand is cleared after the listeners return, so it is only meaningful during
        // notification.
        notifyListeners(eventType);
        selectedCommand = null;
    }

    /**
     * Taps matter only while the popup is open; if several rows contained the point, the last one
     * wins. The popup closes on any tap, and false is returned when no row was hit so the screen
     * can handle the tap.
     */
    protected final boolean onPointerPressed(int x, int y) {
        if (!expanded) return false;
        boolean done = false;
        for (int j = 0; j < itemWidgets.size(); j++) {
            TextItem entry =
                    (TextItem) itemWidgets.elementAt(j);
            if (AppDisplay.containsPoint(entry.screenX,
                    entry.screenY, entry.lastLayoutWidth,
                    entry.lastLayoutHeight, x, y)) {
                selectedIndex = itemWidgets.indexOf(entry);
                selectedCommand = (Command) entry.data;
                done = true;
            }
        }
        setExpanded(false);
        if (done) {
            notifyListeners((short) 3);
            selectedCommand = null;
            return true;
        }
        selectedCommand = null;
        return false;
    }

    protected final boolean onKeyPressed(int keycode) {
        int size = shownCommands.size();
        // Mirrors the label swap in paint so each soft key acts on the label drawn above it.
        if (!AppSettings.getInstance().swapSoftKeys) {
            if (keycode == -6) {
                keycode = -7;
            } else if (keycode == -7) {
                keycode = -6;
            }
        }
        switch (keycode) {
            case -11: // back key
                // Commands are scanned in sorted order and the first BACK, CANCEL or STOP goes
                // back without notifying anyone; an EXIT command reached first fires the shared
                // exitCommand.
                for (int j = 0; j < size; j++) {
                    Command command = (Command) shownCommands.elementAt(j);
                    int cmdType = command.getCommandType();
                    if (cmdType == Command.BACK ||
                            cmdType == Command.CANCEL ||
                            cmdType == Command.STOP) {
                        AppDisplay.goBack();
                        return true;
                    }
                    if (cmdType == Command.EXIT) {
                        selectedCommand = exitCommand;
                        notifyListeners((short) 3);
                        selectedCommand = null;
                        return true;
                    }
                }
                break;
            case -5: // fire
                // Order of choice on fire: the menu default when more than two commands are shown,
                // then a lone command, then the current item's default or its single command;
                // anything else falls through to the right soft key.
                CanvasItem current;
                if (!expanded && size > 2 && defaultCommand != null) {
                    selectedCommand = defaultCommand;
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                if (!expanded && size == 1) {
                    selectedCommand = (Command) shownCommands.elementAt(0);
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                if (!expanded && size > 2 && (current =
                        screen.getCurrentItem()) != null) {
                    if (current.defaultCommand != null) {
                        selectedCommand = current.defaultCommand;
                        notifyListeners((short) 3);
                        break;
                    }
                    Vector itemCommands =
                            current.commands;
                    if (itemCommands != null && itemCommands.size() == 1) {
                        selectedCommand = (Command)
                                itemCommands.elementAt(0);
                        notifyListeners((short) 3);
                        break;
                    }
                }
                // otherwise handled like the right soft key
            case -7: // right soft key
                // With exactly two commands this key fires entry 1; with more it opens the canvas
                // popup or fires the highlighted row; with the native menu it falls back to the
                // default command.
                if (size == 2) {
                    selectedCommand = (Command) shownCommands.elementAt(1);
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                if (!expanded && size > 2 && !AppDisplay.nativeMenu) {
                    return setExpanded(true);
                }
                if (expanded && size > 2) {
                    setExpanded(false);
                    selectedCommand =
                            (Command) ((TextItem) itemWidgets.elementAt(selectedIndex)).data;
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                if (AppDisplay.nativeMenu && defaultCommand != null) {
                    selectedCommand = defaultCommand;
                    notifyListeners((short) 3);
                }
                break;
            case -6: // left soft key
                // With the popup open this key only closes it; otherwise it fires entry 0.
                if (expanded) {
                    return setExpanded(false);
                }
                if (size > 0) {
                    selectedCommand = (Command) shownCommands.elementAt(0);
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                break;
            case -2: // down
                if (!expanded) return false;

                // Moves the highlight with wrap-around: with three rows, down from 2 goes to 0 and
                // up from 0 goes to 2.
                selectedIndex++;
                if (selectedIndex >= itemWidgets.size()) selectedIndex = 0;
                requestRepaint();
                return true;
            case -1: // up
                if (!expanded) return false;

                selectedIndex--;
                if (selectedIndex < 0) selectedIndex = itemWidgets.size() - 1;
                requestRepaint();
                return true;
        }
        return false;
    }

    /**
     * Returns true only on a real change, so a key counts as handled only then; the whole screen
     * repaints because the popup covers content.
     */
    private boolean setExpanded(boolean state) {
        if (expanded != state) {
            expanded = state;
            screen.repaint();
            return true;
        }
        return false;
    }

    /**
     * The bar's height does not depend on width.
     */
    protected final int computeHeight(int width) {
        return fixedHeight;
    }

    /**
     * An open popup reports its full height; a closed one reports 0.
     */
    final int getPopupHeight() {
        return expanded ? popupHeight : 0;
    }

    /**
     * After the menu's own listeners, the event is passed to the current item when the command is
     * among its commands or is its default. A null selectedCommand also matches an item with no
     * default, so such an item receives the event too. Exceptions are dropped.
     */
    protected final void notifyListeners(short eventType) {
        try {
            super.notifyListeners(eventType);
            CanvasItem current = screen.getCurrentItem();
            if (current != null) {
                Vector itemCommands =
                        current.commands;
                if (itemCommands != null && itemCommands.contains(selectedCommand) ||
                        (current.defaultCommand == selectedCommand)) {
                    current.selectedCommand = selectedCommand;
                    current.notifyListeners(eventType);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only marks the menu as changed; the list is rebuilt on the next paint.
     */
    public final void setDefaultCommand(Command c) {
        if (c != ownDefaultCommand) {
            ownDefaultCommand = c;
            commandsChanged = true;
        }
    }

    /**
     * Ascending by priority: priorities 0 and 10 put the 0 command first.
     */
    public final int compare(Object o1, Object o2) {
        int p1 = ((Command) o1).getPriority();
        int p2 = ((Command) o2).getPriority();
        return p1 > p2 ? 1 : (p1 < p2 ? -1 : 0);
    }
}
