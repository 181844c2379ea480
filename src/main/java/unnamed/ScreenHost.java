package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Screen host interface: item list, refresh, messages, and running actions off or on the UI
 * thread.
 */
public interface ScreenHost
{
    Vector getItems();

    boolean isActive();

    void refresh();

    void runInBackground(Runnable action);

    void runOnUi(Runnable action);

    void showMessage(String text);

    Image loadImage(Object data);
}
