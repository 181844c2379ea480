/*
 * Walks ProviderList in order and yields each element's name, reading the names of index records
 * straight from the provider data resource instead of building Provider objects. The stream only
 * moves forward, so record offsets must grow in list order. Call close to release the stream.
 */
package app.request;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import util.CodecUtil;
import util.CountingStream;

final class ProviderNameEnumeration implements Enumeration {

	private CountingStream in = null;
	private DataInputStream data = null;
	private int index = 0;

	public ProviderNameEnumeration() {
		in = new CountingStream(this.getClass().getResourceAsStream("/prv.dat"));
		data = new DataInputStream(in);
	}

	public final void close() {
		CodecUtil.close(in);
		Runtime.getRuntime().gc();
	}

	public final boolean hasMoreElements() {
		return ProviderList.getInstance().size() > index;
	}

	/**
	 * Index of the element returned by the last nextElement call, or -1 before the first call.
	 */
	public final int currentIndex() {
		return index - 1;
	}

	public final Object nextElement() {
		Runtime.getRuntime().gc();

		Object item = ProviderList.getInstance().elementAt(index);
		index++;

		if (item instanceof Provider) {
			return ((Provider) item).name;
		} else if (item instanceof ProviderEntry) {
			try {
				// The readInt consumes four bytes before the skip and the counting stream includes
				// them in its position. Skipping offset minus position therefore lands on the
				// record at that offset, measured from the stream start.
				data.readInt();
				data.skipBytes(((ProviderEntry) item).offset - in.getPosition());

				return data.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else
			return null;
	}
}
