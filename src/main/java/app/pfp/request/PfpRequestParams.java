package app.pfp.request;

import app.request.PaymentForm;
import app.request.RequestParam;
import app.request.Transaction;

public final class PfpRequestParams extends PaymentForm {
  /**
   * Calls the base form's parameters first, then the fixed transfer values. The pfp value is a
   * fresh id on every call.
   */
  protected final void addRequestParams(Transaction transaction) {
    super.addRequestParams(transaction);
    transaction.getParams().addElement(RequestParam.create("account_type", "1"));
    transaction.getParams().addElement(RequestParam.create("pay_type", "3005"));
    transaction.getParams().addElement(RequestParam.create("oper_type", "1"));
    transaction.getParams().addElement(RequestParam.create("pfp", Transaction.generateId()));
  }
}
