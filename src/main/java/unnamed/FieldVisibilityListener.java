package unnamed;

/**
 * Inserts three items at positions 1–3 when the trigger is checked and removes them when it is
 * unchecked.
 */
final class FieldVisibilityListener implements EventListener
{
    private final ListItem2 trigger;
    private final MultiTapField shownItem;
    private final ListItem2 toggleField;
    private final MultiTapField hiddenItem;

    FieldVisibilityListener(ListItem2 trigger, MultiTapField shownItem, ListItem2 toggleField, MultiTapField hiddenItem)
    {
        this.trigger = trigger;
        this.shownItem = shownItem;
        this.toggleField = toggleField;
        this.hiddenItem = hiddenItem;
    }

    public final void onEvent(FormItem2 item, short event)
    {
        if (item == trigger && event == 1)
        {
            AppDisplay display = item.getScreen();
            if (trigger.isChecked())
            {
                display.addItem(shownItem, 1);
                display.addItem(toggleField, 2);
                display.addItem(hiddenItem, 3);
            }
            else
            {
                display.removeItem(shownItem);
                display.removeItem(toggleField);
                display.removeItem(hiddenItem);
            }
            // Redraws once after all three changes.
            display.refresh();
        }
    }
}
