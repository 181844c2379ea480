package unnamed;

/**
 * Receipt screen that lists the recipient's name, address, city, country and the payment note
 * ahead of the base receipt.
 */
public final class PaymentReceiptScreen extends BaseScreen {

    protected final void buildReceipt() {
        // Type 1 reads the fields from the payment's own form; other types read them from the
        // provider's form.
        if (payment.paymentType == 1) {
            CardList cards = payment.getFields();

            String nameFront = cards.findByKey("to_name_f").value;
            String nameLast = cards.findByKey("to_name").value;
            String address = cards.findByKey("to_addr").value;
            String city = cards.findByKey("city").value;
            String country = cards.findByKey("country").value;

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

            ListItem2 item = new ListItem2(receipt, 0);
            view.addItem(item);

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

            ListItem2 item = new ListItem2(receipt, 0);
            view.addItem(item);

            super.buildReceipt();
        }
    }

    protected final void setup() {
        // nothing to set up
    }
}
