package unnamed;

/**
 * Runs when a search has finished: the "Поиск..." item leaves the screen and the results.
 */
final class RemoveItemTask implements Runnable {
    private final MultiTapField field;

    RemoveItemTask(MultiTapField field) {
        this.field = field;
    }

    public final void run() {
        TextItem item = MultiTapField.searchItemOf(field);
        if (field.searchResults != null) {
            field.searchResults.removeElement(item);
        }
        AppDisplay screen = field.getScreen();
        if (screen != null) {
            screen.removeItem(item);
            screen.repaint();
        }
    }
}
