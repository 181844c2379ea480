package unnamed;

import java.util.Vector;

/**
 * A delivery region and the request for its courier branches. The reply lists
 * <branch name="..." days="..."/> elements.
 */
public final class Region implements FormItem {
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
        out.append(RequestSender2.formatExtra("region", name));
    }

    public final void parseResponse(XmlParser parser) {
        clear();
        while (parser.getEventType() != 1) {
            if (parser.getEventType() == 2 && "branch".equals(parser.getName())) {
                Branch branch = new Branch();
                branch.name = parser.getAttribute("name");
                branch.days = parser.getAttribute("days");
                branches.addElement(branch);
            }
            parser.next();
        }
    }

    public final String getResultMessage() {
        return "Список отделений загружен";
    }
}
