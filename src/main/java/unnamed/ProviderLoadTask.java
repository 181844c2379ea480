/*
 * Loads one provider's children through a new ProviderRegistry, first posting a progress message
 * when a callback is given; the returned list is not kept.
 */
package unnamed;

final class ProviderLoadTask implements LoadTask {
	private final Provider provider;

	ProviderLoadTask(Provider provider) {
		super();
		this.provider = provider;
	}

	public final void load(ProgressListener callback) {
		if (callback != null) {
			callback.showMessage("Загрузка провайдеров");
		}
		new ProviderRegistry().findChildren(provider);
	}
}
