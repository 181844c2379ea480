package unnamed;

import javax.microedition.lcdui.AlertType;

public final class BankPaymentScreen extends BaseScreen implements RequestListener
{
	/**
	 * initialize replaces this menu, so each payment starts with no selection.
	 */
	private PayRequest menuRequest = new PayRequest();

	protected final void initialize(Payment paymentInfo)
	{
		super.initialize(paymentInfo);
		menuRequest = new PayRequest();
		
	}

	/** The bank's pages asked and checked the requisites: they go to the server as entered. */
	protected final void prepareField(FormField field)
	{
	}

	protected final void onReady()
	{
		
	}

	/**
	 * Submits the payment; without a selection the menu request is sent first.
	 */
	public final void submitPayment()
	{
		// With no selection, the screen is disabled and the menu request is sent. Its reply
		// returns through onResponse, which submits again once an item is selected.
		if (menuRequest.getSelectedIndex() == -1) {
			setEnabled(false);
			menuRequest.removeAllElements();
			menuRequest.addElement(super.payment);
			menuRequest.check(this);
			return;
		}
		
		// The payment's fields must contain pfp and pay_type, or this throws NullPointerException.
		super.payment.getFields().findByKey("pfp").value = Payment.generateTransactionId();
		
		super.payment.getFields().findByKey("pay_type").value = "4444";
		
		super.submitPayment();
		
	}

	public final boolean onResponse(RequestData item, String message, ServerRequest sender, int code)
	{
		// Only a "pay" menu reply in state 1 is handled here; everything else goes to the base
		// screen.
		if ("pay".equals(item.getRequestType()) && item instanceof PayRequest && ((PayRequest)item).state == 1) {
			if (menuRequest.getSelectedIndex() != -1) {
				submitPayment();
			} else {
				AppDisplay.alertWithListener("Visa QIWI Wallet", AlertType.WARNING, message, this);
			}
			return true;
		}
		return super.onResponse(item, message, sender, code);
	}

}
