package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Search source: its result list, starting and stopping a search, the listeners run on each change
 * and at the end of a search, and the icon of a result.
 */
public interface ScreenHost
{
    Vector getItems();

    boolean isSearching();

    void stopSearch();

    void setFinishListener(Runnable listener);

    void setChangeListener(Runnable listener);

    void startSearch(String query);

    Image getIcon(Object item);
}
