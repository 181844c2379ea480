package unnamed;

/**
 * A form entry that validates itself and appends its content to a buffer.
 */
public interface FormItem
{
    boolean isValid();

    String getRequestType();

    void appendTo(StringBuffer out);

    void parseResponse(XmlParser parser);

    String getResultMessage();
}
