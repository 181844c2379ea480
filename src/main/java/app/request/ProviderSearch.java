/*
 * Narrows a result vector by substring match on provider names. It first prunes existing results,
 * then scans every name in ProviderList, adding matches and running the update callback after each
 * change. A numeric query also looks up the provider with that id. Clearing searching through
 * stopSearch ends the scan from another thread; searchAsync runs search on a new thread into the
 * shared results vector.
 */
package app.request;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import faq.Searchable;
import util.CodecUtil;

final class ProviderSearch implements Searchable {

	private Runnable onUpdate;
	private Runnable onFinished;

	public final Vector results = new Vector();
	volatile boolean searching = false;

	private ProviderSearch() {
	}

	ProviderSearch(byte marker) {
		this();
	}

	public final Vector getResults() {
		return results;
	}

	public final void stopSearch() {
		searching = false;
	}

	public final boolean isSearching() {
		return searching;
	}

	/**
	 * Queries shorter than three characters clear the results and return without running either
	 * callback. For longer queries onUpdate runs unconditionally, so it must be set first. Every
	 * item in filtered is cast to Provider.
	 */
	public final synchronized void search(String query, Vector filtered) {

		if (query.length() < 3) {
			filtered.removeAllElements();
			return;
		}

		searching = true;

		query = CodecUtil.normalize(query);

		int j = 0;
		// Removing in place without advancing j keeps the next element from being skipped.
		while (j < filtered.size()) {

			if (CodecUtil.normalize(((Provider) filtered.elementAt(j)).name).indexOf(query) == -1) {
				filtered.removeElementAt(j);
				continue;
			}
			j++;
		}

		onUpdate.run();

		ProviderNameEnumeration enumeration = new ProviderNameEnumeration();
		while (enumeration.hasMoreElements() && searching) {
			String name = (String) enumeration.nextElement();

			if (name != null && CodecUtil.normalize(name).indexOf(query) != -1) {
				// currentIndex points at the element just read. An index record is replaced by a
				// freshly loaded Provider before the duplicate check.
				Object match = ProviderList.getInstance().elementAt(enumeration.currentIndex());
				if (match instanceof ProviderEntry)
					match = (new ProviderRepository()).findById(((ProviderEntry) match).providerId);

				if (!filtered.contains(match)) {
					filtered.addElement(match);
					onUpdate.run();
				}
			}
		}
		enumeration.close();

		// A numeric query also adds the provider with that id, so "123" adds provider 123 when it
		// exists and is not listed yet.
		if (searching)
			try {
				int id = Integer.parseInt(query);
				Provider match = (new ProviderRepository()).findById(id);
				if (match != null && !filtered.contains(match)) {
					filtered.addElement(match);
					onUpdate.run();
				}
			} catch (NumberFormatException e) {
			}

		// searching is cleared before onFinished runs, so the callback sees the search as
		// finished, and a stopped search still reaches it.
		searching = false;

		if (onFinished != null)
			onFinished.run();
	}

	public final void searchAsync(String query) {
		(new Thread(new SearchTask(this, query))).start();
	}

	public final Image getImage(Object item) {
		Image image = null;

		image = Icons.defaultProvider;
		image = ((Provider) item).getImage();

		return image;
	}

	public final void setOnUpdate(Runnable callback) {
		this.onUpdate = callback;
	}

	public final void setOnFinished(Runnable callback) {
		this.onFinished = callback;
	}
}
