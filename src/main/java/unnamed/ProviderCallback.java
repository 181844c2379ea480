package unnamed;

/**
 * Callbacks for a long operation: result, cancel, busy state, progress, status and messages.
 */
public interface ProviderCallback {
  public abstract void onResult(Refreshable element);
  public abstract void onCancel();
  public abstract void setBusy(boolean busy);
  public abstract void showMessage(String message);
  public abstract void setProgress(int progress);
  public abstract void showStatus(int status);
}
