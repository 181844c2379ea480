/*
 * Sends a get-ogv-info request carrying a post name, a post date and optionally an OKATO code, and
 * collects the reply into this object as a Vector of Hashtables. requestInfo or
 * requestInfoWithOkato stores the values that appendTo later writes as extra elements, then sends
 * the request. While parsing, each info element becomes one Hashtable of its attributes. The extra
 * elements are gathered into one more Hashtable, which is added last.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class OgvInfoRequest extends Vector implements RequestData {

	private String postName;
	private String postDate;
	private String okatoCode;

	public final boolean checksResultCode() {
		return true;
	}

	public final String getRequestType() {
		return "get-ogv-info";
	}

	public final void requestInfo(String postName, String postDate, RequestListener listener) {
		this.postName = postName;
		this.postDate = postDate;
		new ServerRequest().send(this, listener);
	}

	/**
	 * okatoCode stays set on this object, so a later requestInfo on the same instance still sends
	 * it.
	 */
	public final void requestInfoWithOkato(String postName, String postDate, String okatoCode,
			RequestListener listener) {
		this.postName = postName;
		this.postDate = postDate;
		this.okatoCode = okatoCode;
		new ServerRequest().send(this, listener);
	}

	public final void appendTo(StringBuffer out) {
		out.append("<extra name=\"post\">").append(postName).append("</extra>");
		out.append("<extra name=\"post_date\">").append(postDate).append("</extra>");
		// The inn extra is always sent empty.
		out.append("<extra name=\"inn\" />");
		if (okatoCode != null) {
			out.append("<extra name=\"okato\">").append(okatoCode).append("</extra>");
		}
	}

	public final void parseResponse(XmlParser parser) {

		Hashtable result = new Hashtable();

		// Reads to the end. The inner loop collects the attributes of each info element up
		// to the closing infos tag.
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			if ((parser.getEventType() == XmlPullParser.START_TAG) && "extra".equals(parser.getName())) {
				// nextText reads the element's text, so the key is the name attribute and the
				// value is the text inside the element.
				result.put(parser.getAttributeValue("name"), parser.nextText());
			}

			if ((parser.getEventType() == XmlPullParser.START_TAG) && "infos".equals(parser.getName())) {
				while ((parser.getEventType() != XmlPullParser.END_TAG) || !"infos".equals(parser.getName())) {
					if ((parser.getEventType() == XmlPullParser.START_TAG) && "info".equals(parser.getName())) {
						Hashtable item = new Hashtable();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						addElement(item);
					}
					parser.next();
				}
			}
			parser.next();
		}

		// The extras map is added after all info maps, so when present it is the last element; a
		// reply with no extras adds nothing.
		if (result.size() > 0) {
			addElement(result);
		}
	}

	public final String getResultMessage() {
		return "Данные загружены";
	}
}
