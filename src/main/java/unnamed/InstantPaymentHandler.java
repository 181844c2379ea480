/*
 * Listener for a server request tied to one payment. A successful response passes the payment to
 * the controller's handlePayment, with null for the other two arguments, and returns false. Each
 * of the three error callbacks refreshes the display and returns true; ServerRequest decides what
 * the returned boolean means.
 */
package unnamed;

final class InstantPaymentHandler
    implements RequestListener
{

    InstantPaymentHandler(AppController controller, Payment payment, AppDisplay display)
    {
        this.controller = controller;
        this.payment = payment;
        this.display = display;
    }

    public final boolean onResponse(RequestData item, String message, ServerRequest sender, int code)
    {
        controller.handlePayment(null, payment, null);
        return false;
    }

    public final boolean onServerError(RequestData item, String message, int code)
    {
        AppDisplay.refresh(display);
        return true;
    }

    public final boolean onRequestError(RequestData item, String message, ServerRequest sender)
    {
        AppDisplay.refresh(display);
        return true;
    }

    public final boolean onConnectionError(RequestData item, String message, ServerRequest sender)
    {
        AppDisplay.refresh(display);
        return true;
    }

    private final AppDisplay display;
    private final Payment payment;
    private final AppController controller;
}
