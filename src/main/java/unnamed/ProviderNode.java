package unnamed;

/**
 * Something with a code, a parent code and provider types added by type id.
 */
public interface ProviderNode {
  public abstract int getCode();
  public abstract int getParentCode();
  public abstract void addType(ProviderType type);
}
