package unnamed;

/**
 * A request to the wallet server: its request type, the XML it adds to the request, and the
 * reading of the reply.
 */
public interface RequestData
{
    boolean checksResultCode();

    String getRequestType();

    void appendTo(StringBuffer out);

    void parseResponse(XmlParser parser);

    String getResultMessage();
}
