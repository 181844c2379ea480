/*
 * Callback that receives the item raising an event and a short event code.
 */
package unnamed;

public interface EventListener
{
    void onEvent(CanvasItem item, short event);
}
