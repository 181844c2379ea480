package unnamed;

final class ProviderIconLoader implements Runnable {

    private final RequestSender listener;

    ProviderIconLoader(RequestSender listener) {
        this.listener = listener;
    }

    /**
     * Resolves the provider from the lookup's provider id, sets the icon item's image (null if no
     * provider is found) and repaints it.
     */
    public final void run() {
        Provider provider = new ProviderRegistry().findProvider(listener.lookup.getProviderId());
        RequestSender.getIconItem(listener).icon = provider == null
                ? null
                : provider.getIcon();
        RequestSender.getIconItem(listener).requestRepaint();
    }
}
