/*
 * Asks the server for a region's delivery branches and keeps them: appendTo sends the region name,
 * and parseResponse fills the branch list from the reply.
 */
package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * A delivery region and the request for its courier branches. The reply lists
 * <branch name="..." days="..."/> elements.
 */
public final class Region implements RequestData {
    public String name;
    private final Vector branches = new Vector();

    public Region(String name) {
        this.name = name;
    }

    public final Vector getBranches() {
        return branches;
    }

    public final void clear() {
        branches.removeAllElements();
    }

    public final boolean checksResultCode() {
        return true;
    }

    public final String getRequestType() {
        return "get-delivery-branches";
    }

    public final void appendTo(StringBuffer out) {
        out.append(ServerRequest.formatExtra("region", name));
    }

    public final void parseResponse(XmlParser parser) {
        // Clearing first means each reply replaces the earlier branches instead of adding to them.
        clear();
        // Scans the reply to the end of the document, so branch tags at any depth are collected in
        // document order.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "branch".equals(parser.getName())) {
                Branch branch = new Branch();
                branch.name = parser.getAttributeValue("name");
                branch.days = parser.getAttributeValue("days");
                branches.addElement(branch);
            }
            // next() runs after every event, so the loop always advances.
            parser.next();
        }
    }

    public final String getResultMessage() {
        return "Список отделений загружен";
    }
}
