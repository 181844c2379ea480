package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandMenu2 extends FormItem2 implements EventListener, ObjectComparator, CommandListener {
    private static Font defaultFont2 = Font.getDefaultFont();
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

    boolean expanded = false;
    public boolean showBar = true;

    private Vector commands2 = new Vector();
    private Vector itemWidgets = null;

    private int selectedIndex = -1;
    private int popupHeight = -1;

    private static Image menuItemIcon;
    public static Image pointIcon;
    private Command extraCommand;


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

    CommandMenu2(AppDisplay screen) {
        this.screen = screen;
        this.itemFont = defaultFont2;
        this.foreColor = 0;

        if (AppDisplay.nativeMenu) {
            this.fixedHeight = 0;
        } else {
            this.fixedHeight = itemFont.getHeight() + 3 * 2;
            if (!AppDisplay.nativeMenu) this.fixedHeight++;
            if (AppDisplay.wideLayout) this.fixedHeight += 4;
        }
    }

    private void rebuildCommands(FormItem2 w1) {
        defaultCommand = null;
        Command extra1 = w1 == null ? null : w1.defaultCommand;
        Vector adds1 = w1 == null ? null : w1.commands;

        // update platform menu
        if (AppDisplay.nativeMenu && screen != null) {
            Vector adds = commands;
            int adds_size = adds == null ? 0 : adds.size();
            for (int j = 0; j < commands2.size(); j++) {
                Command del = (Command) commands2.elementAt(j);
                screen.removeCommand(del);
            }
            screen.removeCommand(extraCommand);
            if (extra1 != null) {
                screen.addCommand(extra1);
            } else if (extraCommand != null) {
                screen.addCommand(extraCommand);
            }
            for (int j = 0; j < adds_size; j++) {
                Command add = (Command) adds.elementAt(j);
                screen.addCommand(add);
            }
            if (extra1 != null) {
                screen.addCommand(extra1);
            }
            if (adds1 != null) {
                for (int j = 0; j < adds1.size(); j++) {
                    screen.addCommand((Command) adds1.elementAt(j));
                }
            }
        }

        // update canvas menu
        commands2.removeAllElements();
        itemWidgets = null;
        Command extra = extraCommand;
        Vector adds = commands;
        if (adds1 != null) {
            for (int j = 0; j < adds1.size(); j++) {
                Command add = (Command) adds1.elementAt(j);
                if (!commands2.contains(add)) commands2.addElement(add);
            }
        }
        if (adds != null) {
            for (int j = 0; j < adds.size(); j++) {
                Command add = (Command) adds.elementAt(j);
                if (!commands2.contains(add)) commands2.addElement(add);
            }
        }
        if (extra1 != null && !commands2.contains(extra1)) {
            commands2.addElement(extra1);
            defaultCommand = extra1;
        } else if (extra != null && !commands2.contains(extra)) {
            commands2.addElement(extra);
            defaultCommand = extra;
        }
        if (commands2.size() > 1) StreamUtil.sort(commands2, this);

        int size = commands2.size();
        if (size > 2) {
            popupHeight = 5;
            for (int j = 1; j < size; j++) {
                Command cmd = (Command) commands2.elementAt(j);
                ListItem2 add =
                        ListItem2.createMenuItem(cmd.getLabel(), menuItemIcon);
                add.itemFont = cmd == defaultCommand ? FormItem2.boldFont : FormItem2.defaultFont;
                int size_h = add.measureHeight(AppDisplay.width - 2 * 2);
                popupHeight = popupHeight + size_h;
                add.data = cmd;
                if (itemWidgets == null) itemWidgets = new Vector();
                itemWidgets.addElement(add);
            }
            if (itemWidgets.size() > 0) selectedIndex = 0;
        } else expanded = false;
        commandsChanged = false;
        if (w1 != null) w1.commandsChanged = false;
    }

    public final void paint(Graphics gr) {
        try {
            gr.setClip(0, 0, AppDisplay.width, AppDisplay.height);
            FormItem2 w1 =
                    screen.getCurrentItem();

            if (commandsChanged || (w1 != null &&
                    w1.commandsChanged)) {
                rebuildCommands(w1);
            }

            if (!AppDisplay.nativeMenu) {
                if (showBar) {
                    AppDisplay.drawGradient(gr, 0, AppDisplay.height -
                            fixedHeight + 1, AppDisplay.width, fixedHeight - 1, 0xbcbdbf,
                            0xe1e2e3);
                    gr.setColor(0x606060);
                    gr.drawLine(0, AppDisplay.height - fixedHeight, AppDisplay.width,
                            AppDisplay.height - fixedHeight);

                    int size;
                    if ((size = commands2.size()) != 0) {
                        gr.setColor(foreColor);
                        gr.setFont(itemFont);
                        int fontHeight = itemFont.getHeight();
                        int y = AppDisplay.height - fixedHeight / 2 - fontHeight / 2;
                        String left = (!expanded) ? ((Command) commands2.elementAt(0)).getLabel() :
                                "";
                        String right = null;
                        if (size == 2) {
                            right = ((Command) commands2.elementAt(1)).getLabel();
                        } else if (size > 2) {
                            right = expanded ? null : "";
                        }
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
                            if (stringWidth + rightWidth > AppDisplay.width) left = "<";
                            gr.drawString(left, 2, y, Graphics.LEFT | Graphics.TOP);
                        }
                        if (right != null) gr.drawString(right, AppDisplay.width - 2,
                                y, Graphics.RIGHT | Graphics.TOP);
                    }
                }

                if (expanded) {
                    int popupHeight_1 =
                            this.popupHeight;
                    int pY = AppDisplay.height - fixedHeight - popupHeight_1;
                    AppDisplay.drawGradient(gr, 0, pY, AppDisplay.width, 5, 0xe1e2e3,
                            0xbcbdbf);
                    gr.setColor(0xe1e2e3);
                    gr.fillRect(0, pY + 5, AppDisplay.width, popupHeight_1 - 5);
                    pY += 5;
                    for (int j = 0; j < itemWidgets.size(); j++) {
                        ListItem2 item_2 =
                                (ListItem2) itemWidgets.elementAt(j);
                        item_2.focused = j == selectedIndex;
                        item_2.backColor = 0xe1e2e3;
                        item_2.screenX = 2;
                        item_2.screenY = pY;
                        item_2.paintBackground(gr, 0, pY, AppDisplay.width,
                                item_2.lastLayoutHeight);
                        item_2.paintAt(gr, 2, pY, item_2.lastLayoutWidth,
                                item_2.lastLayoutHeight);
                        pY += item_2.lastLayoutHeight;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command c, Displayable d) {
        selectedCommand = c;
        notifyListeners((short) 3);
    }

    // event 4: commands changed, event 3: command pressed
    public final void onEvent(FormItem2 menu2, short eventType) {
        if (eventType == 4) {
            rebuildCommands(menu2);

        } else if (eventType == 3) {
            int size = commands2.size();
            if (!expanded && defaultCommand != null) {
                selectedCommand = defaultCommand;
            }
            if (!expanded && size == 1) {
                selectedCommand = (Command) commands2.elementAt(0);
            }
        }
        notifyListeners(eventType);
        selectedCommand = null;
    }

    protected final boolean onPointerPressed(int x1, int y1) {
        if (!expanded) return false;
        boolean done = false;
        for (int j = 0; j < itemWidgets.size(); j++) {
            ListItem2 item_2 =
                    (ListItem2) itemWidgets.elementAt(j);
            if (AppDisplay.containsPoint(item_2.screenX,
                    item_2.screenY, item_2.lastLayoutWidth,
                    item_2.lastLayoutHeight, x1, y1)) {
                selectedIndex = itemWidgets.indexOf(item_2);
                selectedCommand = (Command) item_2.data;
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
        int size = commands2.size();
        if (!AppSettings.getInstance().swapSoftKeys) {
            if (keycode == -6) {
                keycode = -7;
            } else if (keycode == -7) {
                keycode = -6;
            }
        }
        switch (keycode) {
            case -11: // back key
                for (int j = 0; j < size; j++) {
                    Command command = (Command) commands2.elementAt(j);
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
                FormItem2 w1;
                if (!expanded && size > 2 && defaultCommand != null) {
                    selectedCommand = defaultCommand;
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                if (!expanded && size == 1) {
                    selectedCommand = (Command) commands2.elementAt(0);
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                if (!expanded && size > 2 && (w1 =
                        screen.getCurrentItem()) != null) {
                    if (w1.defaultCommand != null) {
                        selectedCommand = w1.defaultCommand;
                        notifyListeners((short) 3);
                        break;
                    }
                    Vector commands_2 =
                            w1.commands;
                    if (commands_2 != null && commands_2.size() == 1) {
                        selectedCommand = (Command)
                                commands_2.elementAt(0);
                        notifyListeners((short) 3);
                        break;
                    }
                }
                // otherwise handled like the right soft key
            case -7: // right soft key
                if (size == 2) {
                    selectedCommand = (Command) commands2.elementAt(1);
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                if (!expanded && size > 2 && !AppDisplay.nativeMenu) {
                    return setExpanded(true);
                }
                if (expanded && size > 2) {
                    setExpanded(false);
                    Command data =
                            (Command) ((ListItem2) itemWidgets.elementAt(selectedIndex)).data;
                    selectedCommand = data;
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
                if (expanded) {
                    return setExpanded(false);
                }
                if (size > 0) {
                    selectedCommand = (Command) commands2.elementAt(0);
                    notifyListeners((short) 3);
                    selectedCommand = null;
                    return true;
                }
                break;
            case -2: // down
                if (!expanded) return false;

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

    private boolean setExpanded(boolean state) {
        if (expanded != state) {
            expanded = state;
            screen.repaint();
            return true;
        }
        return false;
    }

    protected final int computeHeight(int parentHeight) {
        return fixedHeight;
    }

    final int getPopupHeight() {
        return expanded ? popupHeight : 0;
    }

    protected final void notifyListeners(short eventType) {
        try {
            super.notifyListeners(eventType);
            FormItem2 w1 = screen.getCurrentItem();
            if (w1 != null) {
                Vector commands_2 =
                        w1.commands;
                if (commands_2 != null && commands_2.contains(selectedCommand) ||
                        (w1.defaultCommand == selectedCommand)) {
                    w1.selectedCommand = selectedCommand;
                    w1.notifyListeners(eventType);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void setDefaultCommand(Command c) {
        if (c != extraCommand) {
            extraCommand = c;
            commandsChanged = true;
        }
    }

    public final int compare(Object o1, Object o2) {
        int p1 = ((Command) o1).getPriority();
        int p2 = ((Command) o2).getPriority();
        return p1 > p2 ? 1 : (p1 < p2 ? -1 : 0);
    }
}
