package unnamed;

/**
 * Receives events from form items; the short code gives the event kind.
 */
public interface EventListener
{
    void onEvent(FormItem2 item, short event);
}
