/*
 * Restarts a phone lookup each time the field raises event 0 and its number is filled. When the
 * number is not filled, the field's icon is cleared instead; in both cases the field is marked
 * edited.
 */
package unnamed;

final class PhoneLookupListener implements EventListener
{
    PhoneLookup lookup;
    private final PhoneAmountField field;

    PhoneLookupListener(PhoneAmountField field)
    {
        this.field = field;
        // The icon loader receives this listener, and getIconItem returns the listener's field.
        lookup = new PhoneLookup(new ProviderIconLoader(this));
    }

    public final void onEvent(CanvasItem item, short event)
    {
        if (event == 0)
        {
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

    static PhoneAmountField getIconItem(PhoneLookupListener sender)
    {
        return sender.field;
    }
}
