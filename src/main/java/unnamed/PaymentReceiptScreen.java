package unnamed;

/**
 * Receipt screen that lists the recipient's name, address, city, country and the payment note
 * ahead of the base receipt.
 */
public final class PaymentReceiptScreen extends BaseScreen {

    protected final void buildReceipt() {
        // The payment's own copy of the form (Payment.getFields) holds what was entered; the
        // provider's form keeps its blank values and is read only for a payment without a form.
        if (payment.getFields() != null) {
            ProviderForm fields = payment.getFields();

            String nameFront = fields.findByKey("to_name_f").value;
            String nameLast = fields.findByKey("to_name").value;
            String address = fields.findByKey("to_addr").value;
            String city = fields.findByKey("city").value;
            String country = fields.findByKey("country").value;

            // Layout: first and last name on one line, then address, city, country and note, each
            // on its own line.
            String receipt = new StringBuffer()
                    .append(nameFront).append(" ")
                    .append(nameLast).append("\n")
                    .append(address).append("\n")
                    .append(city).append("\n")
                    .append(country).append("\n")
                    .append(payment.note)
                    .toString();

            view.addItem(new TextItem(receipt, 0));

            // Called after the address item is added, so that item comes before the base receipt
            // content.
            super.buildReceipt();
        } else {
            Provider provider = payment.getProvider();

            // loadForm() keeps the form after its first call, so these repeated calls load it only
            // once.
            String nameFront = provider.loadForm().findByKey("to_name_f").value;
            String nameLast = provider.loadForm().findByKey("to_name").value;
            String address = provider.loadForm().findByKey("to_addr").value;
            String city = provider.loadForm().findByKey("city").value;
            String country = provider.loadForm().findByKey("country").value;

            String receipt = new StringBuffer()
                    .append(nameFront).append(" ")
                    .append(nameLast).append("\n")
                    .append(address).append("\n")
                    .append(city).append("\n")
                    .append(country).append("\n")
                    .append(payment.note)
                    .toString();

            view.addItem(new TextItem(receipt, 0));

            super.buildReceipt();
        }
    }

    /** The CONTACT countries, asked for when the form's country field has no choices of its own. */
    private CountryListRequest countries;
    /** Set once the remitter's transfers are found under the PIN (a form with a "pin" field). */
    private boolean found;

    protected final void setup() {
        // nothing to set up
    }

    protected final void onShow() {
        super.onShow();
        if (payment.getFields().findByKey("country").keys.size() == 0) {
            countries = CountryListRequest.create();
            countries.requestCountries(this);
        }
    }

    /** The remitter's transfers under the PIN are looked up (get-anelik-info) before paying. */
    public final void submitPayment() {
        ProviderForm fields = payment.getFields();
        if (fields.findByKey("pin") == null || found) {
            super.submitPayment();
            return;
        }
        setEnabled(false);
        RecipientsResponse.getInstance().send(this, fields.findByKey("remitent").value, fields.findByKey("pin").value);
    }

    /** The countries become the country field's choices; the recipients found and the sender are listed. */
    public final boolean onResponse(RequestData item, String message, ServerRequest sender, int code) {
        if (item == countries) {
            FormField country = payment.getFields().findByKey("country");
            for (int i = 0; i < countries.getItems().size(); i++) {
                country.keys.addElement(((CountryListRequest) countries.getItems().elementAt(i)).code);
                country.values.addElement(((CountryListRequest) countries.getItems().elementAt(i)).name);
            }
            refresh();
            return true;
        }
        if (item != RecipientsResponse.getInstance())
            return super.onResponse(item, message, sender, code);
        onReady();
        found = true;
        TransferDetails recipient = null;
        for (int i = 0; i < RecipientsResponse.getInstance().size(); i++) {
            recipient = (TransferDetails) RecipientsResponse.getInstance().elementAt(i);
            view.addItem(TextItem.create(recipient.toSurname + " " + recipient.toName, recipient.bank + ", " + recipient.account));
        }
        if (recipient != null)
            view.addItem(TextItem.create("Отправитель:", recipient.fromSurname + " " + recipient.fromName + " " + recipient.fromPatronymic));
        view.refresh();
        return true;
    }
}
