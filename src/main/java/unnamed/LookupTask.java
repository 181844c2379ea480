/*
 * Runnable that calls lookup on the PhoneLookup it was built with, each time run is invoked.
 */
package unnamed;

final class LookupTask
    implements Runnable
{

    LookupTask(PhoneLookup phonelookup)
    {
        phoneLookup = phonelookup;
    }

    public final void run()
    {
        phoneLookup.lookup();
    }

    private final PhoneLookup phoneLookup;
}
