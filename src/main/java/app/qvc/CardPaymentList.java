package app.qvc;

import app.request.ServerRequest;
import app.request.ConnectionListener;
import app.request.RequestData;
import util.XmlParser;

import java.util.Vector;

/**
 * Payment history of one card, filled from the response to a qvc-get-payments request.
 */
public final class CardPaymentList extends Vector implements RequestData {
	
	private String requestType;
	
	private boolean virtualOnly;
	private String fromDate;
	private String tillDate;
	private String pan;
	
	public final boolean isReady() {
		return true;
	}
	
	public final void loadPayments(boolean virtualOnly, String fromDate, String tillDate, String pan, ConnectionListener hHandler) {
		this.virtualOnly = virtualOnly;
		// The dates are widened to whole days, so a from date D becomes "D 00:00:00" and a till
		// date becomes "D 23:59:59".
		this.fromDate = new StringBuffer().append(fromDate).append(" 00:00:00").toString();
		this.tillDate = new StringBuffer().append(tillDate).append(" 23:59:59").toString();
		this.pan = pan;
		
		requestType = "qvc-get-payments";
		(new ServerRequest()).start2(this, hHandler);
	}

	public final String getRequestType() {
		return requestType;
	}
	
	public final void appendParams(StringBuffer sb) {
		if ("qvc-get-payments".equals(requestType)) {
			// A value of true sends card type qvc, and false sends qvp.
			sb.append(ServerRequest.wrapExtra("card_type", virtualOnly ? "qvc" : "qvp"));
			sb.append(ServerRequest.wrapExtra("from", fromDate));
			sb.append(ServerRequest.wrapExtra("till", tillDate));
			sb.append(ServerRequest.wrapExtra("pan", pan));
		}
	}
	
	public final void parseResponse(XmlParser h) {
		if ("qvc-get-payments".equals(requestType)) {
			while (!(h.getEventType() == 3 
				     && "response".equals(h.getName()))) {
				if ("txn".equals(h.getName()) && h.getEventType() == 2) {
					PaymentEntry pe = new PaymentEntry();
					pe.card = h.getAttribute("account");
					// Direction is 1 for a leading minus and 0 for a leading plus, and an unsigned
					// amount keeps the default 0. The amount string is stored in account, and the
					// account attribute goes into card.
					if (h.getAttribute("amount").startsWith("-"))
						pe.direction = 1;
					else if (h.getAttribute("amount").startsWith("+"))
						pe.direction = 0;
					pe.account = h.getAttribute("amount");
					pe.authCode = h.getAttribute("auth_code");
					pe.comment = h.getAttribute("comment");
					pe.date = h.getAttribute("date");
					// error_code and status must be integer strings, because Integer.parseInt
					// otherwise throws NumberFormatException and stops the parse.
					pe.errorCode = Integer.parseInt(h.getAttribute("error_code"));
					pe.origAmount = h.getAttribute("orig_amount");
					pe.statusCode = Integer.parseInt(h.getAttribute("status"));
					pe.trmId = h.getAttribute("trm_id");
					h.getAttribute("txn_id");
					this.addElement(pe);
				}
				h.next();
			}
		}
	}

	public final String getResultMessage() {
		return null;
	}
}
