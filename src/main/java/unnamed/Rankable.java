package unnamed;

/**
 * An item with a natural order; StreamUtil.sort(Vector) sorts by it.
 */
public interface Rankable {

	int compareTo(Object other);
}
