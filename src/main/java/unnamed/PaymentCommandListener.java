package unnamed;

/**
 * Starts the given payment when the confirm command is selected.
 */
final class PaymentCommandListener
	implements EventListener {
	private final Payment payment;

	PaymentCommandListener(Payment payment) {
		this.payment = payment;
	}

	public final void onEvent(FormItem2 item, short event) {
		// Only the confirm command (event 3) starts the payment.
		if (event == 3 && item.getSelectedCommand() == AppController.confirmCommand) {
			CommandMenu.getInstance().startPayment(payment, AppController.pinScreen);
		}
	}

}
