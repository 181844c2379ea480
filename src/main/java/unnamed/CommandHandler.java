package unnamed;

/**
 * Only an item action hands the payment to the controller.
 */
final class CommandHandler
    implements ActionListener
{

    CommandHandler(AppController appcontroller, Payment payment, AppDisplay appdisplay)
    {
        controller = appcontroller;
        this.payment = payment;
        display = appdisplay;
    }

    public final boolean onResponse(FormItem formitem, String s, RequestSender2 requestsender2, int i)
    {
        // The other two arguments are passed as null, and this is the one callback returning
        // false; the rest only refresh the display and return true.
        controller.handlePayment(null, payment, null);
        return false;
    }

    public final boolean onServerError(FormItem formitem, String s, int i)
    {
        AppDisplay.refresh(display);
        return true;
    }

    public final boolean onRequestError(FormItem formitem, String s, RequestSender2 requestsender2)
    {
        AppDisplay.refresh(display);
        return true;
    }

    public final boolean onConnectionError(FormItem formitem, String s, RequestSender2 requestsender2)
    {
        AppDisplay.refresh(display);
        return true;
    }

    private final AppDisplay display;
    private final Payment payment;
    private final AppController controller;
}
