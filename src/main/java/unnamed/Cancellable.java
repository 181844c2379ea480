package unnamed;

public interface Cancellable {

    String getName();

    /**
     * Stops the work in progress: the preloader calls it when OK is chosen while it waits.
     */
    void cancel();
}
