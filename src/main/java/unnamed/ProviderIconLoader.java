package unnamed;

final class ProviderIconLoader implements Runnable {

    private final RequestSender view;

    ProviderIconLoader(RequestSender view) {
        this.view = view;
    }

    /**
     * Resolves the provider from the encoder's code, sets the icon item's image (null if no
     * provider is found) and repaints it.
     */
    public final void run() {
        int code = view.encoder.getProviderId();
        Provider provider = new ProviderRegistry().findProvider(code);
        RequestSender.getIconItem(view).icon = provider == null
                ? null
                : provider.getIcon();
        RequestSender.getIconItem(view).requestRepaint();
    }
}
