package unnamed;

/**
 * A delivery branch of a region; note is the delivery time in days.
 */
public final class Branch {
    public String name;
    public String note;
}
