/*
 * Holds the card payment history returned by the server as PaymentEntry elements in this Vector.
 * loadPayments stores the filter, sets the request type and starts a ServerRequest with this
 * object; appendParams and parseResponse then branch on that request type, so they act only after
 * loadPayments has set it. Entries are appended and never cleared in this class, so reusing one
 * list adds to earlier results.
 */
package app.qvc;

import app.request.ServerRequest;
import app.request.ConnectionListener;
import app.request.RequestData;
import util.XmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.util.Vector;

public final class CardPaymentList extends Vector implements RequestData {
	
	private String requestType;
	
	private boolean virtualOnly;
	private String fromDate;
	private String tillDate;
	private String pan;
	
	public final boolean isReady() {
		return true;
	}
	
	public final void loadPayments(boolean virtualOnly, String fromDate, String tillDate, String pan, ConnectionListener listener) {
		this.virtualOnly = virtualOnly;
		// The bounds are widened to whole days, so a day string D is sent as "D 00:00:00" for from
		// and "D 23:59:59" for till.
		this.fromDate = new StringBuffer().append(fromDate).append(" 00:00:00").toString();
		this.tillDate = new StringBuffer().append(tillDate).append(" 23:59:59").toString();
		this.pan = pan;
		
		requestType = "qvc-get-payments";
		(new ServerRequest()).start2(this, listener);
	}

	public final String getRequestType() {
		return requestType;
	}
	
	public final void appendParams(StringBuffer sb) {
		if ("qvc-get-payments".equals(requestType)) {
			// virtualOnly true asks for card type qvc, false for qvp.
			sb.append(ServerRequest.wrapExtra("card_type", virtualOnly ? "qvc" : "qvp"));
			sb.append(ServerRequest.wrapExtra("from", fromDate));
			sb.append(ServerRequest.wrapExtra("till", tillDate));
			sb.append(ServerRequest.wrapExtra("pan", pan));
		}
	}
	
	public final void parseResponse(XmlParser parser) {
		if ("qvc-get-payments".equals(requestType)) {
			// Reads events until the closing response tag; each txn start tag becomes one
			// PaymentEntry, and every other event is just skipped by next().
			while (!(parser.getEventType() == XmlPullParser.END_TAG 
				     && "response".equals(parser.getName()))) {
				if ("txn".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
					PaymentEntry pe = new PaymentEntry();
					pe.card = parser.getAttribute("account");
					// Direction is 1 for a leading minus and 0 for a leading plus, and an unsigned
					// amount keeps the default 0. The amount string is stored as it is, and the
					// account attribute goes into card.
					if (parser.getAttribute("amount").startsWith("-"))
						pe.direction = 1;
					else if (parser.getAttribute("amount").startsWith("+"))
						pe.direction = 0;
					pe.amount = parser.getAttribute("amount");
					pe.authCode = parser.getAttribute("auth_code");
					pe.comment = parser.getAttribute("comment");
					pe.date = parser.getAttribute("date");
					// A non-numeric error_code or status value makes Integer.parseInt throw
					// NumberFormatException out of this method.
					pe.errorCode = Integer.parseInt(parser.getAttribute("error_code"));
					pe.origAmount = parser.getAttribute("orig_amount");
					pe.statusCode = Integer.parseInt(parser.getAttribute("status"));
					pe.trmId = parser.getAttribute("trm_id");
					parser.getAttribute("txn_id");
					this.addElement(pe);
				}
				parser.next();
			}
		}
	}

	public final String getResultMessage() {
		return null;
	}
}
