package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Provider search: searchInto fills a caller-owned Vector, runs changeListener after each change
 * and finishListener once at the end.
 */
final class ProviderSearch implements Searchable {

    public final Vector results = new Vector();
    volatile boolean searching = false;

    private Runnable changeListener;
    private Runnable finishListener;

    /**
     * Returns the results vector.
     */
    public final Vector getResults() {
        return results;
    }

    /**
     * Clearing searching stops a running searchInto loop at its next check, but leaves the results
     * in place.
     */
    public final void stopSearch() {
        searching = false;
    }

    /**
     * Returns true while a search is in progress.
     */
    public final boolean isSearching() {
        return searching;
    }

    /**
     * Removes the providers from target whose normalized name does not contain the query,
     * then adds further matches from the provider name enumeration and, if the query
     * is a number, the provider with that code. Queries shorter than 3 characters
     * just clear the target vector.
     *
     * @param query the search term as typed by the user
     * @param target Vector to populate with matching Provider objects
     */
    public final synchronized void searchInto(String query, Vector target) {

        // Queries shorter than 3 characters empty the target and do not touch searching.
        if (query.length() < 3) {
            target.removeAllElements();
            return;
        }

        searching = true;
        String normalized = StreamUtil.normalize(query);

        // Remove existing elements that don't match the search term
        for (int i = 0; i < target.size(); ) {
            Provider provider = (Provider) target.elementAt(i);
            String providerName = StreamUtil.normalize(provider.name);
            if (providerName.indexOf(normalized) == -1) {
                target.removeElementAt(i);
            } else {
                i++;
            }
        }

        // changeListener must be set through setOnUpdate() before searching, because it is called
        // without a null check.
        changeListener.run();

        ProviderNameEnumeration enumeration = new ProviderNameEnumeration();
        while (enumeration.hasMoreElements() && searching) {
            String name = (String) enumeration.nextElement();
            if (name != null && StreamUtil.normalize(name).indexOf(normalized) != -1) {
                // getLastIndex() ties the matched name to its entry in ProviderList; ProviderIndexEntry
                // entries are resolved to a Provider through their code field.
                Object entry = ProviderList.getInstance().elementAt(enumeration.getLastIndex());
                if (entry instanceof ProviderIndexEntry) {
                    entry = new ProviderRegistry().findProvider(((ProviderIndexEntry) entry).code);
                }

                // Vector.contains uses equals, so an entry already in target is not added twice.
                if (!target.contains(entry)) {
                    target.addElement(entry);
                    changeListener.run();
                }
            }
        }

        enumeration.close();

        // Also try searching by numeric provider ID
        if (searching) {
            try {
                int id = Integer.parseInt(normalized);
                Provider provider = new ProviderRegistry().findProvider(id);
                if (provider != null && !target.contains(provider)) {
                    target.addElement(provider);
                    changeListener.run();
                }
            } catch (NumberFormatException ex) {
                // ignore -- not a number
            }
        }

        searching = false;

        if (finishListener != null) {
            finishListener.run();
        }
    }

    /**
     * Runs a SearchTask for the given text on a new thread.
     */
    public final void searchAsync(String message) {
        new Thread(new SearchTask(this, message)).start();
    }

    public final Image getImage(Object item) {
        return ((Provider) item).getIcon();
    }

    /**
     * Stores the listener that searchInto calls after each change to target; it is not run here.
     */
    public final void setOnUpdate(Runnable task) {
        this.changeListener = task;
    }

    /**
     * Stores the listener run once when searchInto finishes.
     */
    public final void setOnFinished(Runnable task) {
        this.finishListener = task;
    }
}
