package unnamed;

public final class AccountHolder extends CardList {
  public AccountHolder() {
  }
  /**
   * Looks for the "account" field under the selected account_type option first, then under the
   * selected oper_type option. Any failure on the way, such as a missing key or a wrong cast,
   * returns null.
   */
  public final FormField findAccount() {
    try {
      CategoryItem accountType = (CategoryItem)this.findByKey("account_type");
      FormField field;
      if ((field = ((CategoryItem)accountType.getChildren().findByKey(accountType.value)).getChildren().findByKey("account")) == null) {
        // No account under the account type branch: look under the operation type branch
        CategoryItem operType = (CategoryItem)this.findByKey("oper_type");
        field = ((CategoryItem)operType.getChildren().findByKey(operType.value)).getChildren().findByKey("account");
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
    CategoryItem accountType;
    CategoryItem account;
    if ((account = (CategoryItem)((CategoryItem)(accountType = (CategoryItem)this.findByKey("account_type")).getChildren().findByKey(accountType.value)).getChildren().findByKey("account")) == null) {
      CategoryItem operType = (CategoryItem)this.findByKey("oper_type");
      account = (CategoryItem)((CategoryItem)operType.getChildren().findByKey(operType.value)).getChildren().findByKey("account");
    }
    account.value = accountNumber;
  }
  /**
   * Each field is copied and its owner is pointed at the new list.
   */
  public final CardList copy() {
    AccountHolder copy = new AccountHolder();
    for (int i = 0; i < this.size(); i++) {
      CategoryItem field = (CategoryItem)((CategoryItem)this.elementAt(i)).copy();
      field.owner = copy;
      copy.addElement(field);
    }
    return copy;
  }
}
