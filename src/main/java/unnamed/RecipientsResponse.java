/*
 * Requests and holds a list of transfer recipients. send stores a remitent and pin, sets the
 * request type and hands this object, with a listener, to a new ServerRequest. appendTo writes the
 * two stored values as escaped extra elements. parseResponse refills the vector with one
 * TransferDetails per recipient element and then copies the sender's name parts onto each.
 * getInstance keeps one shared object, so each send overwrites the earlier values and each parse
 * replaces the earlier list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class RecipientsResponse extends Vector
    implements RequestData
{
    public static RecipientsResponse getInstance()
    {
        if(instance == null)
            instance = new RecipientsResponse();
        return instance;
    }

    /**
     * Stores the two values that appendTo reads, then starts the request.
     */
    public final void send(RequestListener listener, String remitent, String pin)
    {
        this.remitent = remitent;
        this.pin = pin;
        // getRequestType returns this value, so it stays null until the first send.
        requestType = "get-anelik-info";
        (new ServerRequest()).send(this, listener);
    }

    public final boolean checksResultCode()
    {
        // The reply's result code is always checked.
        return true;
    }

    public final String getRequestType()
    {
        return requestType;
    }

    public final void appendTo(StringBuffer stringbuffer)
    {
        // For a remitent of "A&B" this writes <extra name="remitent">A&amp;B</extra>. A null value
        // stays null after escapeXml, and StringBuffer.append then writes the text "null".
        stringbuffer.append("<extra name=\"remitent\">").append(escapeXml(remitent)).append("</extra>");
        stringbuffer.append("<extra name=\"pin\">").append(escapeXml(pin)).append("</extra>");
    }

    // Escapes markup characters in element text; null stays null
    private static String escapeXml(String value)
    {
        if(value == null)
            return null;
        // Starts at the input length and grows as entities expand, e.g. "a<b" becomes "a&lt;b".
        StringBuffer out = new StringBuffer(value.length());
        for(int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if(ch == '&')
                out.append("&amp;");
            else
            if(ch == '<')
                out.append("&lt;");
            else
            if(ch == '>')
                out.append("&gt;");
            else
                out.append(ch);
        }
        return out.toString();
    }

    // Reads recipients and sender name parts up to the closing response tag
    public final void parseResponse(XmlParser xmlparser)
    {
        // Clearing first means the list holds only recipients from this reply.
        removeAllElements();
        do
        {
            // The end test comes before any handling, so the closing response tag itself is never
            // processed.
            if(xmlparser.getEventType() == XmlPullParser.END_TAG && "response".equals(xmlparser.getName()))
                break;
            if("recipients".equals(xmlparser.getName()) && xmlparser.getEventType() == XmlPullParser.START_TAG)
            {
                do
                {
                    if(xmlparser.getEventType() == XmlPullParser.END_TAG && "recipients".equals(xmlparser.getName()))
                        break;
                    TransferDetails recipient = new TransferDetails();
                    if("recipient".equals(xmlparser.getName()) && xmlparser.getEventType() == XmlPullParser.START_TAG)
                    {
                        // Only bank, to_name, to_name_f and account are kept: they go to bank,
                        // toName, toSurname and account.
                        xmlparser.getAttributeValue("to_addr");
                        xmlparser.getAttributeValue("status");
                        xmlparser.getAttributeValue("rec_code");
                        xmlparser.getAttributeValue("city");
                        xmlparser.getAttributeValue("country");
                        recipient.bank = xmlparser.getAttributeValue("bank");
                        recipient.toName = xmlparser.getAttributeValue("to_name");
                        recipient.toSurname = xmlparser.getAttributeValue("to_name_f");
                        recipient.account = xmlparser.getAttributeValue("account");
                        addElement(recipient);
                    }
                    // The inner loop moves the parser itself and breaks on the closing recipients
                    // tag; the outer next call then steps past that tag.
                    xmlparser.next();
                } while(true);
            } else
            if("extra".equals(xmlparser.getName()) && xmlparser.getEventType() == XmlPullParser.START_TAG)
            {
                // If getAttributeValue yields null because the name attribute is absent, the
                // equals calls below throw NullPointerException; extra elements with other names
                // are skipped.
                String name = xmlparser.getAttributeValue("name");
                if(name.equals("from_name_f"))
                    fromSurname = xmlparser.nextText();
                else
                if(name.equals("from_name"))
                    fromName = xmlparser.nextText();
                else
                if(name.equals("from_name_p"))
                    fromPatronymic = xmlparser.nextText();
            }
            xmlparser.next();
        } while(true);
        // Copy the sender name parts onto every recipient
        TransferDetails item;
        // The update clause sets fromPatronymic after each body, so each item gets all three
        // parts. The name fields are kept between parses, so if a reply has no extra element for a
        // part, the value from an earlier reply is copied.
        for(Enumeration enumeration = elements(); enumeration.hasMoreElements(); item.fromPatronymic = fromPatronymic)
        {
            item = (TransferDetails)enumeration.nextElement();
            item.fromSurname = fromSurname;
            item.fromName = fromName;
        }

    }

    public final String getResultMessage()
    {
        // No message is extracted from the reply, so callers always get null.
        return null;
    }

    private String fromPatronymic;
    private String fromName;
    private String fromSurname;
    private String remitent;
    private String pin;
    private String requestType;
    private static RecipientsResponse instance;
}
