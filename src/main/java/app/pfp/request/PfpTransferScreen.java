/*
 * Extends the base screen's payment parameters: after the inherited fields, four labels are
 * appended, three fixed codes and a pfp field holding a newly generated transaction id.
 */
package app.pfp.request;

import unnamed.BaseScreen;
import unnamed.FormField;
import unnamed.Payment;

public final class PfpTransferScreen extends BaseScreen {
  protected final void addPaymentParams(Payment transaction) {
    super.addPaymentParams(transaction);
    transaction.getFields().addElement(FormField.createLabel("account_type", "1"));
    transaction.getFields().addElement(FormField.createLabel("pay_type", "3005"));
    transaction.getFields().addElement(FormField.createLabel("oper_type", "1"));
    transaction.getFields().addElement(FormField.createLabel("pfp", Payment.generateTransactionId()));
  }
}
