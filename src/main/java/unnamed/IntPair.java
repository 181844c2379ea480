/*
 * Mutable holder of two ints; the constructor sets only first, so second starts at zero.
 */
package unnamed;

final class IntPair {
    public int first;
    public int second;

    public IntPair(final int first) {
        this.first = first;
    }
}
