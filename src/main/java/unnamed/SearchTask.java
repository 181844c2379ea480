package unnamed;

final class SearchTask implements Runnable {
  private final String text;
  private final ProviderSearch owner;
  SearchTask(ProviderSearch owner, String text) {
    this.owner = owner;
    this.text = text;
  }
  /**
   * Runs the search; the caller stopped the previous one (stopSearch) before this thread started. Any
   * exception is dropped.
   */
  public final void run() {
    try {
      owner.searchInto(text, owner.results);
    } catch (Exception ignore) {}
  }
}
