package unnamed;

/**
 * Something with a width, a height and a single listener.
 */
public interface Sizable {
  public abstract int getWidth();
  public abstract int getHeight();
  public abstract void setListener(ProviderType listener);
}
