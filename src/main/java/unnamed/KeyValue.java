package unnamed;

/**
 * Пара ключ-значение.
 */
public final class KeyValue {

    /**
     * Ключ.
     */
    private final String key;

    /**
     * Значение.
     */
    private final String value;

    /**
     * Конструктор.
     *
     * @param k ключ
     * @param val значение
     */
    public KeyValue(String k, String val) {
        // Stores both references as given, with no null checks.
        key = k;
        value = val;
    }

    /**
     * Получает ключ.
     *
     * @return ключ
     */
    public final String getKey() {
        // May return null if null was passed in.
        return key;
    }

    /**
     * Получает значение.
     *
     * @return значение
     */
    public final String getValue() {
        return value;
    }
}
