/*
 * A BaseScreen subclass whose onShow override does nothing, while initialize, refresh and
 * onResponse pass straight through to the base behaviour.
 */
package unnamed;

/**
 * Every override delegates to BaseScreen. onShow does nothing.
 */
public final class DefaultPaymentScreen extends BaseScreen implements RequestListener
{
    protected final void initialize(Payment payment)
    {
        super.initialize(payment);
    }

    protected final void onShow()
    {
        ;
    }

    public final void refresh()
    {
        super.refresh();
    }

    public final boolean onResponse(RequestData item, String message, ServerRequest sender, int code)
    {
        return super.onResponse(item, message, sender, code);
    }
}
