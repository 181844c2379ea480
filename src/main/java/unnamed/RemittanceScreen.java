/*
 * Runs a multi-screen money-transfer wizard over the fields of one Payment. The constructor looks
 * up the provider fields, builds every screen and shows the first one. onEvent then moves forward
 * one screen per next command, picking the step by which screen is current. Each text field's
 * input widget is stored in its FormField.extra, and validateField copies the entered text back
 * into the field's value. From the card screen the recipient list sends a server request;
 * onResponse fills the sender names and shows the sender screen, and the flow ends in
 * BaseScreen.open with the filled payment.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class RemittanceScreen implements EventListener, RequestListener {

    /**
     * The only store for entered data: every screen writes its results into this payment's fields,
     * which BaseScreen.open receives at the end.
     */
    private Payment payment;
    private AppDisplay unistreamScreen = new AppDisplay("Unistream");
    private AppDisplay paymentMethodScreen = new AppDisplay("Способ оплаты");
    /**
     * The card screen is built with an empty title.
     */
    private AppDisplay cardScreen = new AppDisplay("");
    private AppDisplay senderScreen = new AppDisplay("ФИО отправителя");
    private AppDisplay receiverChoiceScreen = new AppDisplay("Выбор получателя");
    private AppDisplay receiverNameScreen = new AppDisplay("ФИО получателя");
    /**
     * Its data stays null, and onEvent uses that to tell it apart from recipient rows, whose data
     * is a Recipient. It is reused each time the choice screen is rebuilt.
     */
    private final TextItem newReceiverItem = TextItem.createItem("Новый получатель", null, AppController.nextCommand, 0);
    /**
     * Replaced each time populateField builds a country list; onEvent matches the event source
     * against it by identity.
     */
    private ChoiceField countryList;

    /**
     * Looked up once by key in the constructor and filled from the server response in onResponse.
     */
    private FormField senderLastNameField;
    private FormField senderFirstNameField;
    private FormField senderMiddleNameField;
    /**
     * Filled either by typing on the receiver name screen or from a chosen Recipient in onEvent.
     */
    private FormField receiverLastNameField;
    private FormField receiverFirstNameField;
    private FormField receiverMiddleNameField;
    /**
     * Holds the saved recipients and, after its request answers, the sender's last, first and
     * middle names read in onResponse.
     */
    private RecipientList receivers = new RecipientList();

    /**
     * The fields must be looked up before the screens are built, because populateField stores each
     * input widget in the field's extra for later use.
     */
    public RemittanceScreen(Payment payment) {
        this.payment = payment;
        ProviderForm fields = this.payment.getFields();
        senderLastNameField = fields.findByKey("rem-sname");
        senderFirstNameField = fields.findByKey("rem-fname");
        senderMiddleNameField = fields.findByKey("rem-pname");

        receiverLastNameField = fields.findByKey("rec-sname");
        receiverFirstNameField = fields.findByKey("rec-fname");
        receiverMiddleNameField = fields.findByKey("rec-pname");
        // The provider took the phone when it was loaded, which may be before the login.
        fields.findByKey("account").value = AccountSession.getInstance().getPhone();

        unistreamScreen.autoFocus = false;
        unistreamScreen.addItem(TextItem.create("Адрес кассы или офиса получения перевода можно узнать в справочной службе ЮНИСТРИМ 8 800 333-22-44(бесплатный звонок по России) и +7 (495)744-55-55, по телефону банка-партнера (указан в СМС) или на сайте http://www.unistream.ru."));
        unistreamScreen.addItem(TextItem.createButton(AppController.nextCommand));
        unistreamScreen.menu.addCommand(AppController.nextCommand);
        unistreamScreen.menu.addCommand(SoftKeyMenu.backCommand);
        unistreamScreen.menu.addListener(this);
        // Only this first screen is shown here; the rest are built synchronously below, so they
        // exist before any command can arrive.
        AppDisplay.show(unistreamScreen);

        paymentMethodScreen.autoFocus = false;
        // Both method rows fire the next command; onEvent compares the current row's data to
        // choose between the card screen and the sender screen.
        TextItem item1 = TextItem.createItem("", null, AppController.nextCommand, 0);
        item1.data = "";
        TextItem item2 = TextItem.createItem("", null, AppController.nextCommand, 0);
        item2.data = "";
        paymentMethodScreen.addItem(item1);
        paymentMethodScreen.addItem(item2);
        // This screen has only the back command; moving on goes through the rows' own command.
        paymentMethodScreen.menu.addCommand(SoftKeyMenu.backCommand);
        paymentMethodScreen.menu.addListener(this);

        cardScreen.autoFocus = false;
        populateField(this.payment.getFields().findByKey("card"), cardScreen);
        cardScreen.addItem(TextItem.createButton(AppController.nextCommand));
        cardScreen.menu.addCommand(AppController.nextCommand);
        cardScreen.menu.addCommand(SoftKeyMenu.backCommand);
        cardScreen.menu.addListener(this);

        senderScreen.autoFocus = false;
        populateField(senderLastNameField, senderScreen);
        populateField(senderFirstNameField, senderScreen);
        populateField(senderMiddleNameField, senderScreen);
        senderScreen.addItem(TextItem.createButton(AppController.nextCommand));
        senderScreen.menu.addCommand(AppController.nextCommand);
        senderScreen.menu.addCommand(SoftKeyMenu.backCommand);
        senderScreen.menu.addListener(this);

        // Built now so the receiver inputs exist in extra before a saved recipient is picked; it
        // is rebuilt when a new recipient is chosen.
        buildReceiverNameScreen();

        // Also rebuilt from the sender screen, so its rows match the recipient list as it stands
        // after the server response.
        fillReceiverChoice();
    }

    /**
     * Rebuilds the choice screen: one row per recipient labelled first, middle and last name, with
     * the middle part left out when null, so first "A", middle null, last "C" gives "A C". The
     * new-receiver row is always added last.
     */
    private void fillReceiverChoice() {
        receiverChoiceScreen.clearItems();
        // The shared item may still hold focus from an earlier showing of the screen.
        newReceiverItem.loseFocus();
        receiverChoiceScreen.autoFocus = false;
        for (int i = 0; i < receivers.size(); i++) {
            TextItem row = TextItem.createItem(((Recipient) receivers.elementAt(i)).firstName + " " + (((Recipient) receivers.elementAt(i)).middleName == null ? "" : ((Recipient) receivers.elementAt(i)).middleName + " ") + ((Recipient) receivers.elementAt(i)).lastName, null, AppController.nextCommand, 0);
            row.data = receivers.elementAt(i);
            receiverChoiceScreen.addItem(row);
        }
        receiverChoiceScreen.addItem(newReceiverItem);
        receiverChoiceScreen.menu.addCommand(SoftKeyMenu.backCommand);
        receiverChoiceScreen.menu.addListener(this);
    }

    /**
     * Clears the screen and adds new inputs, so each widget starts from the field's current value;
     * onEvent clears the name values first so a new recipient starts blank.
     */
    private void buildReceiverNameScreen() {
        receiverNameScreen.clearItems();
        receiverNameScreen.autoFocus = false;
        populateField(receiverLastNameField, receiverNameScreen);
        populateField(receiverFirstNameField, receiverNameScreen);
        populateField(receiverMiddleNameField, receiverNameScreen);

        // This field goes through populateField like the names; if it meets the name check there
        // it becomes the country list, otherwise a text input.
        populateField(this.payment.getFields().findByKey(""), receiverNameScreen);

        receiverNameScreen.addItem(TextItem.createButton(AppController.nextCommand));
        receiverNameScreen.menu.addCommand(AppController.nextCommand);
        receiverNameScreen.menu.addCommand(SoftKeyMenu.backCommand);
        receiverNameScreen.menu.addListener(this);
    }

    /**
     * Adds one field to a screen. A field meeting the name check becomes a ChoiceField of the
     * provider's countries: each row shows the KeyValue key and carries the KeyValue as data. The
     * row whose value equals the field's value is preselected, else the first row. The list needs
     * at least one country, since elementAt(0) throws on an empty list. Any other field gets a
     * hint label and a pattern input whose widget goes into extra.
     */
    private void populateField(FormField field, AppDisplay screen) {
        if ("".equals(field.name)) {
            UnistreamProvider provider = (UnistreamProvider) payment.getProvider();
            Vector items = new Vector(provider.getCountries().size());
            TextItem selected = null;
            for (int i = 0; i < provider.getCountries().size(); i++) {
                KeyValue country = (KeyValue) provider.getCountries().elementAt(i);
                TextItem row = TextItem.create(country.getKey(), (Image) null);

                row.data = country;
                items.addElement(row);
                if (field.value != null && field.value.equals(country.getValue())) {
                    selected = row;
                }
            }
            screen.addItem(TextItem.createLabel(""));
            countryList = new ChoiceField("", items);
            countryList.addListener(this);
            screen.addItem(countryList);
            if (selected == null) {
                selected = (TextItem) items.elementAt(0);
            }
            countryList.setSelected(selected);
            return;
        }
        screen.addItem(TextItem.createLabel(field.hint));
        PhoneAmountField input = PhoneAmountField.
                fromPattern(field.label, field.maxLength, field.value, payment.getProvider().needsConfirm);
        screen.addItem(input);
        // validateField, onEvent and onResponse reach the widget only through this link.
        field.extra = input;
    }

    /**
     * A field with no widget, such as the country one, passes at once. An unfilled widget gets
     * focus and an error alert naming its hint. Otherwise the widget's display text becomes the
     * field's value, which is how typed text reaches the payment.
     */
    private boolean validateField(FormField field, AppDisplay screen) {
        PhoneAmountField input = (PhoneAmountField) field.extra;
        if (input == null) {
            return true;
        }
        if (!input.isFilled()) {
            screen.setSelectedItem(input);
            AppDisplay.alert("", AlertType.ERROR, "Неверно указан реквизит: \"" + field.hint + "\"");
            return false;
        }
        field.value = input.getDisplayText(payment.getProvider().needsConfirm, field.isAccount());
        return true;
    }

    /**
     * Checks are chained with &&, so only the first bad field raises an alert. Middle-name fields
     * are not passed through validateField here, so their values are not copied or checked at this
     * step. Screens not listed return false.
     */
    private boolean canProceed(AppDisplay screen) {
        boolean canProceed = false;
        if (screen == senderScreen
                && validateField(senderLastNameField, senderScreen)
                && validateField(senderFirstNameField, senderScreen)) canProceed = true;
        else if (screen == paymentMethodScreen && paymentMethodScreen.getCurrentItem() != null) canProceed = true;
        else if (screen == receiverNameScreen
                && validateField(receiverLastNameField, this.receiverNameScreen)
                && validateField(receiverFirstNameField, this.receiverNameScreen)) {
            canProceed = true;
        } else if (screen == cardScreen && validateField(this.payment.getFields().findByKey("card"), cardScreen)) {
            canProceed = true;
        }
        return canProceed;
    }


    // event 1: selection changed, event 3: command pressed
    public final void onEvent(CanvasItem item, short eventType) {
        if (eventType == 1) {
            if (item == countryList) {
                KeyValue keyValue = (KeyValue) ((ChoiceField) item).getSelected().data;
                payment.getFields().findByKey("").value = keyValue.getValue();
            }
        }
        if (eventType == 3) {
            Command command;
            // Back leaves any screen the same way, without validating it.
            if ((command = item.getSelectedCommand()) == SoftKeyMenu.backCommand) {
                AppDisplay.goBack();
                return;
            }
            if (command == AppController.nextCommand) {
                if (AppDisplay.current() == unistreamScreen) {
                    AppDisplay.show(paymentMethodScreen);
                    return;
                }
                if (AppDisplay.current() == paymentMethodScreen) {
                    if (canProceed(paymentMethodScreen)) {
                        // The current row's data chooses the next screen; the card path goes on to
                        // a server lookup.
                        if ("".equals(paymentMethodScreen.getCurrentItem().data)) {
                            AppDisplay.show(cardScreen);
                            return;
                        } else if ("".equals(paymentMethodScreen.getCurrentItem().data)) {
                            AppDisplay.show(senderScreen);
                        }
                    }
                    return;
                }

                if (AppDisplay.current() == cardScreen) {
                    if (canProceed(cardScreen)) {
                        // The screen does not change here; onResponse shows the sender screen once
                        // the request answers, and errors go to the delegating handlers below.
                        receivers.requestUnistreamInfo(this,this.payment.getFields().findByKey("card").value);
                    }
                    return;
                }

                if (AppDisplay.current() == receiverChoiceScreen) {
                    // A null data value means the new-receiver row. Names are cleared before the
                    // rebuild so the new inputs start empty. The fixed value is written after the
                    // rebuild, so the list's preselection comes from the earlier value while the
                    // field holds "27" until the user changes the selection.
                    if (receiverChoiceScreen.getCurrentItem().data == null) {
                        receiverFirstNameField.value = null;
                        receiverMiddleNameField.value = null;
                        receiverLastNameField.value = null;
                        buildReceiverNameScreen();
                        payment.getFields().findByKey("").value = "27";
                        AppDisplay.show(receiverNameScreen);
                    } else {
                        // A saved recipient skips the name screen. Its names go into the fields
                        // and also into any existing widgets, which were created earlier with
                        // other values and would otherwise show stale text. Its uniKey fills the
                        // payment field.
                        Recipient recipient = (Recipient) receiverChoiceScreen.getCurrentItem().data;
                        receiverLastNameField.value = recipient.lastName;
                        receiverFirstNameField.value = recipient.firstName;
                        receiverMiddleNameField.value = recipient.middleName;
                        if(receiverLastNameField.extra!=null)
                            ((PhoneAmountField)receiverLastNameField.extra).distributeText(recipient.lastName);
                        if(receiverFirstNameField.extra!=null)
                        ((PhoneAmountField)receiverFirstNameField.extra).distributeText(recipient.firstName);
                        if(receiverMiddleNameField.extra!=null)
                        ((PhoneAmountField)receiverMiddleNameField.extra).distributeText(recipient.middleName);
                        payment.getFields().findByKey("").value = recipient.uniKey;
                        BaseScreen.open(this.payment);
                    }
                    return;
                }
                if (AppDisplay.current() == senderScreen) {
                    // The method row chosen earlier decides whether saved recipients are offered
                    // or the name screen follows directly.
                    if (canProceed(senderScreen) && paymentMethodScreen.getCurrentItem() != null) {
                        if ("".equals(paymentMethodScreen.getCurrentItem().data)) {
                            fillReceiverChoice();
                            AppDisplay.show(receiverChoiceScreen);
                        } else if ("".equals(paymentMethodScreen.getCurrentItem().data)) {
                            AppDisplay.show(receiverNameScreen);
                        }
                    }
                    return;
                }

                if (AppDisplay.current() == receiverNameScreen) {
                    if (canProceed(receiverNameScreen)) {
                        // Last step: the filled payment is handed on once both required receiver
                        // names pass.
                        BaseScreen.open(this.payment);
                    }
                    return;
                }
            }

        }
    }

    /**
     * The parameters are not read. The names come from the recipient list that made the request,
     * and go both into the sender fields and into their widgets, which already exist, so the
     * sender screen shows them when it appears.
     */
    public final boolean onResponse(RequestData item, String message, ServerRequest sender, int code) {
        senderLastNameField.value = receivers.lastName;
        senderFirstNameField.value = receivers.firstName;
        senderMiddleNameField.value = receivers.middleName;
        if(senderLastNameField.extra!=null)
            ((PhoneAmountField)senderLastNameField.extra).distributeText(receivers.lastName);
        if(senderFirstNameField.extra!=null)
            ((PhoneAmountField)senderFirstNameField.extra).distributeText(receivers.firstName);
        if(senderMiddleNameField.extra!=null)
            ((PhoneAmountField)senderMiddleNameField.extra).distributeText(receivers.middleName);
        AppDisplay.show(senderScreen);
        return false;
    }

    /**
     * All error kinds go to the app-wide listener, and the wizard stays on the card screen.
     */
    public final boolean onConnectionError(RequestData item, String message, ServerRequest sender) {
        return AppController.requestListener.onConnectionError(item, message, sender);
    }

    public final boolean onRequestError(RequestData item, String message, ServerRequest sender) {
        return AppController.requestListener.onRequestError(item, message, sender);
    }

    public final boolean onServerError(RequestData item, String message, int code) {
       return AppController.requestListener.onServerError(item, message, code);
    }
}
