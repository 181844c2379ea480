package unnamed;

final class ProviderLabelUpdater implements Runnable {
    private final ProviderLoader loader;
    ProviderLabelUpdater(ProviderLoader loader) {
        this.loader = loader;
    }

public final void run() {
	// разбираемся с появившимся интернетным провайдером
    AppController.setProvider(ProviderLoader.getMidlet(loader), 
        (new ProviderRegistry()).findProvider(loader.lookup.getProviderId())
    );
	String name = AppController.getProvider(ProviderLoader.getMidlet(loader)) == null
        ? "Провайдер не определен"
        : ("Провайдер: " + AppController.getProvider(ProviderLoader.getMidlet(loader)).name);
	ProviderLoader.getLabel(loader).setText(name);
	AppDisplay.current().repaint();
}
}
