/*
 * Builds a read-only details form for one payment. create fills an AppDisplay with label and value
 * rows, depending on the payment's type and group: status and error, provider, amounts, account
 * fields, comment, payment method and transaction. The screen listens to its own soft-key menu, so
 * Back leaves the form while it is current. setFavoriteShown adds or removes this screen's notice
 * item, and show displays the form only when it is not already current.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class PaymentDetailsScreen implements EventListener {
    private String title;
    private String amountLabel;
    private Payment payment;
    private AppDisplay form = new AppDisplay();
    private boolean active;
    private final TextItem favoriteItem = new TextItem(
            "Платеж будет добавлен в избранные", AppController.favoriteIcon);

    public static PaymentDetailsScreen create(final Payment payment) {
        final PaymentDetailsScreen details = new PaymentDetailsScreen();
        details.payment = payment;
        details.title = details.payment.getSumLabel();
        String label;
        // A second amount row appears only when the payment reports a changed amount. For type 2
        // its label follows the group: 3 gives "debited", 4 gives "credited", and any other group
        // a plain sum. Other types always use the debit label.
        if(!details.payment.isAmountChanged())
            label = null;
        else switch(payment.paymentType) {
            case 2: {
                final int group = payment.getGroup();
                label = (group == 3) ? "Списано:" : (group == 4) ? "Зачислено:" : "Сумма:";
                break;
            }
            default:
                label = "Сумма к списанию:";
                break;
        }

        details.amountLabel = label;
        details.form.setTitle("Visa QIWI Wallet");

        details.form.menu.addCommand(SoftKeyMenu.backCommand);
        details.form.menu.setListener(details);

        // Only type 2 payments with icon type 0 get a bold top-up heading, placed above the status
        // row.
        if(payment.paymentType == 2) {
            if(payment.iconType == 0) {
                details.form.addItem(new TextItem("Пополнение баланса", 1, null, CanvasItem.boldFont));
            }
        }

        // For type 2 the group picks the status: 0 awaiting confirmation, 2 processing, 3 done, 4
        // failed, and any other value unprocessed. The status row takes its icon from the payment.
        if(payment.paymentType == 2) {
            String statusText;
            switch(payment.getGroup()) {
                case 0:
                    statusText = "Платеж ожидает подтверждения";
                    break;
                case 2:
                    statusText = "В обработке";
                    break;
                case 3:
                    statusText = "Проведен";
                    break;
                case 4:
                    statusText = "Не проведен";
                    break;
                default:
                    statusText = "Не обработан";
                    break;
            }

            final TextItem statusItem;
            (statusItem = TextItem.create("Статус:", statusText)).setIcon(payment.getIcon());
            details.form.addItem(statusItem);
            if(payment.errorCode != 0) {
                String errorText;
                // When ServerRequest has no message for the code, the raw code is shown instead.
                if((errorText = ServerRequest.errorMessage(payment.errorCode)) == null)
                    errorText = "Код ошибки: " + payment.errorCode;

                details.form.addItem(TextItem.create("Ошибка", errorText));
            }
        }

        details.form.addItem(TextItem.create("Провайдер", payment.getDisplayName()));
        // The main amount is labelled with currencyCode and the second row with
        // sourceCurrencyCode, so the two rows can show different currencies.
        final String currencySuffix = " " + AccountSession.getInstance().getCurrencyNameByCode(payment.currencyCode);
        details.form.addItem(TextItem.create(details.title, payment.amount + currencySuffix));
        if(details.amountLabel != null) {
            final String sourceSuffix = " " + AccountSession.getInstance().getCurrencyNameByCode(payment.sourceCurrencyCode);
            details.form.addItem(TextItem.create(details.amountLabel, payment.total + sourceSuffix));
        }

        // Fields go after the amounts and before the comment, which fixes their order on screen.
        details.addFields();
        if(payment.comment != null && payment.comment.length() != 0)
            details.form.addItem(TextItem.create("Комментарий:", payment.comment));

        // The payment method row is left out only when a provider exists and its activeMethodId is
        // 1771. A null method title falls back to the wallet name.
        if(payment.getProvider() == null || payment.getProvider().activeMethodId != 1771)
            details.form.addItem(TextItem.create("Способ оплаты", payment.getMethodTitle() == null ? "Visa QIWI Wallet" : payment.getMethodTitle()));

        // Zero means there is no transaction value, so the row is omitted.
        if(payment.modifiedAt != 0L)
            details.form.addItem(TextItem.create("Транзакция", String.valueOf(payment.modifiedAt)));

        return details;
    }

    /**
     * Type 2 payments show the account number, with the note as the date, and stop there. Other
     * types list the account field first, then each other editable field, and addField filters
     * each one again.
     */
    private void addFields() {
        if(this.payment.paymentType == 2) {
            form.addItem(TextItem.create("Номер счета:", payment.accountNumber));
            form.addItem(TextItem.create("Дата:", payment.note));
            return;
        }
        FormField first;
        if((first = payment.getFields().findAccount()) != null)
            addField(first);
        for(int i = 0; i < payment.getFields().size(); i++) {
            FormField field;
            // The identity check against findAccount skips the account field that was already
            // added above; findAccount is called again on every pass.
            if((field = (FormField)payment.getFields().elementAt(i)) != payment.getFields().findAccount() && field.isEditable())
                addField(field);
        }
    }

    private void addField(final FormField field) {
        // Only editable fields that are not read-only become hint and value rows, and never for
        // type 2 payments.
        if(this.payment.paymentType != 2 && field.isEditable() && !field.readOnly) {
            form.addItem(TextItem.create(field.hint, field.getValue()));
        }
    }

    public final void onEvent(final CanvasItem item, final short event) {
        // Event 3 with Back goes back only while this form is the current display, so an event
        // arriving after another screen has taken over does not pop that screen.
        final Command command = item.getSelectedCommand();
        if(event == 3)
            if(command == SoftKeyMenu.backCommand && AppDisplay.current() == this.form)
                AppDisplay.goBack();
    }

    /**
     * Hiding removes the notice; showing adds it only when it is missing, so repeated calls do not
     * add it twice.
     */
    public final void setFavoriteShown(final boolean active) {
        this.active = active;
        if(!this.active)
            this.form.removeItem(favoriteItem);
        else if(!this.form.items.contains(favoriteItem))
            this.form.addItem(favoriteItem);
    }

    public final AppDisplay getForm() {
        return this.form;
    }

    /**
     * Skipping the show when the form is already current avoids showing the same display again.
     */
    public final void show() {
        if(AppDisplay.current() != this.form)
            AppDisplay.show(this.form);
    }
}
