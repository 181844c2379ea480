package unnamed;

/**
 * An order over two objects; StreamUtil.sort(Vector, ObjectComparator) sorts by it.
 */
public interface ObjectComparator {

	int compare(Object first, Object second);
}
