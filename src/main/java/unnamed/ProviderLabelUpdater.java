package unnamed;

final class ProviderLabelUpdater implements Runnable {
    private final ProviderLoader session;
    ProviderLabelUpdater(ProviderLoader session) {
        this.session = session;
    }

public final void run() {
	// разбираемся с появившимся интернетным провайдером
    AppController.setProvider(ProviderLoader.getMidlet(session), 
        (new ProviderRegistry()).findProvider(session.lookup.getProviderId())
    );
	String name = AppController.getProvider(ProviderLoader.getMidlet(session)) == null
        ? "Провайдер не определен"
        : ("Провайдер: " + AppController.getProvider(ProviderLoader.getMidlet(session)).name);
	ProviderLoader.getLabel(session).setText(name);
	AppDisplay.current().repaint();
}
}
