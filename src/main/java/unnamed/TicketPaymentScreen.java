package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class TicketPaymentScreen
	extends BaseScreen {
	/**
	 * Type 1 is Command.SCREEN, with priority 10.
	 */
	private static Command infoCommand = new Command("Получить информацию", 1, 10);
	private final ListItem2 infoButton = ListItem2.createButton(infoCommand);
	private final ListItem2 routeField = ListItem2.create("Маршрут", (String) null);
	private final ListItem2 passengerCountField = ListItem2.create("Число пассажиров", (String) null);
	private final ListItem2 commentField = ListItem2.create("Комментарий:", (String) null);
	private ListItem2 helpField;
	private CommandMenu menu;

	/**
	 * Each call builds a new menu and replaces the previous one.
	 */
	private CommandMenu buildMenu() {
		menu = new CommandMenu();
		menu.addElement(payment);
		return menu;
	}

	protected final void updateCommands() {
		super.updateCommands();
		view.menu.addCommand2(infoCommand);
		// Back is hidden until ticket info arrives, then added again in handleItemAction.
		view.menu.removeCommand(AppController.backCommand);
	}

	protected final void prepareField(FormField field) {
		super.prepareField(field);
		// The info button goes directly after the account field.
		if (field.name.equals("account")) {
			view.addItem(infoButton);
		}
	}

	protected final void updateFields() {
		super.updateFields();
		// The account, card, currency and amount fields stay off the screen until ticket info
		// arrives.
		view.removeItem(accountField);
		view.removeItem(cardField);
		view.removeItem(currencyField);
		view.removeItem(amountField);
	}

	protected final void updateOptionalFields() {
		super.updateOptionalFields();
		view.removeItem(phoneField);
		view.removeItem(noteField);
	}

	protected final void updateInfo() {
		super.updateInfo();
		// This screen requires an Airline provider; any other provider throws ClassCastException.
		Airline airline = (Airline) payment.getProvider();
		view.addText("Забронировать билет Вы можете на сайте компании " + airline.url);
		view.addText("При успешной оплате на Ваш номер придёт SMS с уведомлением.");
	}

	protected final void updateHelp() {
		// The help item is appended at most once and removed when the new menu has no selection.
		if (menu != null && menu.getSelectedIndex() != -1) {
			if (!view.items.contains(helpField)) {
				if (helpField == null) {
					helpField = ListItem2.createButton(AppController.backCommand);
				}
				view.addItem(helpField, view.items.size());
			}
		} else {
			view.removeItem(helpField);
		}
	}

	public final void onEvent(FormItem2 item, short event) {
		if (event == 3 && item.getSelectedCommand() == infoCommand) {
			// The info menu opens only for a valid account.
			if (isAccountValid(payment.getFields().findAccount())) {
				buildMenu().check(this);
			}
		} else {
			super.onEvent(item, event);
		}
	}

	public final boolean handleItemAction(FormItem item, String rsIdentifier, RequestSender2 sender, int dialogId) {
		if ("pay".equals(item.getRequestType()) && item instanceof CommandMenu &&
			((CommandMenu) item).state == 1) {
			TicketPaymentScreen self = this;
			if (!view.items.contains(routeField)) {
				view.addItem(routeField);
				view.addItem(passengerCountField);
				view.addItem(commentField);
				super.updateFields();
			}

			Vector vector = ((CommandMenu) item).getItems();
			for (int i = 0; i < vector.size(); ++i) {
				if (((KeyValue2) vector.elementAt(i)).getKey().equals("sum")) {
					// Example: "150.5" → 15050 → 150 whole and 50 kopecks.
					long totalCents = Payment.parseAmountToCents(((KeyValue2) vector.elementAt(i)).getValue());
					self.amountField.setAmount(Payment.getWholePart(totalCents),
						Payment.getFractionalPart(totalCents));
				} else if (((KeyValue2) vector.elementAt(i)).getKey().equals("route")) {
					self.routeField.setValue(((KeyValue2) vector.elementAt(i)).getValue());
				} else if (((KeyValue2) vector.elementAt(i)).getKey().equals("pas_sum")) {
					self.passengerCountField.setValue(((KeyValue2) vector.elementAt(i)).getValue());
				} else if (((KeyValue2) vector.elementAt(i)).getKey().equals("info")) {
					self.commentField.setValue(((KeyValue2) vector.elementAt(i)).getValue());
				}
			}

			// The amount comes from the reply and is locked against editing.
			self.amountField.focusable = false;
			self.view.menu.addCommand2(AppController.backCommand);
			self.updateHelp();
			self.view.repaint();
		}

		return super.handleItemAction(item, rsIdentifier, sender, dialogId);
	}

	public final boolean handleIndexAction(FormItem item, String action, int index) {
		if ("pay".equals(item.getRequestType()) && item instanceof CommandMenu &&
			((CommandMenu) item).state == 1) {
			view.removeItem(routeField);
			view.removeItem(passengerCountField);
			view.removeItem(commentField);
			view.removeItem(helpField);
			view.removeItem(currencyField);
			view.removeItem(amountField);
			view.removeItem(accountField);
			view.removeItem(cardField);
			view.menu.removeCommand(AppController.backCommand);
		}
		return super.handleIndexAction(item, action, index);
	}

}
