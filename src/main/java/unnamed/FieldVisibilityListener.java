/*
 * Shows or hides a PIN field, a repeat label and a repeat field according to whether a checkable
 * trigger item is checked. It reacts only to event 1 from that trigger.
 */
package unnamed;

final class FieldVisibilityListener implements EventListener
{
    private final TextItem trigger;
    private final MultiTapField pinField;
    private final TextItem repeatLabel;
    private final MultiTapField repeatField;

    FieldVisibilityListener(TextItem trigger, MultiTapField pinField, TextItem repeatLabel, MultiTapField repeatField)
    {
        this.trigger = trigger;
        this.pinField = pinField;
        this.repeatLabel = repeatLabel;
        this.repeatField = repeatField;
    }

    public final void onEvent(CanvasItem item, short event)
    {
        if (item == trigger && event == 1)
        {
            AppDisplay display = item.getScreen();
            if (trigger.isChecked())
            {
                // Inserting at 1, 2 and 3 in this order places the three items right after the
                // first item, in the same order.
                display.addItem(pinField, 1);
                display.addItem(repeatLabel, 2);
                display.addItem(repeatField, 3);
            }
            else
            {
                display.removeItem(pinField);
                display.removeItem(repeatLabel);
                display.removeItem(repeatField);
            }
            // The refresh runs in both branches so the screen shows the added or removed items.
            display.refresh();
        }
    }
}
