package unnamed;

/**
 * Immutable pair of a key and a value; either may be null.
 */
public final class KeyValue2 {
  private final String key;
  private final String value;
  public KeyValue2(String key, String value) {
      this.key = key;
      this.value = value;
  }
  public final String getKey() {
    return key;
  }
  public final String getValue() {
    return value;
  }
}
