package unnamed;

/**
 * Something with a code, a parent code and payment methods added by type id.
 */
public interface ProviderNode {
  public abstract int getCode();
  public abstract int getParentCode();
  public abstract void addMethod(PaymentMethod type);
}
