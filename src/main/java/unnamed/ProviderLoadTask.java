package unnamed;

/**
 * Shows a loading message when a callback is given, then collects the provider's children.
 */
final class ProviderLoadTask implements ResultHandler {
	private final Provider provider;

	ProviderLoadTask(Provider provider) {
		super();
		this.provider = provider;
	}

	public final void handleRequest(ProviderCallback callback) {
		if (callback != null) {
			callback.showMessage("Загрузка провайдеров");
		}
		new ProviderRegistry().findChildren(provider);
	}
}
