/*
 * Ticket payment screen that hides the source, currency and amount items until the server sends
 * ticket details. The info command checks the account field, then sends a PayRequest holding only
 * this payment. A pay response in state 1 adds route, passenger and comment items and fills them
 * and the amount from the response entries. It also locks the amount and brings back the back
 * command. A server error for that request removes all of these again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class TicketPaymentScreen
	extends BaseScreen {
	/**
	 * Static, so every instance adds and compares this same Command object.
	 */
	private static Command infoCommand = new Command("Получить информацию", Command.SCREEN, 10);
	private final TextItem infoButton = TextItem.createButton(infoCommand);
	private final TextItem routeField = TextItem.create("Маршрут", (String) null);
	private final TextItem passengerCountField = TextItem.create("Число пассажиров", (String) null);
	private final TextItem commentField = TextItem.create("Комментарий:", (String) null);
	private TextItem helpField;
	private PayRequest menu;

	/**
	 * Each call replaces menu, so updateTotal only looks at the latest request.
	 */
	private PayRequest buildMenu() {
		menu = new PayRequest();
		menu.addElement(payment);
		return menu;
	}

	protected final void updateCommands() {
		super.updateCommands();
		view.menu.addCommand(infoCommand);
		// Back is hidden until ticket info arrives, then added again in onResponse.
		view.menu.removeCommand(AppController.backCommand);
	}

	protected final void prepareField(FormField field) {
		super.prepareField(field);
		// The info button follows whatever super.prepareField added for the account field.
		if (field.name.equals("account")) {
			view.addItem(infoButton);
		}
	}

	protected final void updateFields() {
		super.updateFields();
		// The payment source, currency and amount fields stay off the screen until ticket info
		// arrives.
		view.removeItem(sourceLabel);
		view.removeItem(sourceChooser);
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
		// The cast requires the provider to be an Airline; any other provider throws
		// ClassCastException.
		Airline airline = (Airline) payment.getProvider();
		view.addText("Забронировать билет Вы можете на сайте компании " + airline.url);
		view.addText("При успешной оплате на Ваш номер придёт SMS с уведомлением.");
	}

	protected final void updateTotal() {
		// The help button appears only once the request has a selection. The contains check stops
		// a second copy, and the button is created lazily and appended last.
		if (menu != null && menu.getSelectedIndex() != -1) {
			if (!view.items.contains(helpField)) {
				if (helpField == null) {
					helpField = TextItem.createButton(AppController.backCommand);
				}
				view.addItem(helpField, view.items.size());
			}
		} else {
			view.removeItem(helpField);
		}
	}

	public final void onEvent(CanvasItem item, short event) {
		if (event == 3 && item.getSelectedCommand() == infoCommand) {
			// Nothing is sent unless the account field passes validation.
			if (isFieldValid(payment.getFields().findAccount())) {
				buildMenu().check(this);
			}
		} else {
			super.onEvent(item, event);
		}
	}

	public final boolean onResponse(RequestData item, String message, ServerRequest sender, int code) {
		// Only pay responses in state 1 change the layout; every response still reaches
		// super.onResponse.
		if ("pay".equals(item.getRequestType()) && item instanceof PayRequest &&
			((PayRequest) item).state == 1) {
			if (!view.items.contains(routeField)) {
				view.addItem(routeField);
				view.addItem(passengerCountField);
				view.addItem(commentField);
				// Calling super.updateFields skips this class's override, so the hidden source,
				// currency and amount items can come back.
				super.updateFields();
			}

			Vector entries = ((PayRequest) item).getItems();
			for (int i = 0; i < entries.size(); ++i) {
				if (((KeyValue) entries.elementAt(i)).getKey().equals("sum")) {
					// "150.5" gives 15050 kopecks, so setAmount(150, 50).
					long totalCents = Payment.parseAmountToCents(((KeyValue) entries.elementAt(i)).getValue());
					amountField.setAmount(Payment.getWholePart(totalCents),
						Payment.getFractionalPart(totalCents));
				} else if (((KeyValue) entries.elementAt(i)).getKey().equals("route")) {
					routeField.setValue(((KeyValue) entries.elementAt(i)).getValue());
				} else if (((KeyValue) entries.elementAt(i)).getKey().equals("pas_sum")) {
					passengerCountField.setValue(((KeyValue) entries.elementAt(i)).getValue());
				} else if (((KeyValue) entries.elementAt(i)).getKey().equals("info")) {
					commentField.setValue(((KeyValue) entries.elementAt(i)).getValue());
				}
			}

			// Once the server supplies the sum, the amount can no longer take focus.
			amountField.focusable = false;
			view.menu.addCommand(AppController.backCommand);
			updateTotal();
			view.repaint();
		}

		return super.onResponse(item, message, sender, code);
	}

	public final boolean onServerError(RequestData item, String message, int code) {
		// Undoes onResponse and hides the items updateFields hides, so the screen returns to its
		// pre-info state.
		if ("pay".equals(item.getRequestType()) && item instanceof PayRequest &&
			((PayRequest) item).state == 1) {
			view.removeItem(routeField);
			view.removeItem(passengerCountField);
			view.removeItem(commentField);
			view.removeItem(helpField);
			view.removeItem(currencyField);
			view.removeItem(amountField);
			view.removeItem(sourceLabel);
			view.removeItem(sourceChooser);
			view.menu.removeCommand(AppController.backCommand);
		}
		return super.onServerError(item, message, code);
	}

}
