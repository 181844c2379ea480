/*
 * Lists the user's cards and runs card actions, with every server reply coming back through
 * onResponse. show asks the shared CardListRequest for the cards, and its "vvc-get-cards" reply
 * builds the list. Choosing an entry opens a per-card screen, which stores the Card and a fresh
 * CardRenameRequest in fields. A statement reply opens a statement screen and an SMS resend is
 * only reported. Any other reply stores its text and reloads the list, which shows that text once
 * drawn. The card commands rely on showCard having set card, request and the month and year fields
 * first.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;

/**
 * The user's virtual cards (vvc-get-cards) and, for a chosen card, what the card requests offer:
 * money back to the wallet, the details by SMS, renaming, a month's statement and closing.
 */
public final class CardsScreen implements EventListener, RequestListener {
    private final Command refundCommand = new Command("Вернуть в кошелек", Command.ITEM, 1);
    private final Command smsCommand = new Command("Отправить реквизиты по SMS", Command.ITEM, 2);
    private final Command renameCommand = new Command("Переименовать", Command.ITEM, 3);
    private final Command statementCommand = new Command("Показать выписку", Command.ITEM, 4);
    private final Command blockCommand = new Command("Закрыть карту", Command.ITEM, 5);

    /**
     * Screen ids 520, 521 and 522 tell the list, card and statement screens apart.
     */
    private final AppDisplay list = new AppDisplay(520, "Мои карты");
    private Card card;
    private CardRenameRequest request;
    private final PhoneAmountField amountField = PhoneAmountField.createRubles();
    private final MultiTapField aliasField = new MultiTapField();
    /**
     * Replaced on each showCard; showStatement later reads their selected texts for its title.
     */
    private ChoiceField monthField, yearField;
    /** Shown over the list once it is loaded again after a card request. */
    private String message;

    public CardsScreen() {
        list.listMode = true;
        list.menu.addCommand(SoftKeyMenu.itemCommand);
        list.menu.addCommand(SoftKeyMenu.backCommand);
        list.menu.setListener(this);
    }

    public final void show() {
        CardListRequest.getInstance().getCards(this);
    }

    private void showList() {
        list.clearItems();
        CardListRequest cards = CardListRequest.getInstance();
        for (int i = 0; i < cards.size(); i++) {
            Card c = (Card) cards.elementAt(i);
            // A null or empty name adds no line, so the entry starts with the PAN.
            String name = c.getName() == null || c.getName().length() == 0 ? "" : c.getName() + "\n";
            // The Card rides on the item as data, which onEvent reads back to open the card
            // screen.
            list.addItem(TextItem.create(name + c.getPan() + "\nБаланс: " + c.getBalance() + " руб.", c));
        }
        AppDisplay.show(list);
        // message is set only by the reload branch of onResponse; it is reported after the list is
        // shown and then cleared, so it appears once.
        if (message != null) {
            AppController.requestListener.onResponse(null, message, null, 0);
            message = null;
        }
    }

    private void showCard(Card card) {
        this.card = card;
        // A new request per opened card carries the card id and PAN, and the SMS, rename,
        // statement and close commands all go through it.
        request = new CardRenameRequest();
        request.cardId = card.getId();
        request.cardTitle = card.getPan();
        AppDisplay screen = new AppDisplay(521, card.getPan());
        screen.addItem(TextItem.create("Баланс:", card.getBalance() + " руб."));
        screen.addItem(TextItem.createLabel("Сумма, руб."));
        // The field is shared by every card screen, so the amount is reset to zero each time.
        amountField.setAmount(0, 0);
        screen.addItem(amountField);
        screen.addItem(TextItem.createButton(refundCommand));
        screen.addItem(TextItem.createButton(smsCommand));
        screen.addItem(TextItem.createLabel("Название карты"));
        aliasField.setText(card.getName() == null ? "" : card.getName());
        screen.addItem(aliasField);
        screen.addItem(TextItem.createButton(renameCommand));
        // The month chooser preselects the current month; the year chooser lists the current year
        // and the three before it.
        monthField = ChoiceField.currentMonthChooser();
        yearField = ChoiceField.createYearChooser(new Date());
        screen.addItem(monthField);
        screen.addItem(yearField);
        screen.addItem(TextItem.createButton(statementCommand));
        screen.addItem(TextItem.createButton(blockCommand));
        screen.menu.addCommand(SoftKeyMenu.backCommand);
        screen.menu.setListener(this);
        AppDisplay.show(screen);
    }

