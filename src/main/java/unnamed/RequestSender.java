package unnamed;

/**
 * Starts a phone lookup whenever the field's text changes.
 */
final class RequestSender implements EventListener
{
    PhoneLookup lookup;
    private final PhoneAmountField field;

    RequestSender(PhoneAmountField field)
    {
        this.field = field;
        lookup = new PhoneLookup(new ProviderIconLoader(this));
    }

    public final void onEvent(CanvasItem item, short event)
    {
        if (event == 0)
        {
            // Complete text restarts the lookup. Incomplete text clears the previous result.
            if (field.isFilled())
            {
                lookup.stop();
                lookup.setPhone(field.getRawText());
                lookup.start();
            }
            else
            {
                field.icon = null;
            }
            field.edited = true;
        }
    }

    static PhoneAmountField getIconItem(RequestSender sender)
    {
        return sender.field;
    }
}
