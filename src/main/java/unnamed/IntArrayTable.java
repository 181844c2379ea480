package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The table at the end of /index.dat, after the provider entries: an int row count, then per
 * row an int length and that many ints. An index with no table holds the count 0.
 */
public final class IntArrayTable extends Vector {
	private static IntArrayTable instance = new IntArrayTable();

	public static IntArrayTable getInstance() {
		return instance;
	}

	/** Replaces the rows with the ones read (the index's own progress covers them). */
	public final void load(ProgressListener callback, DataInputStream in) throws IOException {
		removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int[] row = new int[in.readInt()];
			for (int j = 0; j < row.length; j++) {
				row[j] = in.readInt();
			}
			addElement(row);
		}
	}
}
