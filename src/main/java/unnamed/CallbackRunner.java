package unnamed;

/**
 * Runs the lookup on whichever thread executes this Runnable.
 */
final class CallbackRunner
    implements Runnable
{

    CallbackRunner(PhoneLookup phonelookup)
    {
        phoneLookup = phonelookup;
    }

    public final void run()
    {
        phoneLookup.lookup();
    }

    private final PhoneLookup phoneLookup;
}
