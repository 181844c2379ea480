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
	private String sumLabel, amountLabel;
	private boolean favoriteShown;

	private final ListItem2 favoriteNotice = new ListItem2("Платеж будет добавлен в избранные", AppController.favoriteIcon);

	public static PaymentScreen create(Payment transaction) {

		PaymentScreen details = new PaymentScreen();

		details.transaction = transaction;
		details.sumLabel = details.transaction.getSumLabel();

		// Type 2 uses a short amount label that status 3 or 4 replaces. Every other type keeps the
		// default label.
		switch (details.transaction.paymentType) {
			default:
				details.amountLabel = "Сумма к списанию:";
				break;
			case 2:
				details.amountLabel = "Сумма:";

				int status = details.transaction.getGroup();
				if (status == 3)
					details.amountLabel = "Списано:";
				else if (status == 4)
					details.amountLabel = "Зачислено:";

				break;
		}

		details.screen.setTitle("Visa QIWI Wallet");
		details.screen.menu.addCommand(CommandMenu2.backCommand);
		details.screen.menu.setListener(details);

		// The top-up line appears only for type 2 with direction 0, and it comes before the status
		// row.
		if (details.transaction.paymentType == 2
				&& details.transaction.iconType == 0) {
			details.screen.addItem(new ListItem2("Пополнение баланса", 1, null, FormItem2.boldFont));
		}

		if (details.transaction.paymentType == 2) {

			String status;
			switch (details.transaction.getGroup()) {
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
			statusItem.setIcon(details.transaction.getIcon());
			details.screen.addItem(statusItem);

			// An errorCode of 0 adds no error row. A code with no text from ErrorText is shown as
			// the raw number instead.
			if (details.transaction.errorCode != 0) {
				String error = RequestSender2.errorMessage(details.transaction.errorCode);
				if (error == null)
					error = "Код ошибки: " + details.transaction.errorCode;

				details.screen.addItem(ListItem2.create("Ошибка", error));
			}
		}

		ListItem2 providerItem = ListItem2.create("Провайдер", details.transaction.getDisplayName());
		details.screen.addItem(providerItem);

		// DETAILS
		details.screen.addItem(ListItem2.create(details.sumLabel, details.transaction.amount));

		// AMOUNT
		if (details.amountLabel != null)
			details.screen.addItem(ListItem2.create(details.amountLabel, details.transaction.total));

		// ADDITIONAL INFO
		details.addDetails();

		if (details.transaction.comment != null && details.transaction.comment.length() != 0)
			details.screen.addItem(ListItem2.create("Комментарий:", details.transaction.comment));

		// The payment method row is left out only when a source exists and its type code is 1771.
		// A null method name falls back to the wallet name.
		if (!(details.transaction.getProvider() != null && details.transaction.getProvider().getActiveMethodId() == 1771))
			details.screen.addItem(ListItem2.create("Способ оплаты", details.transaction.getMethodTitle() == null ? "Visa QIWI Wallet"
					: details.transaction.getMethodTitle()));

		// ID
		if (details.transaction.modifiedAt != 0)
			details.screen.addItem(ListItem2.create("Транзакция", String.valueOf(details.transaction.modifiedAt)));

		return details;
	}

	/**
	 * Type 2 shows the account number and date. Other types list visible fields with the title
	 * first, and the loop skips the title so it is not repeated.
	 */
	private void addDetails() {
		if (transaction.paymentType == 2) {
			screen.addItem(ListItem2.create("Номер счета:", transaction.accountNumber));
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
	 * The notice is appended only on true and when not yet on the form. A call with false removes it.
	 */
	public final void setFavoriteShown(boolean favoriteShown) {

		this.favoriteShown = favoriteShown;

		if (this.favoriteShown && !this.screen.items.contains(favoriteNotice))
			this.screen.addItem(favoriteNotice);
		else if (!this.favoriteShown)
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
