package unnamed;

/**
 * Applies a provider type chosen in the list to the owning screen.
 */
final class PaymentTypeListener implements EventListener
{
    private final BaseScreen owner;

    PaymentTypeListener(BaseScreen owner)
    {
        this.owner = owner;
    }

    public final void onEvent(CanvasItem item, short event)
    {
        if (event == 1)
        {
            ProviderType providerType = (ProviderType) ((ChoiceField) item).getSelected().data;
            if (providerType.getTypeId() == 7)
            {
                String text = ((ChoiceField) item).getSelected().getText();
                // Takes the three characters before the last one. For example, "Name (123)" gives
                // "123". The text needs at least 4 characters.
                String currency = ((ChoiceField) item).getSelected().getText().substring(text.length() - 4, text.length() - 1);
                owner.setSourceCurrency(currency);
            }
            // Compared by reference; only a different type is applied.
            if (providerType != owner.payment.getProvider().getActiveMethod())
                owner.setProviderType(providerType);
        }
    }
}
