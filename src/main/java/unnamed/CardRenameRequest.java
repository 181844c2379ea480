/*
 * Adds a rename action to the card action request: rename stores the new alias, sets the action
 * and sends the request. appendTo then writes card_id and alias, and getResultMessage returns a
 * fixed success text; any other action falls through to the parent. requestPayments replaces the
 * inherited payments request with a fresh one for cardTitle.
 */
package unnamed;

/**
 * Card operations request.
 */
public final class CardRenameRequest extends CardActionRequest
{
	public String cardNumber;
	public String expiry;
	public String cardName;
	private String alias;
	

	public final void requestPayments(String from, String to, RequestListener listener)
	{
		paymentsRequest = new PaymentsRequest();
		// A new PaymentsRequest is created on every call, so an earlier one and its results are no
		// longer held here.
		paymentsRequest.request(false, from, to, cardTitle, listener);
	}

	public final void rename(final RequestListener listener, final String text)
	{
		action = "qvc-rename";
		// alias keeps the text until the next rename; appendTo reads it only while action is
		// qvc-rename.
		alias = text;
		new ServerRequest().send(this, listener);
	}
	
	

	public final void appendTo(final StringBuffer xml)
	{
		if ("qvc-rename".equals(action)) {
			xml.append(ServerRequest.formatExtra("card_id", cardId));
			xml.append(ServerRequest.formatExtra("alias", alias));

		} else {
			super.appendTo(xml);
		}
	}

	public final String getResultMessage()
	{
		if ("qvc-rename".equals(action)) {
			return "Карта успешно переименована";
		}
		return super.getResultMessage();
	}
	
}
