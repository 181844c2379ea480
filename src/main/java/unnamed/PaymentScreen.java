/*
 * Appends fixed label fields and a generated transaction id after the base screen's payment
 * parameters.
 */
package unnamed;

public class PaymentScreen extends BaseScreen {
    protected final void addPaymentParams(Payment payment) {
        super.addPaymentParams(payment);
        payment.getFields().addElement(FormField.createLabel("account_type", "1"));
        payment.getFields().addElement(FormField.createLabel("pay_type", "3005"));
        payment.getFields().addElement(FormField.createLabel("oper_type", "1"));
        // The label with an empty name holds a new transaction id on each call.
        payment.getFields().addElement(FormField.createLabel("", Payment.generateTransactionId()));
    }
}
