/*
 * Shows a read-only field with the text of the chosen item. When fired, it opens a full-screen
 * menu of its items to pick from. The field listens to its own events and to that menu's soft
 * keys. The item command takes the screen's current item as the new selection and goes back, and
 * the back command only goes back. A change of selection notifies listeners with code 1. The
 * static helpers build month and year choosers whose items carry Integer data.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceField extends MultiTapField {

	/**
	 * Items listed in the menu; setSelectedValue compares their data, and dispose disposes each
	 * one.
	 */
	private Vector items;

	private CanvasItem selectedItem;

	private String title;

	public ChoiceField(String title, Vector items) {
		this(title, items, null);
	}

	public ChoiceField(String title, Vector items,
			CanvasItem selected) {
		// Typing is turned off, so paint skips the caret unless inputEnabled is set again.
		super.inputEnabled = false;
		this.title = title;
		this.items = items;

		focusable = true;
		striped = false;
		// set selected
		setSelected(selected);
		// remove insert symbol command
		removeCommand(MultiTapField.insertSymbolCommand);
		// set command handler
		removeListener(this);
		setDefaultCommand(SoftKeyMenu.itemCommand);
		// Added only after setSelected ran above, so the initial code 1 notification does not
		// reach this field's own onEvent.
		addListener(this);
	}

	public final void setSelected(CanvasItem selected) {
		// Listeners hear code 1 only when the item really changes, but the text is refreshed on
		// every call; a null selection shows an empty string.
		if (this.selectedItem != selected) {
			this.selectedItem = selected;
			notifyListeners((short) 1);
		}
		this.setText(this.selectedItem == null ? ""
				: this.selectedItem.getText());
	}

	/**
	 * Takes the first item whose data equals value; when none matches, the current selection is
	 * kept.
	 */
	public final void setSelectedValue(Object value) {
		for (int i = 0; i < items.size(); i++) {
			CanvasItem item = (CanvasItem) items.elementAt(i);
			if (item.data.equals(value)) {
				setSelected(item);
				return;
			}
		}
	}

	public final Object getSelectedValue() {
		return (selectedItem != null) ? selectedItem.data : null;
	}

	protected final boolean onFire() {
		this.show();
		return true;
	}

	public final CanvasItem getSelected() {
		return this.selectedItem;
	}

	public final void onEvent(CanvasItem eventSource, short eventCode) {
		// Back from any event source returns to the previous screen before any other check.
		if ((eventSource).getSelectedCommand() == SoftKeyMenu.backCommand) {
			AppDisplay.goBack();
			return;
		}
		// handle internal event
		if (eventSource == this
				&& eventCode == 3
				&& ((eventSource).getSelectedCommand() == SoftKeyMenu.itemCommand)) {
			this.show();
		}
		// map external event
		else if ((eventSource).getSelectedCommand() == SoftKeyMenu.itemCommand) {
			// Reacts only when the event comes from a screen's own soft-key menu, as wired up in
			// show; a null current item leaves the selection unchanged.
			if ((eventSource).getScreen().menu == (eventSource)) {
				CanvasItem selected = (eventSource).getScreen()
						.getCurrentItem();
				if (selected == null) {
					return;
				}
				this.setSelected(selected);
				AppDisplay.goBack();
			}
		}
	}

	public final void show() {
		// A new screen is built on each call. Items lose focus before they are added, and with no
		// selection the first item is preselected.
		AppDisplay menu = new AppDisplay(title);
		menu.closable = false;
		int count = (this.items == null) ? 0
				: this.items.size();
		for (int i = 0; i < count; i++) {
			CanvasItem item = (CanvasItem) this.items
					.elementAt(i);
			item.focused = false;
			menu.addItem(item);
		}
		CanvasItem selected = (this.selectedItem == null) ? (CanvasItem) this.items
				.elementAt(0)
				: this.selectedItem;
		menu.setSelectedItem(selected);
		// add command and command listener
		menu.menu.addCommand(SoftKeyMenu.backCommand);
		menu.menu.addCommand(SoftKeyMenu.itemCommand);
		// The menu's back and item commands are answered by onEvent of this field.
		menu.menu.addListener(this);
		// display
		AppDisplay.show(menu);
	}

	protected final void paint(Graphics g) {
		int width = super.lastLayoutWidth;
		int height = super.lastLayoutHeight;
		final boolean focused = super.focused;
		final char[] chars = getVisibleText(focused);
		final int caretX = super.caretX;
		final int charIndex = super.charCount;
		final int chrCount = super.textLength;
		int backgroundColor = (focused) ? 0xf1f5fa : super.backColor;
		// draw background
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);

		if (super.focusable) {
			// draw border
			CanvasItem.drawFrame(g, 0, 0, width,
					height, focused);
		}

		// draw arrow
		final Image icon = TextItem.arrowIcon;
		// The arrow is centred vertically and placed 4 px from the right edge; for example, height
		// 30 and icon height 10 give ty 10.
		int ty = (height / 2) - (icon.getHeight() / 2);
		g.drawImage(icon, width - icon.getWidth()
				- 4, ty, Graphics.LEFT | Graphics.TOP);

		// reduce clip to draw static text
		g.setClip(4,
				g.getClipY(), width
						- 10
						- icon.getWidth() - 4, height);

		// The clip starts at x 4 and ends before the arrow: width 100 with an 8 px icon leaves 78
		// px for the text.
		if (chars.length != 0) {
			// draw visible chars
			g.setColor(super.foreColor);
			int xOffset = -super.scrollOffset + 2;
			// Focus forces left-aligned drawing from the scrolled offset; align 2 right-aligns and
			// HCENTER centres.
			if ((super.align == 0) || focused) {
				// focus scrolls to beginning
				g.drawChars(chars, 0, chrCount, xOffset + 2, 4,
						Graphics.LEFT | Graphics.TOP);
			} else if (super.align == 2) {
				// right align for common style
				g.drawChars(chars, 0, chrCount, width
						- xOffset, 0,
						Graphics.RIGHT | Graphics.TOP);
			} else if (super.align == Graphics.HCENTER) {
				// center text
				g.drawChars(chars, 0, chrCount, width / 2
						- xOffset, 0,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		// draw hint if exists
		if (this.getText().length() == 0
				&& super.hint != null
				&& super.hint.length() != 0 && !focused) {
			g.setColor(0x808080);
			g.drawString(super.hint, 4,
					4, Graphics.LEFT | Graphics.TOP);
		}
		// draw caret
		if (( focused) && super.inputEnabled) {
			paintCursor(g, chars, charIndex, caretX,
					(byte) ((super.charCommitted) ? 2 : 1));
		}
		// draw icon to the right
		if ((super.icon != null)
				&& (super.align == 0)
				&& (super.icon.getHeight() < height)) {
			ty = (height / 2) - (super.icon.getHeight() / 2);
			g.drawImage(super.icon, width - 4, ty,
					Graphics.RIGHT | Graphics.TOP);
		}
	}

	/**
	 * Empty override, so this field performs no scroll adjustment.
	 */
	protected final void adjustScroll(Font font,
			char[] chars, int textWidth, int charCount) {
	}

	public static ChoiceField currentMonthChooser() {
		Date now = new Date();
		Calendar nowCal = Calendar
				.getInstance();
		nowCal.setTime(now);
		// Calendar.MONTH counts from 0, which matches the monthNames index that createMonthChooser
		// stores as item data.
		int month = nowCal
				.get(Calendar.MONTH);
		return createMonthChooser(month);
	}

	private static ChoiceField createMonthChooser(int selected) {
		Vector items = new Vector(StreamUtil.monthNames.length);
		TextItem toSelect = null;
		for (int i = 0; i < StreamUtil.monthNames.length; i++) {
			TextItem item = TextItem.create(
					StreamUtil.monthNames[i], (Image) null);
			item.data = new Integer(i);
			items.addElement(item);
			if (selected == i) {
				toSelect = item;
			}
		}
		return new ChoiceField(
				"Укажите месяц", items, toSelect);
	}

	public static ChoiceField createYearChooser(Date date){
		Calendar nowCal = Calendar
				.getInstance();
		nowCal.setTime(date);
		int year = nowCal.get(Calendar.YEAR);
		TextItem toSelect = null;
		// Since end is exclusive, four years are offered, year-3 through year; the given year is
		// the last item and is always selected.
		int start = year - 3;
		int end = year + 1;
		Vector items = new Vector(end - start);
		for (int i = start; i < end; i++) {
			TextItem item = TextItem.create(
					String.valueOf(i), (Image) null);
			item.data = new Integer(i);
			items.addElement(item);
			if (year == i) {
				toSelect = item;
			}
		}
		return new ChoiceField(
				"Укажите год", items, toSelect);
	}

	public final void dispose() {
		super.dispose();
		this.title = null;
		// clear elements
		if (this.items != null) {
			// Items are disposed together with the field, so they cannot be used again after
			// dispose.
			for (int i = 0; i < items.size(); i++) {
				CanvasItem item = (CanvasItem) items
						.elementAt(i);
				item.dispose();
			}
		}
		this.items = null;
		this.selectedItem = null;
	}
}
