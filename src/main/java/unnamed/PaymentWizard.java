/*
 * Walks a payment through five input steps, each built as a new AppDisplay: personal and document
 * fields, a delivery choice, a region list, a branch list, then address fields. After the last
 * step, BaseScreen.open takes the payment. The step field and the form field keyed "key" drive
 * navigation. Picking the first delivery option stores "99" and skips branches; picking the other
 * stores "0", which makes the region step request that region's branches before moving on. onEvent
 * handles Back, Next and list selections, validateFields copies typed text into the fields, and
 * Back clears values that were set on the way forward.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class PaymentWizard implements EventListener {
    /**
     * Index of the step on screen, 0 to 4; showStep sets it, and nextStep and onEvent branch on
     * it.
     */
    private int step = 0;
    private Payment payment;
    private ProviderForm formFields;
    /**
     * Region picked at step 2; step 3 lists its branches, and Back from step 3 clears it and sets
     * it to null.
     */
    private Region selectedRegion;

    /**
     * start must run before any event, because showStep, nextStep and onEvent all read payment and
     * formFields.
     */
    public final void start(final Payment payment) {
        this.payment = payment;
        this.formFields = this.payment.getFields();
        this.showStep(0);
    }

    private void showStep(final int step) {
        this.step = step;
        // A new screen is made for every step; going back uses AppDisplay.goBack instead of
        // building a screen again.
        final AppDisplay screen = new AppDisplay(510, this.payment.getDisplayName());
        switch (step) {
            case 0:
                this.addField(screen, this.formFields.findByKey("from_name_f"));
                this.addField(screen, this.formFields.findByKey("from_name"));
                this.addField(screen, this.formFields.findByKey("from_name_p"));
                this.addField(screen, this.formFields.findByKey("document_number"));
                this.addField(screen, this.formFields.findByKey("document_where"));
                this.addField(screen, this.formFields.findByKey("document_date"));
                break;
            case 1:
                // The order matters: in onEvent, index 0 here becomes key "99" and any other index
                // becomes "0".
                screen.addItem(TextItem.create("Почта России", (Image)null));
                screen.addItem(TextItem.create("Курьерская служба СПСР-Экспресс", (Image)null));
                break;
            case 2:
                // Each row carries its Region as data, which onEvent reads from the current item
                // when a row is selected.
                screen.listMode = true; {
                    final Vector entries = RegionRepository.getRegions();
                    for(int i = 0; i < entries.size(); i++) {
                        final Region region = (Region)entries.elementAt(i);
                        screen.addItem(TextItem.create(region.name, region));
                    }
                }
                break;
            case 3:
                screen.listMode = true; {
                    final Vector entries = this.selectedRegion.getBranches();
                    for(int i = 0; i < entries.size(); i++) {
                        final Branch branch;
                        // Branches with a null or empty delivery-days text are not listed.
                        if((branch = (Branch)entries.elementAt(i)).days != null && branch.days.length() > 0)
                            screen.addItem(TextItem.create(branch.name + "\nОриентировочный срок доставки после изготовления (в днях, исключая выходные и праздники): " + branch.days, branch));
                    }
                }

                break;
            case 4:
                this.addField(screen, this.formFields.findByKey("from_index"));
                // Only key "99" asks for a city here; with key "0", step 3 has already filled the
                // city from the chosen branch's name.
                if(this.formFields.findByKey("key").value.equals("99"))
                    this.addField(screen, this.formFields.findByKey("from_address_city"));

                this.addField(screen, this.formFields.findByKey("from_address_place")); // город/деревня
                this.addField(screen, this.formFields.findByKey("from_address_street")); // улица
                this.addField(screen, this.formFields.findByKey("from_address_house_1")); // дом
                this.addField(screen, this.formFields.findByKey("from_address_house_2")); // корпус
                this.addField(screen, this.formFields.findByKey("from_address_house_3")); // строение
                this.addField(screen, this.formFields.findByKey("from_address_flat")); // квартира
                break;
        }

        // The form steps 0 and 4 get a Next button and command; the list steps 1 to 3 move on when
        // an item is selected.
        if(this.step != 1 && this.step != 2 && this.step != 3) {
            screen.addItem(TextItem.createButton(AppController.nextCommand));
            screen.menu.addCommand(AppController.nextCommand);
        } else
            screen.menu.addCommand(SoftKeyMenu.itemCommand);

        screen.menu.addCommand(SoftKeyMenu.backCommand);
        screen.menu.setListener(this);
        AppDisplay.show(screen);
    }

    /**
     * A field with a non-empty key list becomes a ChoiceField of value and key rows; any other
     * editable, non-read-only field becomes a hint label plus a text input. Fields that are not
     * editable, or are read-only, are not shown. Each control keeps its FormField in data for
     * later lookup.
     */
    private void addField(final AppDisplay screen, final FormField field) {
        final boolean isList = field.keys != null && field.keys.size() > 0;
        if(field.isEditable() && !field.readOnly && !isList) {
            screen.addItem(TextItem.createLabel(field.hint));
            final PhoneAmountField input =
                PhoneAmountField.fromPattern(field.label, field.maxLength, field.value, this.payment.getProvider().needsConfirm);
            screen.addItem(input);
            input.data = field;
        } else if(field.isEditable() && !field.readOnly && isList) {
            screen.addItem(TextItem.createLabel(field.hint));
            final Vector rows = new Vector(field.keys.size());
            for(int i = 0; i < field.keys.size(); i++)
                rows.addElement(TextItem.create((String)field.values.elementAt(i), field.keys.elementAt(i)));
            final ChoiceField chooser = new ChoiceField(field.hint, rows);
            // A null or empty value starts the chooser with no selection.
            if(field.value != null && field.value.length() > 0)
                chooser.setSelectedValue(field.value);
            else
                chooser.setSelectedValue(null);
            chooser.setListener(this);
            screen.addItem(chooser);
            chooser.data = field;
        }
    }

    /**
     * From step 2 the next step is 3 only when key is "0", otherwise 4; step 4 hands the payment
     * to BaseScreen, and any other step value does nothing.
     */
    public final void nextStep() {
        switch (step) {
            case 0:
                this.showStep(1);
                return;
            case 1:
                this.showStep(2);
                return;
            case 2:
                if(this.formFields.findByKey("key").value.equals("0"))
                    this.showStep(3);
                else
                    this.showStep(4);

                return;
            case 3:
                this.showStep(4);
                return;
            case 4:
                BaseScreen.open(this.payment);
                return;
        }
    }

    /**
     * Walks the screen items in order and checks only PhoneAmountField inputs. At the first
     * unfilled one it shows an alert naming the field's hint, focuses that input and returns
     * false. Inputs before it have already had their text copied into their fields.
     */
    private static boolean validateFields(final AppDisplay screen) {
        final String msg = "Неверно введено поле: ";
        final Vector items = screen.items;
        final int size = screen.items.size();
        for(int i = 0; i < size; i++) {
            Object item;
            if((item = items.elementAt(i)) instanceof PhoneAmountField) {
                final PhoneAmountField input = (PhoneAmountField)item;
                final FormField field = (FormField)input.data;
                final String text = input.getText();
                if(!input.isFilled()) {
                    AppDisplay.alert("Visa QIWI Wallet", AlertType.ERROR, msg + field.hint);
                    screen.setSelectedItem(input);
                    return false;
                }

                field.value = text;
            }
        }

        return true;
    }

    public final void onEvent(final CanvasItem item, final short event) {
        System.out.println("Step: " + String.valueOf(this.step));
        if(event == 3) {
            Command command;
            if((command = item.getSelectedCommand()) == SoftKeyMenu.backCommand) {
                System.out.println("Back - Step: " + String.valueOf(this.step));
                // Before the screen is popped, Back undoes the current step: step 1 clears key,
                // step 3 clears the city and the region, and step 4 returns to 3 or 2 by key, as
                // nextStep chose. At step 0 the step is unchanged and goBack leaves the wizard.
                switch (step) {
                    case 1:
                        this.formFields.findByKey("key").value = null;
                        step = 0;
                        break;
                    case 2:
                        step = 1;
                        break;
                    case 3:
                        this.formFields.findByKey("from_address_city").value = null;
                        this.selectedRegion.clear();
                        this.selectedRegion = null;
                        step = 2;
                        break;
                    case 4:
                        if(this.formFields.findByKey("key").value.equals("0"))
                            step = 3;
                        else
                            step = 2;

                        break;
                }

                AppDisplay.goBack();
                return;
            }
            else if(command == AppController.nextCommand) {
                // Next moves on only after every text input on the screen is filled.
                if(!validateFields(item.getScreen()))
                    return;
            } else if(command == SoftKeyMenu.itemCommand)
                switch (this.step) {
                    case 1:
                        // Index 0 stores key "99" and card mask "100"; any other index stores "0"
                        // and "425".
                        this.formFields.findByKey("key").value = item.getScreen().getSelectedIndex() == 0 ? "99" : "0";
                        this.payment.getProvider().cardMask = item.getScreen().getSelectedIndex() == 0 ? "100" : "425";
                        break;
                    case 2:
                        this.selectedRegion = (Region)item.getScreen().getCurrentItem().data;
                        this.formFields.findByKey("from_address_reg").value = this.selectedRegion.name;
                        // For key "0" the branches are requested first, and this returns without
                        // moving on; the wizard is passed to RegionBranchesHandler.
                        if(this.formFields.findByKey("key").value.equals("0")) {
                            new ServerRequest().send(this.selectedRegion, new RegionBranchesHandler(this));
                            return;
                        }

                        break;
                    case 3:
                        // Step 3 stores the chosen branch's name as the city.
                        this.formFields.findByKey("from_address_city").value = ((Branch)item.getScreen().getCurrentItem().data).name;
                        break;
                    // Selecting an item on step 0 or 4 does nothing.
                    default:
                        return;
                }
            else
                return;

            // Reached only after a Next that passed validation or a handled selection on step 1, 2
            // or 3.
            this.nextStep();
        }
    }

    /**
     * Static, package-level access to the region chosen at step 2, which stays null until then.
     */
    static Region getSelectedRegion(final PaymentWizard object) {
        return object.selectedRegion;
    }
}
