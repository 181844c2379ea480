/*
 * Runnable behind searchAsync: it clears the search flag, then runs search into the shared
 * results, discarding any exception.
 */
package app.request;

final class SearchTask implements Runnable {

	private final ProviderSearch search;
	private final String query;

	SearchTask(ProviderSearch search, String query) {
		this.search = search;
		this.query = query;
	}

	public final void run() {
		try {
			search.searching = false;
			search.search(query, search.results);
		} catch (Exception e) {
		}
	}
}
