/*
 * Asks the server for the list of contact countries and turns each item element of the reply into
 * a new CountryListRequest holding that country's index, name and code. requestCountries must be
 * called first, because the command it sets is returned by getRequestType and is checked by
 * parseResponse. The parsed list is sorted with StreamUtil.sort, which orders the countries
 * through compareTo by index.
 */
package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class CountryListRequest implements RequestData, Rankable {

	public String code;

	public String name;

	private int index;

	private final Vector items = new Vector();

	private String command;

	public static CountryListRequest create() {
		return new CountryListRequest();
	}

	private CountryListRequest(int index, String name, String code) {
		this.index = index;
		this.name = name;
		this.code = code;
	}

	private CountryListRequest() {
	}

	public final void requestCountries(RequestListener listener) {
		this.command = "get-contact-countries";
		new ServerRequest().send(this, listener);
	}

	public final Vector getItems() {
		return items;
	}

	public final boolean checksResultCode() {
		return true;
	}

	public final String getRequestType() {
		return command;
	}

	public final void appendTo(StringBuffer out) {
	}

	public final void parseResponse(XmlParser parser) {

		// Without a command set by requestCountries, nothing is parsed; the old items are cleared
		// so a repeated request does not duplicate countries.
		if ("get-contact-countries".equals(command)) {
			items.removeAllElements();
			while (true) {
				if ((parser.getEventType() == XmlPullParser.END_TAG) && "list".equals(parser.getName())) {
					break;
				}

				// Each attribute is trimmed, and index is parsed as a decimal integer.
				if ("item".equals(parser.getName()) && (parser.getEventType() == XmlPullParser.START_TAG)) {
					CountryListRequest country = new CountryListRequest(
							Integer.valueOf(parser.getAttributeValue("index").trim()).intValue(),
							parser.getAttributeValue("name").trim(), parser.getAttributeValue("code").trim());
					items.addElement(country);
				}

				parser.next();
			}

			StreamUtil.sort(items);
		}
	}

	public final String getResultMessage() {
		return null;
	}

	public final int compareTo(Object other) {
		// The difference of the indexes orders ascending: index 2 against 5 gives -3, so this
		// country sorts first.
		return this.index - ((CountryListRequest) other).index;
	}
}
