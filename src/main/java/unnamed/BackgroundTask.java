package unnamed;

final class BackgroundTask implements Runnable {
  private final String text;
  private final ProviderSearchList owner;
  BackgroundTask(ProviderSearchList owner, String text) {
    this.owner = owner;
    this.text = text;
  }
  /**
   * Clears the searching flag before the search runs. Any exception is dropped.
   */
  public final void run() {
    try {
      owner.searching = false;
      owner.searchInto(text, owner.results);
    } catch (Exception ignore) {ignore.printStackTrace();}
  }
}
