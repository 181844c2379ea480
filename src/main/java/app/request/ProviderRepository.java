/*
 * Finds providers by id and by parent. Index records in ProviderList become full Provider objects
 * by skipping to their offsets in the provider data resource. Provider objects already in the list
 * are returned as they are, but records are parsed anew on each lookup, so repeated lookups of one
 * record give distinct objects. Child lists drop hidden providers and are sorted.
 */
package app.request;

import java.io.DataInputStream;
import java.util.Vector;

import faq.Searchable;
import util.CodecUtil;
import util.CountingStream;

public final class ProviderRepository {

	/**
	 * Empty sentinel with code 0. Provider.getDisplayName compares against it by identity.
	 */
	public final static Provider NO_PROVIDER = new Provider();

	public static void register(Provider provider) {
		ProviderList.getInstance().addElement(provider);
	}

	/**
	 * Linear search that stops at the first element with the id. An id of -1, or an absent id,
	 * returns null. A matching index record is loaded alone through a one-element list.
	 */
	public final Provider findById(int id) {
		if (id == -1)
			return null;

		Provider result = null;

		for (int i = 0; i < ProviderList.getInstance().size(); i++) {
			Identifiable match = (Identifiable) ProviderList.getInstance().elementAt(i);

			if (match.getId() == id) {

				if (match instanceof Provider) {
					result = (Provider) match;
					break;
				} else if (match instanceof ProviderEntry) {

					// A fresh ProviderList is used only as a container here, not the shared
					// instance.
					ProviderList entries = new ProviderList();
					entries.addElement(match);

					Vector items = loadFromResources(entries);
					if (items.size() > 0)
						result = (Provider) items.elementAt(0);
					break;
				}
			}
		}

		return result;
	}

	/**
	 * The resource is opened on the first index record and its header int is read. Each record is
	 * reached by skipping forward from the current position, so records must come in increasing
	 * offset order within one call. Any failure stops the loop and returns the providers built so
	 * far.
	 */
	private Vector loadFromResources(ProviderList entries) {
		Runtime.getRuntime().gc();

		Vector items = new Vector();

		CountingStream in = null;
		DataInputStream data = null;
		Provider provider = null;

		try {
			for (int i = 0; i < entries.size(); i++) {
				Object item = entries.elementAt(i);

				if (item instanceof Provider) {
					items.addElement(item);
				} else if (item instanceof ProviderEntry) {

					if (in == null) {
						in = new CountingStream(this.getClass().getResourceAsStream("/prv.dat"));
						data = new DataInputStream(in);
						data.readInt();
					}

					ProviderEntry entry = (ProviderEntry) item;

					data.skipBytes(entry.offset - in.getPosition());

					provider = new Provider();

					provider.readFrom(data);
					// These three come from the index record because readFrom does not read them.
					provider.code = entry.providerId;
					provider.parentId = entry.parentId;
					provider.commission = entry.commission;

					System.out.println("Setting mobile comission: " + provider.commission);

					items.addElement(provider);
				}
			}
		} catch (Throwable e) {
			System.out.println("readResources fail");
			e.printStackTrace();
		} finally {
			CodecUtil.close(in);
		}

		return items;
	}

	/**
	 * Collects direct children. Listed Provider objects match on parentId and are skipped when
	 * hidden. Matching index records are loaded in one pass and then filtered the same way.
	 */
	public final Vector findChildren(Provider parent) {
		int parentId = parent.code;
		Vector result = new Vector();
		ProviderList entries = new ProviderList();
		for (int i = 0; i < ProviderList.getInstance().size(); i++) {
			Object item = ProviderList.getInstance().elementAt(i);

			if (item instanceof Provider) {
				if (((Provider) item).parentId == parentId && !(((Provider) item).hidden))
					result.addElement(item);
			} else if (item instanceof ProviderEntry) {
				if (((ProviderEntry) item).parentId == parentId)
					entries.addElement(item);
			}
		}

		Vector items = new Vector();

		items = loadFromResources(entries);

		for (int i = 0; i < items.size(); i++) {
			if (!((Provider) items.elementAt(i)).hidden)
				result.addElement(items.elementAt(i));
		}

		CodecUtil.sort(result);
		Runtime.getRuntime().gc();

		return result;
	}

	public static Searchable newSearch() {
		return new ProviderSearch((byte) 0);
	}
}
