package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class RemittanceScreen implements EventListener, ActionListener {

    private Payment payment;
    private AppDisplay unistreamScreen = new AppDisplay("Unistream");
    private AppDisplay paymentMethodScreen = new AppDisplay("Способ оплаты");
    private AppDisplay cardScreen = new AppDisplay("");
    private AppDisplay senderScreen = new AppDisplay("ФИО отправителя");
    private AppDisplay receiverChoiceScreen = new AppDisplay("Выбор получателя");
    private AppDisplay receiverNameScreen = new AppDisplay("ФИО получателя");
    private final ListItem2 newReceiverItem = ListItem2.createItem("Новый получатель", null, AppController.nextCommand, 0);
    private DateChooser receiverList;

    private FormField senderLastNameField;
    private FormField senderFirstNameField;
    private FormField senderMiddleNameField;
    private FormField receiverLastNameField;
    private FormField receiverFirstNameField;
    private FormField receiverMiddleNameField;
    private RecipientList receivers = new RecipientList();

    public RemittanceScreen(Payment payment) {
        this.payment = payment;
        CardList cards = this.payment.getFields();
        senderLastNameField = cards.findByKey("rem-sname");
        senderFirstNameField = cards.findByKey("rem-fname");
        senderMiddleNameField = cards.findByKey("rem-pname");

        receiverLastNameField = cards.findByKey("rec-sname");
        receiverFirstNameField = cards.findByKey("rec-fname");
        receiverMiddleNameField = cards.findByKey("rec-pname");
        // The provider took the phone when it was loaded, which may be before the login.
        cards.findByKey("account").value = AccountSession.getInstance().getPhone();

        unistreamScreen.autoLayout = false;
        unistreamScreen.addItem(ListItem2.create("Адрес кассы или офиса получения перевода можно узнать в справочной службе ЮНИСТРИМ 8 800 333-22-44(бесплатный звонок по России) и +7 (495)744-55-55, по телефону банка-партнера (указан в СМС) или на сайте http://www.unistream.ru."));
        unistreamScreen.addItem(ListItem2.createButton(AppController.nextCommand));
        unistreamScreen.menu.addCommand2(AppController.nextCommand);
        unistreamScreen.menu.addCommand2(CommandMenu2.backCommand);
        unistreamScreen.menu.addListener(this);
        AppDisplay.show(unistreamScreen);

        paymentMethodScreen.autoLayout = false;
        ListItem2 item1 = ListItem2.createItem("", null, AppController.nextCommand, 0);
        item1.data = "";
        ListItem2 item2 = ListItem2.createItem("", null, AppController.nextCommand, 0);
        item2.data = "";
        paymentMethodScreen.addItem(item1);
        paymentMethodScreen.addItem(item2);
        paymentMethodScreen.menu.addCommand2(CommandMenu2.backCommand);
        paymentMethodScreen.menu.addListener(this);

        cardScreen.autoLayout = false;
        populateField(this.payment.getFields().findByKey("card"), cardScreen);
        cardScreen.addItem(ListItem2.createButton(AppController.nextCommand));
        cardScreen.menu.addCommand2(AppController.nextCommand);
        cardScreen.menu.addCommand2(CommandMenu2.backCommand);
        cardScreen.menu.addListener(this);

        senderScreen.autoLayout = false;
        populateField(senderLastNameField, senderScreen);
        populateField(senderFirstNameField, senderScreen);
        populateField(senderMiddleNameField, senderScreen);
        senderScreen.addItem(ListItem2.createButton(AppController.nextCommand));
        senderScreen.menu.addCommand2(AppController.nextCommand);
        senderScreen.menu.addCommand2(CommandMenu2.backCommand);
        senderScreen.menu.addListener(this);

        buildReceiverNameScreen();

        fillReceiverChoice();
    }

    private void fillReceiverChoice() {
        receiverChoiceScreen.clearItems();
        newReceiverItem.onRelease();
        receiverChoiceScreen.autoLayout = false;
        for (int i = 0; i < receivers.size(); i++) {
            ListItem2 add = ListItem2.createItem(((Recipient) receivers.elementAt(i)).firstName + " " + (((Recipient) receivers.elementAt(i)).middleName == null ? "" : ((Recipient) receivers.elementAt(i)).middleName + " ") + ((Recipient) receivers.elementAt(i)).lastName, null, AppController.nextCommand, 0);
            add.data = receivers.elementAt(i);
            receiverChoiceScreen.addItem(add);
        }
        receiverChoiceScreen.addItem(newReceiverItem);
        receiverChoiceScreen.menu.addCommand2(CommandMenu2.backCommand);
        receiverChoiceScreen.menu.addListener(this);
    }

    private void buildReceiverNameScreen() {
        receiverNameScreen.clearItems();
        receiverNameScreen.autoLayout = false;
        populateField(receiverLastNameField, receiverNameScreen);
        populateField(receiverFirstNameField, receiverNameScreen);
        populateField(receiverMiddleNameField, receiverNameScreen);

        populateField(this.payment.getFields().findByKey(""), receiverNameScreen);

        receiverNameScreen.addItem(ListItem2.createButton(AppController.nextCommand));
        receiverNameScreen.menu.addCommand2(AppController.nextCommand);
        receiverNameScreen.menu.addCommand2(CommandMenu2.backCommand);
        receiverNameScreen.menu.addListener(this);
    }

    private void populateField(FormField field, AppDisplay screen) {
        if ("".equals(field.name)) {
            UnistreamProvider provider = (UnistreamProvider) payment.getProvider();
            Vector items = new Vector(provider.getCountries().size());
            ListItem2 selected = null;
            for (int i = 0; i < provider.getCountries().size(); i++) {
                KeyValue kv = (KeyValue) provider.getCountries().elementAt(i);
                ListItem2 listItem2 = ListItem2.create(kv.getKey(), (Image) null);

                listItem2.data = kv;
                items.addElement(listItem2);
                if (field.value != null && field.value.equals(kv.getValue())) {
                    selected = listItem2;
                }
            }
            screen.addItem(ListItem2.createLabel(""));
            receiverList = new DateChooser("", items);
            receiverList.addListener(this);
            screen.addItem(receiverList);
            if (selected == null) {
                selected = (ListItem2) items.elementAt(0);
            }
            (receiverList).setSelected(selected);
            return;
        }
        screen.addItem(ListItem2.createLabel(field.hint));
        String label = field.label;
        int maxLength = field.maxLength;
        String value = field.value;
        field.isAccount();
        PhoneAmountField phoneAmountField = PhoneAmountField.
                fromPattern(label, maxLength, value, payment.getProvider().needsConfirm);
        screen.addItem(phoneAmountField);
        field.extra = phoneAmountField;
    }

    private boolean validateField(FormField field, AppDisplay screen) {
        PhoneAmountField paField = (PhoneAmountField) field.extra;
        if (paField == null) {
            return true;
        }
        if (!paField.isFilled()) {
            screen.setSelectedItem(paField);
            AppDisplay.alert("", AlertType.ERROR, "Неверно указан реквизит: \"" + field.hint + "\"");
            return false;
        }
        field.value = paField.getDisplayText(payment.getProvider().needsConfirm, field.isAccount());
        return true;
    }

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
    public final void onEvent(FormItem2 item, short eventType) {
        if (eventType == 1) {
            if (item == receiverList) {
                KeyValue keyValue = (KeyValue) ((DateChooser) item).getSelected().data;
                payment.getFields().findByKey("").value = keyValue.getValue();
            }
        }
        if (eventType == 3) {
            Command command;
            if ((command = item.getSelectedCommand()) == CommandMenu2.backCommand) {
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
                        receivers.requestUnistreamInfo(this,this.payment.getFields().findByKey("card").value);
                    }
                    return;
                }

                if (AppDisplay.current() == receiverChoiceScreen) {
                    if (receiverChoiceScreen.getCurrentItem().data == null) {
                        receiverFirstNameField.value = null;
                        receiverMiddleNameField.value = null;
                        receiverLastNameField.value = null;
                        buildReceiverNameScreen();
                        payment.getFields().findByKey("").value = "27";
                        AppDisplay.show(receiverNameScreen);
                    } else {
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
                        BaseScreen.open(this.payment);
                    }
                    return;
                }
            }

        }
    }

    public final boolean onResponse(FormItem item, String target, RequestSender2 sender, int event) {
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

    public final boolean onConnectionError(FormItem item, String target, RequestSender2 sender) {
        return AppController.actionListener.onConnectionError(item, target, sender);
    }

    public final boolean onRequestError(FormItem item, String target, RequestSender2 sender) {
        return AppController.actionListener.onRequestError(item, target, sender);
    }

    public final boolean onServerError(FormItem item, String target, int index) {
       return AppController.actionListener.onServerError(item, target, index);
    }
}
