/*
 * Builds and reads the card requests for one shared, lazily created instance, which is also the
 * Vector that holds the parsed cards. Each action method first records its action name and
 * parameters in fields and then sends the object with a new ServerRequest. appendTo and
 * parseResponse read those same fields, so the most recent action call decides which extras are
 * written and whether a reply is parsed. Only the card-list action fills the vector; the cancel
 * and resend actions add extras and parse nothing.
 */
package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * VVC cards request.
 */
public final class CardListRequest extends Vector implements RequestData
{
	/**
	 * Created on the first getInstance call and returned on every call after it, so all callers
	 * share one action state and one card list.
	 */
	private static CardListRequest instance;
	/**
	 * action is null until an action method runs. The other four fields keep whatever the last
	 * cancel or resend call stored.
	 */
	private String action,panFull,expiry,cardId,amount;
	

	public static CardListRequest getInstance()
	{
		if (instance == null) {
			instance = new CardListRequest();
		}
		return instance;
	}

	public final boolean checksResultCode()
	{		
		return true;
	}

	public final String getRequestType()
	{
		// Reports the current action name, so the request type changes with each action call.
		return action;
	}

	public final void getCards(final RequestListener listener)
	{
		action = "vvc-get-cards";
		new ServerRequest().send(this, listener);
	}

	public final void appendTo(final StringBuffer xml)
	{
		// Cancel writes four extras (pan_full, exp, id, amount) and resend writes the same set
		// without amount. Any other action, including get-cards, writes none.
		if ("vvc-cancel-from-card".equals(action)) {
			xml.append("<extra name=\"pan_full\">").append(panFull).append("</extra>");
			xml.append("<extra name=\"exp\">").append(expiry).append("</extra>");
			xml.append("<extra name=\"id\">").append(cardId).append("</extra>");
			xml.append("<extra name=\"amount\">").append(amount).append("</extra>");
		} else
			
			if ("vvc-resend-sms".equals(action)) {
				xml.append("<extra name=\"pan_full\">").append(panFull).append("</extra>");
				xml.append("<extra name=\"exp\">").append(expiry).append("</extra>");
				xml.append("<extra name=\"id\">").append(cardId).append("</extra>");
			}
	}

	public final void parseResponse(XmlParser parser)
	{
		if ("vvc-get-cards".equals(action)) {
			Card card;
			
			// The old cards are dropped first, so after a reply the vector holds only that reply's
			// cards.
			removeAllElements();
			
			// reads card elements until the end of the response element
			while (parser.getEventType() != XmlPullParser.END_TAG || !"response".equals(parser.getName())) {
				// Only start tags named card become elements; other events are skipped by
				// parser.next(). For example, a response holding two card tags yields two Card
				// objects in document order.
				card = new Card();
				if ("card".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
					card.setId(parser.getAttributeValue("id"));
					card.setPan(parser.getAttributeValue("pan"));
					card.setPanFull(parser.getAttributeValue("pan_full"));
					card.setExpiry(parser.getAttributeValue("exp"));
					card.setBalance(parser.getAttributeValue("bal"));
					card.setName(parser.getAttributeValue("name"));
					addElement(card);
				}
				parser.next();
			}
		}
	}

	public final String getResultMessage()
	{
		return null;
	}
	
	/**
	 * The card's full PAN, expiry and id are copied at call time; amount is sent as the string
	 * given.
	 */
	public final void cancelFromCard(final RequestListener listener,String amount,Card card){
			
		action = "vvc-cancel-from-card";
		this.amount = amount;
		panFull = card.getPanFull();
		expiry = card.getExpiry();
		cardId = card.getId();
		
		new ServerRequest().send(this, listener);
		
	}
	public final void resendSms(final RequestListener listener,String panFull, String expiry, String cardId){
		action = "vvc-resend-sms";
		this.panFull = panFull;
		this.expiry = expiry;
		this.cardId = cardId;
		
		new ServerRequest().send(this, listener);
	}
}
