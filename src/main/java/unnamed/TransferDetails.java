/*
 * A plain holder for a transfer's bank, account, sender and recipient names.
 */
package unnamed;

public final class TransferDetails {
  public String
      bank, toName, toSurname,
      account, fromSurname, fromName, fromPatronymic;
}
