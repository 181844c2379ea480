package unnamed;

/**
 * A delivery branch of a region and its delivery time in days.
 */
public final class Branch {
    public String name;
    public String days;
}
