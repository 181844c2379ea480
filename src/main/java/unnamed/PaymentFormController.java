/*
 * Walks a bank payment through screens of requisites. start loads the provider's form, and
 * showPage queues each top-level requisite that bank.isRequisiteValid rejects. It then builds a
 * screen with id 310 for a page: option rows for type-1 children, input fields for type-0 children
 * or for grouped requisites, a next button, and fee notes on the first page. onEvent records the
 * option picked on a screen in its selection array. On the next command it validates and stores
 * every field, then opens the chosen option's children or the next pending page, and finally the
 * payment screen via BaseScreen.open. The back command lowers depth and requeues the page.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

public final class PaymentFormController implements EventListener
{
    /**
     * These are set by start, and every other method reads them, so start must run before showPage
     * or onEvent.
     */
    private Payment payment;
    private BankForm rootItems;
    private BankProvider bank;

    /**
     * Starts at -1 so the first showPage raises it to 0, the only depth at which the fee notes are
     * added; the back command lowers it.
     */
    private int depth = -1;
    /**
     * Top-level requisites still to be shown. Every push is guarded by contains, so a requisite is
     * queued at most once, and pops take the most recently queued one first.
     */
    private final Stack pendingItems = new Stack();

    public final void start(Payment payment)
    {
        this.payment = payment;
        bank = (BankProvider) this.payment.getProvider();
        bank.loadForm();

        rootItems = (BankForm) this.payment.getFields();
        showPage(null);
    }

    /**
     * Shows one page on a new screen with id 310. A null page means a root step: the root list is
     * rescanned into pendingItems and the next pending item becomes the page, or the payment
     * screen opens when nothing is pending.
     */
    private void showPage(BankRequisite page)
    {
        depth++;
        BankForm items = page == null ? rootItems : page.getChildren();
        if (items != null && page == null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                BankRequisite child = (BankRequisite) items.elementAt(i);
                // Only requisites without a parent that bank.isRequisiteValid rejects are queued.
                if (!bank.isRequisiteValid(child) && child.getParent() == null && !pendingItems.contains(child))
                    pendingItems.push(child);
            }
        }
        if (page == null && pendingItems.isEmpty())
        {
            // Every root item already passes, so there is nothing to ask.
            BaseScreen.open(payment);
            return;
        }
        if (page == null)
            page = (BankRequisite) pendingItems.pop();

        TextItem selectedOption = null;
        AppDisplay display = new AppDisplay(310, bank.name);

        int fieldCount = 0;
        BankRequisite selectedField = null;

        // From here items holds the chosen page's children, not the root list.
        items = page.getChildren();
        // A page with children and a nonzero type becomes a list of selectable options. Otherwise
        // the page itself, or its whole group, is shown as input fields.
        if (items != null && page.type != 0)
        {
            if (page.type == 2 && page.label != null && page.label.length() > 0)
                display.addItem(new TextItem(StreamUtil.wrap(page.label)));

            TextItem first = null;
            for (int i = 0; i < items.size(); i++)
            {
                BankRequisite item = (BankRequisite) items.elementAt(i);
                if (item.type == 1)
                {
                    fieldCount++;
                    // A locked option starts checked; if several are locked, the last one becomes
                    // selectedOption.
                    boolean selected = item.isLocked();
                    TextItem option = TextItem.create(item.label, selected, 0);
                    // data links the row back to its requisite, which onEvent applies and stores
                    // as the selection.
                    option.data = item;
                    option.setListener(this);
                    display.addItem(option);
                    if (selected)
                    {
                        selectedOption = option;
                        selectedField = (BankRequisite) selectedOption.data;
                    }
                    if (first == null)
                        first = option;
                }
                else if (item.type == 0)
                {
                    addField(display, item);
                }
            }
            // With no locked option, the first one is checked, so a page that has options always
            // has a choice.
            if (selectedOption == null && first != null)
            {
                selectedOption = first;
                selectedOption.setChecked(true);
                selectedField = (BankRequisite) selectedOption.data;
            }
        }
        else
        {
            // Grouped requisites share one screen. Every root field with the same groupId is
            // shown, including the page if it is in the root list, and is taken out of
            // pendingItems so it is not asked again.
            if (page.groupId != 0)
            {
                // Collect every field that belongs to the same group
                ProviderForm fields = rootItems;
                int group = page.groupId;
                Vector matching = new Vector();
                int len;
                FormField field;
                int j = 0;
                for (len = fields.size(); j < len; j++)
                    if ((field = (FormField) fields.elementAt(j)).groupId == group)
                        matching.addElement(field);

                for (int i = 0; i < matching.size(); i++)
                {
                    BankRequisite member = (BankRequisite) matching.elementAt(i);
                    addField(display, member);
                    pendingItems.removeElement(member);
                }
            }
            else
                addField(display, page);
        }

        // Index 0 is the page, which the back command requeues. Index 1 is the chosen option;
        // selecting another option replaces it, and the next command reads it.
        display.selection = new BankRequisite[]
            {
            page, selectedField
        };

        TextItem next = TextItem.createButton(AppController.nextCommand);
        display.addItem(next);

        boolean scrolled = false;
        // For paymentType 1 the next button is focused. If that did not succeed and the page has
        // exactly one option, setSelectedItem is tried again.
        if (payment.paymentType == 1)
            scrolled = display.setSelectedItem(next);

        if (!scrolled && fieldCount == 1)
            display.setSelectedItem(next);

        // Fee and limit notes appear only on the first page. A minCommission of 0 leaves only the
        // percent text, and a creditDays of 0 shows "instantly" instead of a day count.
        if (depth == 0)
        {
            // bank.commissionRate is concatenated directly before this percent text.
            String feeText = "% от суммы платежа";
            if (bank.minCommission != 0)
                feeText += ", но не менее " + Payment.formatAmount(bank.minCommission) + " руб.";
            display.addItem(TextItem.create("Комиссия Демо Пэй: " + bank.commissionRate + feeText));

            display.addItem(TextItem.create("Максимальная сумма одного платежа с учетом комиссии: " +
                                                 Payment.formatAmount(bank.maxAmount) + " руб."));

            display.addItem(TextItem.create("Суточный лимит на номер карты, счета или договора: " +
                                                 bank.dailyLimit + " руб."));

            display.addItem(TextItem.create("Срок зачисления платежа: " +
                                                 (bank.creditDays == 0 ? "моментально" : (bank.creditDays + " дн."))));

            display.addItem(TextItem.create("Возможно погашать кредиты только в рублях и пополнять только рублевые кошельки"));
        }

        // The controller listens to the menu so the next and back commands reach onEvent with type
        // 3.
        display.menu.addListener(this);
        display.menu.addCommand(AppController.nextCommand);
        display.menu.addCommand(SoftKeyMenu.backCommand);
        AppDisplay.show(display);
    }

    /**
     * Adds a label row and an input field for one requisite. The field's data points back to the
     * requisite so the next command can validate it and write its value.
     */
    private void addField(AppDisplay display, BankRequisite item)
    {
        display.addItem(new TextItem(StreamUtil.wrap(item.label)));
        PhoneAmountField field;
        // The dd.dd.dddd date pattern gets the default date field instead of a pattern field.
        if (item.pattern.equals("\\d{2}.\\d{2}.\\d{4}"))
            field = PhoneAmountField.createDefaultDate();
        else
            field = new PhoneAmountField(item.pattern, item.maxLength);
        field.setValue(item.value, bank.needsConfirm);
        field.data = item;
        display.addItem(field);
    }

    /**
     * Type 1 records an option choice on the current screen. Type 3 handles the back command and,
     * on screen 310, the next command.
     */
    public final void onEvent(CanvasItem item, short type)
    {
        if (type == 1)
        {
            TextItem option = (TextItem) item;
            // If apply or a cast throws, the exception is dropped and paths[1] keeps the previous
            // option.
            try
            {
                BankRequisite field = (BankRequisite) option.data;
                field.apply();
                AppDisplay owner = option.getScreen();
                BankRequisite[] paths = (BankRequisite[]) owner.selection;
                paths[1] = (BankRequisite) option.data;
            }
            catch (Exception e)
            {
                ;
            }
        }
        else if (type == 3)
        {
            Command cmd = item.getSelectedCommand();
            if (cmd == SoftKeyMenu.backCommand)
            {
                // Going back requeues a root page so that moving on later shows it again. Nested
                // pages are not queued because they are reached through their parent's option.
                depth--;
                AppDisplay display = AppDisplay.current();
                if (display.screenId == 310)
                {
                    BankRequisite page = ((BankRequisite[]) display.selection)[0];
                    if (page.getParent() == null && !pendingItems.contains(page))
                        pendingItems.push(page);
                }
                AppDisplay.goBack();
            }
            else
            {
                switch (item.getScreen().screenId)
                {
                    case 310:
                    {
                        // Only the next command from the soft-key menu validates; other events on
                        // this screen do nothing.
                        if (!(item instanceof SoftKeyMenu) || cmd != AppController.nextCommand)
                            break;
                        AppDisplay display = item.getScreen();
                        boolean valid = true;
                        Vector fields = display.items;
                        int i = 0, size = display.items.size();
                        // Walks every item and skips those that are not fields. Each value is
                        // written as its field passes, so fields before a failing one keep their
                        // new values. The first failure shows an alert, focuses that field and
                        // stops the walk.
                        do
                        {
                            if (i >= size)
                                break;
                            Object raw = fields.elementAt(i);
                            if (raw instanceof PhoneAmountField)
                            {
                                PhoneAmountField field = (PhoneAmountField) raw;
                                BankRequisite props = (BankRequisite) field.data;
                                String input = field.getText();
                                // Locked requisites take the entered text as is, without any
                                // check.
                                if (props.locked)
                                {
                                    props.value = input;
                                    i++;
                                }
                                else
                                {
                                    Provider provider = payment.getProvider();
                                    // For provider 1828, a 10-character account must start with a
                                    // prefix allowed by oper_type. "2" allows 103–105 and "3"
                                    // allows 101, 102 and 110–114; any other type is rejected.
                                    // Accepted input is stored and skips the general check.
                                    if (provider.code == 1828 &&
                                        "account".equals(props.name) && input.trim().length() == 10)
                                    {
                                        String operType = payment.getFields().findByKey("oper_type").value;
                                        boolean accept = false;
                                        if ("2".equals(operType))
                                            accept = input.startsWith("103") || input.startsWith("104") || input.startsWith("105");
                                        else if ("3".equals(operType))
                                            accept = input.startsWith("101") ||
                                                     input.startsWith("102") ||
                                                     input.startsWith("110") ||
                                                     input.startsWith("111") ||
                                                     input.startsWith("112") ||
                                                     input.startsWith("113") ||
                                                     input.startsWith("114");
                                        if (!accept)
                                        {
                                            AppDisplay.alert("Demo Pay", AlertType.ERROR,
                                                                 "Неверно введено поле: " + props.label);
                                            display.setSelectedItem(field);
                                            valid = false;
                                            break;
                                        }
                                        else
                                        {
                                            props.value = input;
                                            i++;
                                            continue;
                                        }
                                    }

                                    // An unfilled field fails at once. A filled one must also pass
                                    // bank.validate, which may add details to err.
                                    if (field.isFilled())
                                    {
                                        StringBuffer err = new StringBuffer("Неверно введено поле: " + props.label + ".\n");
                                        if (!bank.validate(payment, props, input, err))
                                        {
                                            AppDisplay.alert("Demo Pay", AlertType.ERROR, err.toString());
                                            display.setSelectedItem(field);
                                            valid = false;
                                            break;
                                        }
                                        props.value = input;
                                        i++;
                                    }
                                    else
                                    {
                                        AppDisplay.alert("Demo Pay", AlertType.ERROR,
                                                             "Неверно введено поле: " + props.label);
                                        display.setSelectedItem(field);
                                        valid = false;
                                        break;
                                    }
                                }
                            }
                            else
                                i++;
                        }
                        while (true);
                        if (!valid)
                            break;

                        // If the chosen option has children, its page comes next, one level
                        // deeper. Otherwise the next pending root item is shown, or the payment
                        // screen opens when none is left.
                        BankRequisite nextPage = null;
                        BankRequisite[] paths = (BankRequisite[]) display.selection;
                        if ((nextPage = paths[1]) != null)
                        {
                            BankForm children = nextPage.getChildren();
                            boolean nested = children != null && children.size() > 0;
                            if (nested)
                            {
                                showPage(nextPage);
                                break;
                            }
                        }
                        if (pendingItems.isEmpty())
                            BaseScreen.open(payment);
                        else
                            showPage((BankRequisite) pendingItems.pop());
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
}
