package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ProviderRegistry {
	public static final Provider registry = new Provider();

	public static void addProvider(Provider provider) {
		ProviderList.getInstance().addElement(provider);
	}

	/**
	 * -1 means no provider. The list holds loaded Providers and ProviderIndexEntry placeholders that hold
	 * only the codes and the record's offset. A matched placeholder is read anew on every call.
	 */
	public final Provider findProvider(int code) {
		if (code == -1) {
			return null;
		}
		for (int i = 0; i < ProviderList.getInstance().size(); i++) {
			Object item = ProviderList.getInstance().elementAt(i);
			if (item instanceof Provider) {
				if (((Provider) item).code == code) {
					return (Provider) item;
				}
			} else if (item instanceof ProviderIndexEntry) {
				if (((ProviderIndexEntry) item).code == code) {
					ProviderList single = new ProviderList();
					single.addElement(item);
					Vector providers = this.readResources(single);
					if (providers.size() > 0) {
						return (Provider) providers.elementAt(0);
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A placeholder's offset is absolute in /prv.dat. The stream is opened once and only
	 * read forward, so placeholders must come in ascending offset order.
	 */
	private Vector readResources(final ProviderList items) {
		Runtime.getRuntime().gc();
		Vector resultItems = new Vector();
		CountingInputStream counter = null;
		DataInputStream dis = null;
		try {
			for (int i = 0; i < items.size(); i++) {
				Object item = items.elementAt(i);
				if (item instanceof Provider) {
					resultItems.addElement(item);
				} else if (item instanceof ProviderIndexEntry) {
					if (counter == null) {
						counter = new CountingInputStream(getClass().getResourceAsStream("/prv.dat"));
						dis = new DataInputStream(counter);
						// The leading int is counted by the stream, so the offsets include it.
						dis.readInt();
					}
					// skip to the stored provider record
					dis.skipBytes(((ProviderIndexEntry) item).offset - counter.getBytesReadCount());
					Provider p = new Provider();
					p.readFrom(dis);
					// Code, parent and payment methods come from the placeholder and replace what
					// readFrom set.
					p.code = ((ProviderIndexEntry) item).code;
					p.parentCode = ((ProviderIndexEntry) item).parentCode;
					p.methods = ((ProviderIndexEntry) item).methods;
					resultItems.addElement(p);
				}
			}
		} catch (java.lang.Throwable ex) {
			System.out.println("readResources fail");
			ex.printStackTrace();
		} finally {
			StreamUtil.close(counter);
		}
		return resultItems;
	}

	/**
	 * Collects the enabled direct children. Loaded ones come first, then placeholders read from
	 * /prv.dat.
	 */
	public final Vector findChildren(Provider provider) {
		int code = provider.code;
		Vector children = new Vector();
		ProviderList itemsToRead = new ProviderList();
		// collect child items
		for (int i = 0; i < ProviderList.getInstance().size(); i++) {
			Object item = ProviderList.getInstance().elementAt(i);
			if (item instanceof Provider) {
				if (((Provider) item).parentCode == code
						&& !((Provider) item).disabled) {
					children.addElement(item);
				}
			} else if (item instanceof ProviderIndexEntry) {
				if (((ProviderIndexEntry) item).parentCode == code) {
					itemsToRead.addElement(item);
				}
			}
		}
		Vector p = readResources(itemsToRead);
		for (int ip = 0; ip < p.size(); ip++) {
			if (!(((Provider) p.elementAt(ip)).disabled)) {
				children.addElement(p.elementAt(ip));
			}
		}
		StreamUtil.sort(children);
		Runtime.getRuntime().gc();
		return children;
	}

	public static Searchable createSearchScreen() {
		return new ProviderSearch();
	}
}
