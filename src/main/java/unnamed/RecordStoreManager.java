/*
 * Saves and restores an owner's entities through the MIDP record store: save rewrites the whole
 * store from the owner's items, and load reads the records back in ascending record id order,
 * handing each new entity to the owner. Both methods are synchronized on this manager, so a save
 * and a load through the same manager never interleave.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps the entities of a RecordStoreOwner in the record store named by getStoreName: one record per
 * entity.
 */
public final class RecordStoreManager {

	private final RecordStoreOwner owner;

	public RecordStoreManager(RecordStoreOwner owner) {
		this.owner = owner;
	}

	/** Replaces the store's records with the owner's items. */
	public final synchronized void save() {
		RecordStore store = null;
		try {
			try {
				// Deleting first leaves the store holding only the current items; a store that
				// does not exist yet is not an error.
				RecordStore.deleteRecordStore(owner.getStoreName());
			} catch (RecordStoreNotFoundException e) {
			}
			store = RecordStore.openRecordStore(owner.getStoreName(), true);
			for (Enumeration items = owner.getItems(); items.hasMoreElements();) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				((Entity) items.nextElement()).save(out);
				out.flush();
				byte[] data = bytes.toByteArray();
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			// A failed save is only printed, and records already added stay in the store.
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	/** Loads each record, in id order, into an entity of the owner; a missing store loads nothing. */
	public final synchronized void load() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(owner.getStoreName(), false);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			int[] ids = new int[records.numRecords()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = records.nextRecordId();
			}
			records.destroy();
			// The enumeration gives ids in no set order, so an insertion sort puts them in
			// ascending order, which is the order they were added; for example, 3, 1, 2 becomes 1,
			// 2, 3.
			for (int i = 0; i < ids.length; i++) {
				for (int j = i; j > 0 && ids[j - 1] > ids[j]; j--) {
					int id = ids[j];
					ids[j] = ids[j - 1];
					ids[j - 1] = id;
				}
			}
			for (int i = 0; i < ids.length; i++) {
				Entity entity = owner.newEntity();
				entity.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(ids[i]))));
				owner.addEntity(entity);
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			// Any other failure, such as a record that cannot be read, is passed to the owner as
			// reset(true).
			owner.reset(true);
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
