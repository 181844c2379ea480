/*
 * Immutable pair of a name string and a value string, set once in the constructor and only read
 * afterwards.
 */
package unnamed;

final class NameValuePair
{
    private final String name;
    private final String value;

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public final String getName()
    {
        return name;
    }

    public final String getValue()
    {
        return value;
    }
}
