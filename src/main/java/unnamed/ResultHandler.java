package unnamed;

/**
 * Entry point for handling a request with a provider callback.
 */
public interface ResultHandler
{
    public abstract void handleRequest(ProviderCallback providercallback);
}
