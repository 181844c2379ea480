package unnamed;

/**
 * Plain holder of transfer data; every field is a string and starts out null.
 */
public final class TransferDetails {
  public String
      sender, receiver, amount,
      cardNumber, currency, fromName, comment;
}
