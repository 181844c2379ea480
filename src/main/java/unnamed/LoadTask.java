package unnamed;

/**
 * One loading step (provider index, banks, error texts, payment methods, account), which reports
 * its progress to the listener.
 */
public interface LoadTask
{
    public abstract void load(ProgressListener listener);
}
