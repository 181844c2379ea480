package unnamed;

public interface Refreshable {

    String getName();

    /**
     * Takes no arguments and returns nothing; its effects show only through the implementer's
     * state.
     */
    void refresh();
}
