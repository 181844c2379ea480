package unnamed;

/**
 * Adds step count and step done callbacks to ProgressListener.
 */
public interface StepProgressListener
	extends ProgressListener {

	void setStepCount(int count);

	void onStepDone();
}
