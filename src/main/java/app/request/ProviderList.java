/*
 * Shared list of provider index records read from a bundled index resource, plus Provider objects
 * registered in code; both kinds are used through Identifiable. load reads a version, an entry
 * count and that many entries, then passes the same stream to ProviderLoader for the rest. version
 * and loadedVersion tell whether a newer data set than the loaded one is known.
 */
package app.request;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import core.config.Constants;
import util.CodecUtil;

public final class ProviderList extends Vector implements Rateable {

	private static ProviderList instance = new ProviderList();

	protected long version = 0;
	private long loadedVersion = 0;

	public static ProviderList getInstance() {
		return instance;
	}

	public final void load(ProgressListener listener) {
		if (listener != null)
			listener.setMessage("Загрузка провайдеров");

		boolean hasLoadedMTC = false;
		InputStream in = null;
		DataInputStream data = null;
		int counter = 0;

		try {
			in = this.getClass().getResourceAsStream("/index.dat");

			data = new DataInputStream(in);

			long datsetVersion = data.readLong();
			// A version not older than the current one is recorded and clears account storage. An
			// older version changes neither, but its entries are still appended.
			if (datsetVersion >= version) {
				version = datsetVersion;
				loadedVersion = datsetVersion;

				AccountState.getInstance().getStorage().clear();
			}

			int count = data.readInt();
			if (listener != null)
				listener.setTotal(count);
			// Each entry is three ints: parent id, provider id, offset. Entries are appended, so a
			// second load adds them again.
			for (int i = 0; i < count; i++) {
				ProviderEntry entry = new ProviderEntry();
				counter++;

				entry.parentId = data.readInt();
				entry.providerId = data.readInt();
				entry.offset = data.readInt();

				if (!hasLoadedMTC && entry.providerId == Constants.mtsProviderId)
					hasLoadedMTC = true;

				this.addElement(entry);

				if (listener != null)
					listener.setProgress(counter);
			}

			ProviderLoader.getInstance().load(listener, data);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			CodecUtil.close(in);
		}

		Constants.onProvidersLoaded();
	}

	/**
	 * Elements whose id is a key get that commission; the others keep theirs. The table must map
	 * Integer ids to Double values.
	 */
	public final void applyCommissions(Hashtable comissions) {

		for (int i = 0; i < size(); i++) {
			if (comissions.containsKey(new Integer(((Identifiable) elementAt(i)).getId())))
				((Identifiable) elementAt(i)).setCommission((Double) comissions.get(new Integer(((Identifiable) elementAt(i)).getId())));
		}
	}

	/**
	 * True only after a load has recorded a version and version has since been raised above it.
	 */
	public final boolean isUpdateAvailable() {
		if (this.version > loadedVersion && loadedVersion != 0)
			return true;
		else
			return false;
	}

	public final long getVersion() {
		return version;
	}

	public static void resetState() {
	}

	public static void releaseState() {
	}
}
