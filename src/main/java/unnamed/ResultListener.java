package unnamed;

/**
 * Adds index selection and dismissal callbacks to ProviderCallback.
 */
public interface ResultListener
	extends ProviderCallback {

	void onIndexSelected(int index);

	void onDismissed();
}
