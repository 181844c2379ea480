/*
 * Rebuilds the money field at index 3 of the screen when the choice field raises event 1. The new
 * field keeps the old whole and fraction parts and takes the selected choice's text.
 */
package unnamed;

final class AmountUpdateListener implements EventListener
{
    AmountUpdateListener()
    {
    }

    public final void onEvent(CanvasItem item, short event)
    {
        if (event == 1)
        {
            // Item 3 must be a PhoneAmountField and the source a ChoiceField, or a cast fails.
            int fractionPart = ((PhoneAmountField) item.getScreen().getItem(3)).getFractionPart();
            long wholePart = ((PhoneAmountField) item.getScreen().getItem(3)).getWholePart();
            // Both parts are read before the removal because the old field is gone afterwards.
            // Adding the new field at the same index keeps its place on the screen.
            item.getScreen().removeItemAt(3);
            item.getScreen().addItem(PhoneAmountField.createMoney(wholePart, fractionPart,
                                                                  ((ChoiceField) item).getSelected().getText()), 3);
        }
    }
}
