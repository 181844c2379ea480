package app.request;

import javax.microedition.lcdui.Command;

import unnamed.AppController;
import unnamed.AppDisplay;
import unnamed.CommandMenu2;
import unnamed.EventListener;
import unnamed.FormField;
import unnamed.FormItem2;
import unnamed.ListItem2;
import unnamed.Payment;
import unnamed.RequestSender2;

/**
 * Read-only detail form for one transaction. It is built only through create, which fills the form
 * once in a fixed row order.
 */
public final class PaymentScreen implements EventListener {

	private Payment transaction;

	private AppDisplay screen = new AppDisplay();
	private String date, amountLabel;
	private boolean busy;

	private final ListItem2 favoriteNotice = new ListItem2("Платеж будет добавлен в избранные", AppController.addFavoriteCommand);

	public static PaymentScreen create(Payment transaction) {

		PaymentScreen payment = new PaymentScreen();

		payment.transaction = transaction;
		payment.date = payment.transaction.getSumLabel();

		// Type 2 uses a short amount label that status 3 or 4 replaces. Every other type keeps the
		// default label.
		switch (payment.transaction.paymentType) {
			default:
				payment.amountLabel = "Сумма к списанию:";
				break;
			case 2:
				payment.amountLabel = "Сумма:";

				int status = payment.transaction.getGroup();
				if (status == 3)
					payment.amountLabel = "Списано:";
				else if (status == 4)
					payment.amountLabel = "Зачислено:";

				break;
		}

		payment.screen.setTitle("Visa QIWI Wallet");
		payment.screen.menu.addCommand(CommandMenu2.backCommand);
		payment.screen.menu.setListener(payment);

		// The top-up line appears only for type 2 with direction 0, and it comes before the status
		// row.
		if (payment.transaction.paymentType == 2
				&& payment.transaction.iconType == 0) {
			payment.screen.addItem(new ListItem2("Пополнение баланса", 1, null, FormItem2.boldFont));
		}

		if (payment.transaction.paymentType == 2) {

			String status;
			switch (payment.transaction.getGroup()) {
				case 0:
					status = "Платеж ожидает подтверждения";
					break;
				case 2:
					status = "В обработке";
					break;
				case 3:
					status = "Проведен";
					break;
				case 4:
					status = "Не проведен";
					break;
				default:
					status = "Не обработан";
					break;
			}

			ListItem2 statusItem = ListItem2.create("Статус:", status);
			statusItem.setIcon(payment.transaction.getIcon());
			payment.screen.addItem(statusItem);

			// An errorCode of 0 adds no error row. A code with no text from ErrorText is shown as
			// the raw number instead.
			if (payment.transaction.priority != 0) {
				String error = RequestSender2.errorMessage(payment.transaction.priority);
				if (error == null)
					error = "Код ошибки: " + payment.transaction.priority;

				payment.screen.addItem(ListItem2.create("Ошибка", error));
			}
		}

		ListItem2 providerItem = ListItem2.create("Провайдер", payment.transaction.getDisplayName());
		payment.screen.addItem(providerItem);

		// DETAILS
		payment.screen.addItem(ListItem2.create(payment.date, payment.transaction.accountNumber));

		// AMOUNT
		if (payment.amountLabel != null)
			payment.screen.addItem(ListItem2.create(payment.amountLabel, payment.transaction.accountNumber2));

		// ADDITIONAL INFO
		payment.addDetails();

		if (payment.transaction.receiptText != null && payment.transaction.receiptText.length() != 0)
			payment.screen.addItem(ListItem2.create("Комментарий:", payment.transaction.receiptText));

		// The payment method row is left out only when a source exists and its type code is 1771.
		// A null method name falls back to the wallet name.
		if (!(payment.transaction.getProvider() != null && payment.transaction.getProvider().getActiveFormId() == 1771))
			payment.screen.addItem(ListItem2.create("Способ оплаты", payment.transaction.getMethodTitle() == null ? "Visa QIWI Wallet"
					: payment.transaction.getMethodTitle()));

		// ID
		if (payment.transaction.modifiedAt != 0)
			payment.screen.addItem(ListItem2.create("Транзакция", String.valueOf(payment.transaction.modifiedAt)));

		return payment;
	}

	/**
	 * Type 2 shows the account number and date. Other types list visible fields with the title
	 * first, and the loop skips the title so it is not repeated.
	 */
	private void addDetails() {
		if (transaction.paymentType == 2) {
			screen.addItem(ListItem2.create("Номер счета:", transaction.accountNumber3));
			screen.addItem(ListItem2.create("Дата:", transaction.note));
		} else {
			FormField title = transaction.getFields().findAccount();
			if (title != null)
				addItem(title);

			for (int i = 0; i < transaction.getFields().size(); i++) {
				FormField item = (FormField) transaction.getFields().elementAt(i);
				if (item != transaction.getFields().findAccount() && item.isEditable())
					addItem(item);
			}
		}
	}

	/**
	 * Type 2 transactions, invisible items and hidden items all add nothing here, so callers need
	 * not filter them.
	 */
	private void addItem(FormField item) {
		if (transaction.paymentType == 2)
			return;

		if (item.isEditable() && !item.readOnly)
			screen.addItem(ListItem2.create(item.hint, item.getValue()));
	}

	public final void onEvent(FormItem2 form, short type) {
		Command command = form.getSelectedCommand();

		// Back pops only while this form is current, so a late command does not close some other
		// screen.
		if (type == 3 && command == CommandMenu2.backCommand)
			if (AppDisplay.current() == this.screen)
				AppDisplay.goBack();
	}

	/**
	 * The notice is appended only when busy and not yet on the form. A call with false removes it.
	 */
	public final void setBusy(boolean busy) {

		this.busy = busy;

		if (this.busy && !this.screen.items.contains(favoriteNotice))
			this.screen.addItem(favoriteNotice);
		else if (!this.busy)
			this.screen.removeItem(favoriteNotice);
	}

	public final AppDisplay getScreen() {
		return this.screen;
	}

	public final void showScreen() {
		if (AppDisplay.current() != this.screen)
			AppDisplay.show(this.screen);
	}
}
