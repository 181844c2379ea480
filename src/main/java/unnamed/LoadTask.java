package unnamed;

/**
 * Entry point for handling a request with a provider callback.
 */
public interface LoadTask
{
    public abstract void handleRequest(ProgressListener providercallback);
}
