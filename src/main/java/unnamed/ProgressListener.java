package unnamed;

/**
 * Callbacks for a long operation: start, end, busy state, messages, progress maximum and value.
 */
public interface ProgressListener {
  public abstract void onStart(Cancellable element);
  public abstract void onEnd();
  public abstract void setBusy(boolean busy);
  public abstract void showMessage(String message);
  public abstract void setProgressMax(int max);
  public abstract void setProgressValue(int value);
}
