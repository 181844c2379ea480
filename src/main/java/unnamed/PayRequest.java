package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * The "pay" request for the payments in this Vector. check sends it as a check (state 1): the
 * server answers with the provider's data for the payment, kept as KeyValue items. submit and
 * startPayment send it as the payment itself (state 2). Each payment carries its amount, its total
 * with the commission (total) and its source: the chosen payment type and wallet currency.
 */
public final class PayRequest extends Vector implements RequestData {
	private static PayRequest instance;

	/** Set when a stored payment names a provider that is no longer known. */
	public boolean providerMissing;

	public int state = 2;

	private int selectedIndex = -1;

	private final Vector items = new Vector();

	public static PayRequest getInstance() {
		if (instance == null) {
			instance = new PayRequest();
		}
		return instance;
	}

	/** Pays at once; the outcome goes to a InstantPaymentHandler, which refreshes the target screen. */
	public final void startPayment(Payment payment, Object targetScreen) {
		removeAllElements();
		addElement(payment);
		submit(new InstantPaymentHandler(AppController.instance, payment, (AppDisplay) targetScreen));
	}

	/** Sends the check of the payments. */
	public final void check(RequestListener listener) {
		state = 1;
		send(listener);
	}

	/** Sends the payments. */
	public final void submit(RequestListener listener) {
		state = 2;
		send(listener);
	}

	private void send(RequestListener listener) {
		selectedIndex = -1;
		items.removeAllElements();
		new ServerRequest().send(this, listener);
	}

	/** -1 until a check has been answered, then the index of the checked payment. */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/** The reply's extras as KeyValue, e.g. sum, route, pas_sum and info of a ticket. */
	public final Vector getItems() {
		return items;
	}

	public final boolean checksResultCode() {
		return true;
	}

	public final String getRequestType() {
		return "pay";
	}

	public final void appendTo(StringBuffer out) {
		if (state == 1) {
			out.append(ServerRequest.formatExtra("check", "1"));
		}
		for (int i = 0; i < size(); i++) {
			Payment payment = (Payment) elementAt(i);
			out.append("<payment>");
			out.append(ServerRequest.formatExtra("prv_id", String.valueOf(payment.getProvider().code)));
			out.append(ServerRequest.formatExtra("amount", payment.amount));
			out.append(ServerRequest.formatExtra("currency", payment.currencyCode));
			out.append(ServerRequest.formatExtra("total", payment.total));
			out.append(ServerRequest.formatExtra("payment_type", String.valueOf(payment.getProvider().getActiveMethodId())));
			out.append(ServerRequest.formatExtra("source_currency", payment.sourceCurrencyCode));
			appendFields(out, payment.getFields());
			out.append("</payment>");
		}
	}

	/** Every field is sent; below a choice, only the chosen option's requisites are. */
	private static void appendFields(StringBuffer out, ProviderForm fields) {
		for (int i = 0; i < fields.size(); i++) {
			FormField field = (FormField) fields.elementAt(i);
			BankRequisite item = field instanceof BankRequisite ? (BankRequisite) field : null;
			// An option is not sent itself: its name is already the value of the choice above it.
			boolean option = item != null && item.type == 1 && item.getParent() != null;
			if (!option) {
				out.append(ServerRequest.formatExtra(field.name, StreamUtil.escapeXml(field.value)));
			}
			if (item != null && item.getChildren() != null
					&& (!option || item.name.equals(item.getParent().value))) {
				appendFields(out, item.getChildren());
			}
		}
	}

	/** Reads the extras up to the reply's balances, which ServerRequest reads next. */
	public final void parseResponse(XmlParser parser) {
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT && !(parser.getEventType() == XmlPullParser.START_TAG && "balances".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "extra".equals(parser.getName())) {
				items.addElement(new KeyValue(parser.getAttributeValue("name"), parser.nextText()));
			}
			parser.next();
		}
		if (state == 1) {
			selectedIndex = 0;
		}
	}

	public final String getResultMessage() {
		return state == 1 ? "Данные загружены" : "Платеж принят";
	}
}
