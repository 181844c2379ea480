package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Search source: its result list, starting and stopping a search, the listeners run on each change
 * and at the end of a search, and the icon of a result.
 */
public interface Searchable
{
    Vector getResults();

    boolean isSearching();

    void stopSearch();

    void setOnFinished(Runnable listener);

    void setOnUpdate(Runnable listener);

    void searchAsync(String query);

    Image getImage(Object item);
}
