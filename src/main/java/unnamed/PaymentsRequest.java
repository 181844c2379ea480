/*
 * Asks the server for card payments in a date range (qvc-get-payments) and turns each txn element
 * of the reply into a PaymentEntry stored in this Vector. request must be called first. It sets
 * commandName, which both appendTo and parseResponse check, and it widens the two dates to cover
 * whole days. Entries are appended in the order of the reply and are not sorted.
 */
package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class PaymentsRequest extends Vector implements RequestData {

	private String commandName;
	private String fromDate;
	private String tillDate;
	private String pan;
	private boolean cardOnly;

	public final boolean checksResultCode() {
		return true;
	}

	public final void request(boolean cardOnly, String fromDate, String tillDate,
			String pan, RequestListener listener) {
		this.cardOnly = cardOnly;
		// A day D becomes "D 00:00:00" here and "D 23:59:59" for tillDate, so both end days are
		// included in full.
		this.fromDate = new StringBuffer().append(fromDate).append(" 00:00:00").toString();
		this.tillDate = new StringBuffer().append(tillDate).append(" 23:59:59").toString();
		this.pan = pan;
		this.commandName = "qvc-get-payments";
		new ServerRequest().send(this, listener);
	}

	public final String getRequestType() {
		return commandName;
	}

	public final void appendTo(StringBuffer out) {

		if ("qvc-get-payments".equals(commandName)) {
			// cardOnly selects card type qvc; otherwise qvp is sent.
			out.append(ServerRequest.formatExtra("card_type", cardOnly ? "qvc" : "qvp"));
			out.append(ServerRequest.formatExtra("from", fromDate));
			out.append(ServerRequest.formatExtra("till", tillDate));
			out.append(ServerRequest.formatExtra("pan", pan));
		}
	}

	public final void parseResponse(XmlParser parser) {

		if ("qvc-get-payments".equals(commandName)) {
			// Each pass advances the parser by one event until the closing response tag is
			// reached.
			while (true) {
				if ((parser.getEventType() == XmlPullParser.END_TAG) && "response".equals(parser.getName())) {
					break;
				}

				if ("txn".equals(parser.getName()) && (parser.getEventType() == XmlPullParser.START_TAG)) {
					PaymentEntry entry = new PaymentEntry();

					entry.account = parser.getAttributeValue("account");

					// A leading - sets direction to 1 and a leading + sets 0; an unsigned amount
					// leaves direction at its default.
					if (parser.getAttributeValue("amount").startsWith("-")) {
						entry.direction = 1;
					} else if (parser.getAttributeValue("amount").startsWith("+")) {
						entry.direction = 0;
					}

					entry.amount = parser.getAttributeValue("amount");
					entry.authCode = parser.getAttributeValue("auth_code");
					entry.comment = parser.getAttributeValue("comment");
					entry.date = parser.getAttributeValue("date");
					// error_code and status are parsed as decimal integers; amount and orig_amount
					// are kept as text with their sign.
					entry.errorCode = Integer.parseInt(parser.getAttributeValue("error_code"));
					entry.origAmount = parser.getAttributeValue("orig_amount");
					entry.status = Integer.parseInt(parser.getAttributeValue("status"));
					entry.terminalId = parser.getAttributeValue("trm_id");

					String txnId = parser.getAttributeValue("txn_id");

					addElement(entry);
				}
				parser.next();
			}
			return;
		}
	}

	public final String getResultMessage() {
		return null;
	}
}