    /** The chosen month as "dd.MM.yyyy" of its first and last day. */
    private void requestStatement() {
        // month is the zero-based index stored in the month chooser item, the same numbering as
        // Calendar.MONTH.
        int month = ((Integer) monthField.getSelectedValue()).intValue();
        int year = ((Integer) yearField.getSelectedValue()).intValue();
        Calendar calendar = Calendar.getInstance();
        // December (11) rolls over to January of the next year.
        calendar.set(Calendar.YEAR, month == 11 ? year + 1 : year);
        calendar.set(Calendar.MONTH, (month + 1) % 12);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Stepping back one day from the first of the next month gives the last day of the chosen
        // one. For month 1 in year Y, the calendar is set to day 1 of March, the step lands on 28
        // or 29 February, and the range is "01.02.Y" to that day plus ".02.Y".
        calendar.setTime(new Date(calendar.getTime().getTime() - 86400000L));
        // month + 1 is the calendar month number, zero-padded for months one to nine.
        String suffix = "." + (month < 9 ? "0" : "") + (month + 1) + "." + year;
        request.requestPayments("01" + suffix, calendar.get(Calendar.DAY_OF_MONTH) + suffix, this);
    }

    private void showStatement(PaymentsRequest payments) {
        AppDisplay screen = new AppDisplay(522, monthField.getSelected().getText() + " " + yearField.getSelected().getText());
        TransactionInfo text = new TransactionInfo();
        for (int i = 0; i < payments.size(); i++) {
            PaymentEntry info = (PaymentEntry) payments.elementAt(i);
            text.setDescription(info.comment);
            screen.addItem(TextItem.create(info.amount + " руб.\n" + info.date + "\n" + text.getDescription(), info.getIcon()));
        }
        screen.menu.addCommand(SoftKeyMenu.backCommand);
        screen.menu.setListener(this);
        AppDisplay.show(screen);
    }

    public final void onEvent(CanvasItem item, short event) {
        // Only event 3, a command, is handled; other events are ignored.
        if (event != 3) {
            return;
        }
        Command command = item.getSelectedCommand();
        if (command == SoftKeyMenu.backCommand) {
            AppDisplay.goBack();
        } else if (command == SoftKeyMenu.itemCommand && item.getScreen() == list && list.getCurrentItem() != null) {
            showCard((Card) list.getCurrentItem().data);
        } else if (command == refundCommand) {
            // The refund takes the formatted amount and the open card; its reply reaches the
            // reload branch of onResponse unless it is a "vvc-get-cards" reply.
            CardListRequest.getInstance().cancelFromCard(this, amountField.formatAmount(), card);
        } else if (command == smsCommand) {
            request.resendSms(this);
        } else if (command == renameCommand) {
            request.rename(this, aliasField.getText());
        } else if (command == statementCommand) {
            requestStatement();
        } else if (command == blockCommand) {
            request.blockCard(this);
        }
    }

    public boolean onResponse(RequestData item, String text, ServerRequest sender, int code) {
        if (item instanceof PaymentsRequest) {
            showStatement((PaymentsRequest) item);
        } else if (item == CardListRequest.getInstance() && "vvc-get-cards".equals(item.getRequestType())) {
            showList();
        } else if (item == request && "qvc-resend-sms".equals(request.action)) {
            AppController.requestListener.onResponse(item, text, sender, code);
        } else {
            // A return, a close or a rename changes the list: it is loaded again under the message.
            message = text;
            CardListRequest.getInstance().getCards(this);
        }
        // Every reply is reported as handled.
        return true;
    }

    /**
     * The three error callbacks pass through unchanged to the application-wide listener.
     */
    public boolean onConnectionError(RequestData item, String text, ServerRequest sender) {
        return AppController.requestListener.onConnectionError(item, text, sender);
    }

    public boolean onRequestError(RequestData item, String text, ServerRequest sender) {
        return AppController.requestListener.onRequestError(item, text, sender);
    }

    public boolean onServerError(RequestData item, String text, int code) {
        return AppController.requestListener.onServerError(item, text, code);
    }
}
