package app.request;

import javax.microedition.lcdui.Command;

import faq.CommandListener;
import faq.Commands;
import faq.DeviceInfo;
import faq.Form;
import faq.StringItem;

/**
 * Read-only detail form for one transaction. It is built only through create, which fills the form
 * once in a fixed row order.
 */
public final class PaymentScreen implements CommandListener {

	private Transaction transaction;

	private DeviceInfo screen = new DeviceInfo();
	private String date, amountLabel;
	private boolean busy;

	private final StringItem favoriteNotice = new StringItem("Платеж будет добавлен в избранные", Icons.favorite);

	public static PaymentScreen create(Transaction transaction) {

		PaymentScreen payment = new PaymentScreen();

		payment.transaction = transaction;
		payment.date = payment.transaction.getTargetLabel();

		// Type 2 uses a short amount label that status 3 or 4 replaces. Every other type keeps the
		// default label.
		switch (payment.transaction.type) {
			default:
				payment.amountLabel = "Сумма к списанию:";
				break;
			case 2:
				payment.amountLabel = "Сумма:";

				int status = payment.transaction.getStatus();
				if (status == 3)
					payment.amountLabel = "Списано:";
				else if (status == 4)
					payment.amountLabel = "Зачислено:";

				break;
		}

		payment.screen.setTitle("Visa QIWI Wallet");
		((Form) payment.screen.form).addCommand(Commands.BACK);
		((Form) payment.screen.form).setCommandListener(payment);

		// The top-up line appears only for type 2 with direction 0, and it comes before the status
		// row.
		if (payment.transaction.type == 2
				&& payment.transaction.direction == 0) {
			payment.screen.append(new StringItem("Пополнение баланса", 1, null, Form.defaultStyle));
		}

		if (payment.transaction.type == 2) {

			String status;
			switch (payment.transaction.getStatus()) {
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

			StringItem statusItem = StringItem.of("Статус:", status);
			statusItem.setIcon(payment.transaction.getStatusIcon());
			payment.screen.append(statusItem);

			// An errorCode of 0 adds no error row. A code with no text from ErrorText is shown as
			// the raw number instead.
			if (payment.transaction.errorCode != 0) {
				String error = ErrorText.errorText(payment.transaction.errorCode);
				if (error == null)
					error = "Код ошибки: " + payment.transaction.errorCode;

				payment.screen.append(StringItem.of("Ошибка", error));
			}
		}

		StringItem providerItem = StringItem.of("Провайдер", payment.transaction.getProviderName());
		payment.screen.append(providerItem);

		// DETAILS
		payment.screen.append(StringItem.of(payment.date, payment.transaction.target.toString()));

		// AMOUNT
		if (payment.amountLabel != null)
			payment.screen.append(StringItem.of(payment.amountLabel, payment.transaction.amount.toString()));

		// ADDITIONAL INFO
		payment.addDetails();

		if (payment.transaction.comment != null && payment.transaction.comment.length() != 0)
			payment.screen.append(StringItem.of("Комментарий:", payment.transaction.comment));

		// The payment method row is left out only when a source exists and its type code is 1771.
		// A null method name falls back to the wallet name.
		if (!(payment.transaction.getSource() != null && payment.transaction.getSource().getTypeCode() == 1771))
			payment.screen.append(StringItem.of("Способ оплаты", payment.transaction.getPaymentMethodName() == null ? "Visa QIWI Wallet"
					: payment.transaction.getPaymentMethodName()));

		// ID
		if (payment.transaction.id != 0)
			payment.screen.append(StringItem.of("Транзакция", String.valueOf(payment.transaction.id)));

		return payment;
	}

	/**
	 * Type 2 shows the account number and date. Other types list visible fields with the title
	 * first, and the loop skips the title so it is not repeated.
	 */
	private void addDetails() {
		if (transaction.type == 2) {
			screen.append(StringItem.of("Номер счета:", transaction.accountNumber));
			screen.append(StringItem.of("Дата:", transaction.date));
		} else {
			LineItem title = transaction.getFields().getTitle();
			if (title != null)
				addItem(title);

			for (int i = 0; i < transaction.getFields().size(); i++) {
				LineItem item = (LineItem) transaction.getFields().elementAt(i);
				if (item != transaction.getFields().getTitle() && item.isVisible())
					addItem(item);
			}
		}
	}

	/**
	 * Type 2 transactions, invisible items and hidden items all add nothing here, so callers need
	 * not filter them.
	 */
	private void addItem(LineItem item) {
		if (transaction.type == 2)
			return;

		if (item.isVisible() && !item.hidden)
			screen.append(StringItem.of(item.label, item.getValue()));
	}

	public final void commandAction(Form form, short type) {
		Command command = form.getSelectedCommand();

		// Back pops only while this form is current, so a late command does not close some other
		// screen.
		if (type == 3 && command == Commands.BACK)
			if (DeviceInfo.current() == this.screen)
				DeviceInfo.back();
	}

	/**
	 * The notice is appended only when busy and not yet on the form. Every other call removes it.
	 */
	public final void setBusy(boolean busy) {

		this.busy = busy;

		if (this.busy && !this.screen.items.contains(favoriteNotice))
			this.screen.append(favoriteNotice);
		else
			this.screen.remove(favoriteNotice);
	}

	public final DeviceInfo getScreen() {
		return this.screen;
	}

	public final void showScreen() {
		if (DeviceInfo.current() != this.screen)
			DeviceInfo.show(this.screen);
	}
}
