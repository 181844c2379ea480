package unnamed;

/**
 * Every override delegates to BaseScreen. onShow does nothing.
 */
public final class HomeScreen extends BaseScreen implements ActionListener
{
    protected final void initialize(Payment session)
    {
        super.initialize(session);
    }

    protected final void onShow()
    {
        ;
    }

    public final void refresh()
    {
        super.refresh();
    }

    public final boolean onResponse(FormItem item, String itemId, RequestSender2 sender, int action)
    {
        return super.onResponse(item, itemId, sender, action);
    }
}
