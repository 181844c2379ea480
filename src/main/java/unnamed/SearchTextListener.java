package unnamed;

/**
 * Refreshes the search results below a field each time its text changes.
 */
final class SearchTextListener implements EventListener {
    private final MultiTapField field;

    SearchTextListener(MultiTapField field) {
        this.field = field;
    }

    public final void onEvent(CanvasItem item, short event) {
        if (event == 0) {
            field.updateSearchResults();
        }
    }
}
