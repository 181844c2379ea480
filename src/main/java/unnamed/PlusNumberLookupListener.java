package unnamed;

/**
 * Operator lookup for the free "+digits" number: a full Russian number "+7" and ten digits gets
 * the operator's icon, any other text clears it.
 */
final class PlusNumberLookupListener implements EventListener, Runnable {
    private final PhoneAmountField field;
    private final PhoneLookup lookup = new PhoneLookup(this);

    PlusNumberLookupListener(PhoneAmountField field) {
        this.field = field;
    }

    public final void onEvent(CanvasItem item, short event) {
        if (event == 0) {
            // the "+" is a literal part and is not in the raw text
            String digits = field.getRawText().trim();
            lookup.stop();
            if (digits.length() == 11 && digits.startsWith("7")) {
                lookup.setPhone(digits);
                lookup.start();
            } else {
                field.icon = null;
                field.requestRepaint();
            }
        }
    }

    public final void run() {
        Provider provider = new ProviderRegistry().findProvider(lookup.getProviderId());
        field.icon = provider == null ? null : provider.getIcon();
        field.requestRepaint();
    }
}
