package unnamed;

/**
 * Starts the given payment when the repeat command is selected.
 */
final class PaymentCommandListener
	implements EventListener {
	private final Payment payment;

	PaymentCommandListener(Payment payment) {
		this.payment = payment;
	}

	public final void onEvent(CanvasItem item, short event) {
		// Only the repeat command (event 3) starts the payment.
		if (event == 3 && item.getSelectedCommand() == AppController.repeatCommand) {
			PayRequest.getInstance().startPayment(payment, AppController.pinScreen);
		}
	}

}
