package unnamed;

/**
 * Adds step count and step done callbacks to ProviderCallback.
 */
public interface ResultListener
	extends ProviderCallback {

	void setStepCount(int count);

	void onStepDone();
}
