package unnamed;

/**
 * Starts a phone lookup whenever the field's text changes.
 */
final class RequestSender implements EventListener
{
    PhoneLookup encoder;
    private final PhoneAmountField field;

    RequestSender(PhoneAmountField field)
    {
        this.field = field;
        encoder = new PhoneLookup(new ProviderIconLoader(this));
    }

    public final void onEvent(FormItem2 item, short event)
    {
        if (event == 0)
        {
            // Complete text restarts the lookup. Incomplete text clears the previous result.
            if (field.isFilled())
            {
                encoder.stop();
                encoder.setPhone(field.getRawText());
                encoder.start();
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
