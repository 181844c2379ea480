/*
 * Finds the "account" field nested inside the form's requisite tree and writes an account number
 * into it. Both methods first look under the child of "account_type" whose key equals that
 * requisite's current value. If no "account" is found there, they look under the child of
 * "oper_type" picked the same way. copy builds a new BankForm from copies of every element, each
 * owned by the new form.
 */
package unnamed;

public final class BankForm extends ProviderForm {
  public BankForm() {
  }
  public final FormField findAccount() {
    try {
      BankRequisite accountType = (BankRequisite)this.findByKey("account_type");
      FormField field;
      // The requisite's current value picks the branch. For example, if account_type holds "card",
      // the lookup goes to its child "card" and then to that child's "account".
      if ((field = ((BankRequisite)accountType.getChildren().findByKey(accountType.value)).getChildren().findByKey("account")) == null) {
        // No account under the account type branch: look under the operation type branch
        BankRequisite operType = (BankRequisite)this.findByKey("oper_type");
        field = ((BankRequisite)operType.getChildren().findByKey(operType.value)).getChildren().findByKey("account");
      }
      return field;
    } catch (Exception ex) {
      return null;
    }
  }
  public final void setAccountNumber(String accountNumber) {
    BankRequisite accountType;
    BankRequisite account;
    // This is the same two-branch lookup as findAccount but with no catch, so any exception from
    // the lookup reaches the caller.
    if ((account = (BankRequisite)((BankRequisite)(accountType = (BankRequisite)this.findByKey("account_type")).getChildren().findByKey(accountType.value)).getChildren().findByKey("account")) == null) {
      BankRequisite operType = (BankRequisite)this.findByKey("oper_type");
      account = (BankRequisite)((BankRequisite)operType.getChildren().findByKey(operType.value)).getChildren().findByKey("account");
    }
    account.value = accountNumber;
  }
  public final ProviderForm copy() {
    BankForm copy = new BankForm();
    for (int i = 0; i < this.size(); i++) {
      BankRequisite field = (BankRequisite)((BankRequisite)this.elementAt(i)).copy();
      // Each copied requisite is pointed at the new form rather than at this one.
      field.owner = copy;
      copy.addElement(field);
    }
    return copy;
  }
}
