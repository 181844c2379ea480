/*
 * Builds a read-only screen for one payment. It shows a status section for payment type 2, then
 * the provider, sum and amount rows, detail rows, comment, payment method and transaction number.
 * create adds every row once; afterwards only the favorite notice can be added or removed. The
 * screen listens to its own menu and goes back on its back command while it is on top.
 */
package app.request;

import javax.microedition.lcdui.Command;

import unnamed.AppController;
import unnamed.AppDisplay;
import unnamed.SoftKeyMenu;
import unnamed.EventListener;
import unnamed.FormField;
import unnamed.CanvasItem;
import unnamed.TextItem;
import unnamed.Payment;
import unnamed.ServerRequest;

public final class TransactionDetailsScreen implements EventListener {

	private Payment transaction;

	private AppDisplay screen = new AppDisplay();
	private String sumLabel, amountLabel;
	private boolean favoriteShown;

	private final TextItem favoriteNotice = new TextItem("Платеж будет добавлен в избранные", AppController.favoriteIcon);

	public static TransactionDetailsScreen create(Payment transaction) {

		TransactionDetailsScreen details = new TransactionDetailsScreen();

		details.transaction = transaction;
		details.sumLabel = details.transaction.getSumLabel();

		// Type 2 starts with a plain amount label, which group 3 or 4 replaces with debited or
		// credited wording. Every other type uses the amount-to-debit label.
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
		details.screen.menu.addCommand(SoftKeyMenu.backCommand);
		details.screen.menu.setListener(details);

		// The header row appears only for type 2 with iconType 0.
		if (details.transaction.paymentType == 2
				&& details.transaction.iconType == 0) {
			details.screen.addItem(new TextItem("Пополнение баланса", 1, null, CanvasItem.boldFont));
		}

		if (details.transaction.paymentType == 2) {

			String status;
			// Groups 0, 2, 3 and 4 map to pending-confirmation, processing, completed and failed
			// text. Any other value, including 1, shows the unprocessed text.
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

			TextItem statusItem = TextItem.create("Статус:", status);
			statusItem.setIcon(details.transaction.getIcon());
			details.screen.addItem(statusItem);

			// An errorCode of 0 adds no error row. A code with no error text is shown as
			// the raw number instead.
			if (details.transaction.errorCode != 0) {
				String error = ServerRequest.errorMessage(details.transaction.errorCode);
				if (error == null)
					error = "Код ошибки: " + details.transaction.errorCode;

				details.screen.addItem(TextItem.create("Ошибка", error));
			}
		}

		TextItem providerItem = TextItem.create("Провайдер", details.transaction.getDisplayName());
		details.screen.addItem(providerItem);

		// DETAILS
		details.screen.addItem(TextItem.create(details.sumLabel, details.transaction.amount));

		// AMOUNT
		if (details.amountLabel != null)
			details.screen.addItem(TextItem.create(details.amountLabel, details.transaction.total));

		// ADDITIONAL INFO
		details.addDetails();

		if (details.transaction.comment != null && details.transaction.comment.length() != 0)
			details.screen.addItem(TextItem.create("Комментарий:", details.transaction.comment));

		// The method row is omitted only when the provider exists and its active method id is
		// 1771. A null method title falls back to the wallet name.
		if (!(details.transaction.getProvider() != null && details.transaction.getProvider().getActiveMethodId() == 1771))
			details.screen.addItem(TextItem.create("Способ оплаты", details.transaction.getMethodTitle() == null ? "Visa QIWI Wallet"
					: details.transaction.getMethodTitle()));

		// ID
		if (details.transaction.modifiedAt != 0)
			details.screen.addItem(TextItem.create("Транзакция", String.valueOf(details.transaction.modifiedAt)));

		return details;
	}

	/**
	 * Type 2 gets account-number and note rows. Other types get the account field first, then
	 * every other editable field, each passed through addItem.
	 */
	private void addDetails() {
		if (transaction.paymentType == 2) {
			screen.addItem(TextItem.create("Номер счета:", transaction.accountNumber));
			screen.addItem(TextItem.create("Дата:", transaction.note));
		} else {
			FormField title = transaction.getFields().findAccount();
			if (title != null)
				addItem(title);

			for (int i = 0; i < transaction.getFields().size(); i++) {
				FormField item = (FormField) transaction.getFields().elementAt(i);
				// Comparing with findAccount by identity keeps the account field from being added
				// twice.
				if (item != transaction.getFields().findAccount() && item.isEditable())
					addItem(item);
			}
		}
	}

	/**
	 * Type 2 never gets field rows. A field must be editable and not read-only; since the loop
	 * already checks isEditable, readOnly is the filter there.
	 */
	private void addItem(FormField item) {
		if (transaction.paymentType == 2)
			return;

		if (item.isEditable() && !item.readOnly)
			screen.addItem(TextItem.create(item.hint, item.getValue()));
	}

	/**
	 * Only event type 3 with the back command acts, and only while this screen is current, so a
	 * late event after navigation does nothing.
	 */
	public final void onEvent(CanvasItem form, short type) {
		Command command = form.getSelectedCommand();

		if (type == 3 && command == SoftKeyMenu.backCommand)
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

	/**
	 * Shows the screen only when it is not already current, so repeated calls do not show it
	 * again.
	 */
	public final void showScreen() {
		if (AppDisplay.current() != this.screen)
			AppDisplay.show(this.screen);
	}
}
