/*
 * Resolves the looked-up provider id through a new registry, stores it on the controller for the
 * listener's midlet, then shows its name on the label and repaints.
 */
package unnamed;

final class ProviderLabelUpdater implements Runnable {
    private final PhoneProviderListener loader;
    ProviderLabelUpdater(PhoneProviderListener loader) {
        this.loader = loader;
    }

public final void run() {
	// разбираемся с появившимся интернетным провайдером
    AppController.setProvider(PhoneProviderListener.getMidlet(loader), 
        (new ProviderRegistry()).findProvider(loader.lookup.getProviderId())
    );
	// A null provider means the registry found nothing for that id, so the "not determined" text
	// is shown.
	String name = AppController.getProvider(PhoneProviderListener.getMidlet(loader)) == null
        ? "Провайдер не определен"
        : ("Провайдер: " + AppController.getProvider(PhoneProviderListener.getMidlet(loader)).name);
	PhoneProviderListener.getLabel(loader).setText(name);
	AppDisplay.current().repaint();
}
}
