package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

final class ProviderNameEnumeration
	implements Enumeration {
	private CountingInputStream source = null;
	private DataInputStream data = null;
	private int position = 0;

	public ProviderNameEnumeration() {
		// The counting stream lets nextElement turn absolute offsets into skip lengths.
		source = new CountingInputStream(getClass().getResourceAsStream("/prv.dat"));
		data = new DataInputStream(source);
	}

	/** Closes the resource stream. */
	public final void close() {
		StreamUtil.close(source);
		Runtime.getRuntime().gc();
	}

	public final boolean hasMoreElements() {
		// The element count comes from ProviderList, not from the resource.
		if (ProviderList.getInstance().size() > position) {
			return true;
		}
		return false;
	}

	/** Index of the element returned last. */
	public final int getLastIndex() {
		return position - 1;
	}

	public final Object nextElement() {
		Runtime.getRuntime().gc();
		Object entry = ProviderList.getInstance().elementAt(position);
		++position;
		if (entry instanceof Provider) {
			return ((Provider) entry).name;
		}
		if (entry instanceof ProviderIndexEntry) {
			try {
				// The skip is measured after this int is read, so offset is absolute.
				// Offsets must increase from entry to entry because the stream cannot go back.
				data.readInt();
				// skip forward to the entry's offset in the resource
				data.skipBytes(((ProviderIndexEntry) entry).offset - source.getBytesReadCount());
				return data.readUTF();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// Null for other entry types and on read errors.
		return null;
	}

}
