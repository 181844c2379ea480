/*
 * Reacts only to event 1. Method type 7 also sets the source currency from the entry text, and the
 * method is applied only when it differs from the provider's active one.
 */
package unnamed;

/**
 * Applies a payment method chosen in the list to the owning screen.
 */
final class PaymentMethodListener implements EventListener
{
    private final BaseScreen owner;

    PaymentMethodListener(BaseScreen owner)
    {
        this.owner = owner;
    }

    public final void onEvent(CanvasItem item, short event)
    {
        if (event == 1)
        {
            PaymentMethod method = (PaymentMethod) ((ChoiceField) item).getSelected().data;
            if (method.getTypeId() == 7)
            {
                String text = ((ChoiceField) item).getSelected().getText();
                // The currency is the three characters before the last one of the text, so "Card
                // (USD)" gives substring(6, 9) = "USD".
                String currency = ((ChoiceField) item).getSelected().getText().substring(text.length() - 4, text.length() - 1);
                owner.setSourceCurrency(currency);
            }
            if (method != owner.payment.getProvider().getActiveMethod())
                owner.setPaymentMethod(method);
        }
    }
}
