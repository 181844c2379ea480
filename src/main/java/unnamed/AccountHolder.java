package unnamed;

import java.util.Vector;

public final class AccountHolder extends CardList {
  public AccountHolder() {
    new Vector();
  }
  /**
   * Looks for the "account" field under the selected account_type option first, then under the
   * selected oper_type option. Any failure on the way, such as a missing key or a wrong cast,
   * returns null.
   */
  public final FormField findAccount() {
    try {
      SelectField accountType = (SelectField)this.findByKey("account_type");
      FormField field;
      if ((field = ((SelectField)accountType.getOptions().findByKey(accountType.value)).getOptions().findByKey("account")) == null) {
        // No account under the account type branch: look under the operation type branch
        SelectField operType = (SelectField)this.findByKey("oper_type");
        field = ((SelectField)operType.getOptions().findByKey(operType.value)).getOptions().findByKey("account");
      }
      return field;
    } catch (Exception ex) {
      return null;
    }
  }
  /**
   * Uses the same lookup as findAccount, but exceptions are not caught and reach the caller.
   */
  public final void setAccountNumber(String accountNumber) {
    SelectField accountType;
    SelectField account;
    if ((account = (SelectField)((SelectField)(accountType = (SelectField)this.findByKey("account_type")).getOptions().findByKey(accountType.value)).getOptions().findByKey("account")) == null) {
      SelectField operType = (SelectField)this.findByKey("oper_type");
      account = (SelectField)((SelectField)operType.getOptions().findByKey(operType.value)).getOptions().findByKey("account");
    }
    account.value = accountNumber;
  }
  /**
   * Each field is copied and its owner is pointed at the new list.
   */
  public final CardList copy() {
    AccountHolder copy = new AccountHolder();
    for (int i = 0; i < this.size(); i++) {
      SelectField field = (SelectField)((SelectField)this.elementAt(i)).copy();
      field.owner = copy;
      copy.addElement(field);
    }
    return copy;
  }
}
