package unnamed;

final class ProviderIconLoader implements Runnable {

    private final PhoneLookupListener listener;

    ProviderIconLoader(PhoneLookupListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves the provider from the lookup's provider id, sets the icon item's image (null if no
     * provider is found) and repaints it.
     */
    public final void run() {
        Provider provider = new ProviderRegistry().findProvider(listener.lookup.getProviderId());
        PhoneLookupListener.getIconItem(listener).icon = provider == null
                ? null
                : provider.getIcon();
        PhoneLookupListener.getIconItem(listener).requestRepaint();
    }
}
