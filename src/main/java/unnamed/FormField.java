/*
 * Holds one provider form field: its name, label, hint, length limit, current value and two
 * parallel key/value lists. save writes name, label, hint, maxLength, mode, then the pair count
 * and each key/value pair, and load reads the same order back. value, position, groupId, extra and
 * readOnly are not written, so a loaded field keeps whatever those held before. copy duplicates
 * the plain fields but shares the two lists with the original.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A single form field of a provider, serialised with save/load.
 */
public class FormField
	implements Entity {
	public String name;
	public String label;

	public String hint;

	public int maxLength = 0;

	/** Current value of this form field. */
	public String value;

	/**
	 * keys and values are parallel: save pairs keys.elementAt(i) with values.elementAt(i), so
	 * values needs at least as many entries as keys, and both must hold Strings.
	 */
	public Vector keys;
	public Vector values;

	public int mode = 0;

	public int position = 0;

	/** Top-level fields with the same non-zero group share one page. */
	public int groupId;

	public Object extra;

	/** Set on load when mode is non-zero, and by {@link #createLabel(String, String)}. */
	public boolean readOnly = false;

	/**
	 * Strings start as "" and the lists as fresh Vectors, so load can append to them straight
	 * away.
	 */
	public FormField() {
		name = "";
		label = "";
		hint = "";
		value = "";
		keys = new Vector();
		values = new Vector();
	}

	public String getValue() {
		return value;
	}

	public final boolean isAccount() {
		return "account".equals(name);
	}

	/**
	 * label and hint are kept as given; save writes a null one as "".
	 */
	public FormField(String name, String label, String hint, int maxLength, String value, int position, Object valueList, int mode, Object keyList) {
		this.name = name;
		this.label = label;
		this.hint = hint;
		this.maxLength = maxLength;
		this.value = value == null ? "" : value;
		this.position = position;
		this.extra = null;
		// Null lists become empty ones, which save and load need.
		values = valueList == null ? new Vector() : (Vector) valueList;
		keys = keyList == null ? new Vector() : (Vector) keyList;
		this.mode = mode;
	}

	/**
	 * The byte argument is never read; it only gives this constructor its own signature. maxLength
	 * is fixed at 255.
	 */
	public FormField(String name, String label, String hint, int position, byte unused) {
		this(name, label, hint, 255, null, position, null, 0, null);
	}

	public FormField(String name, String label, String hint, int maxLength) {
		this(name, label, hint, maxLength, null, 0, null, 0, null);
	}

	public FormField(String name) {
		// Gives maxLength 1 and null label and hint, which save writes as "".
		this(name, null, null, 1, null, 0, null, 0, null);
	}

	public static FormField createLabel(String name, String value) {
		// maxLength 0 and the given value; readOnly is set afterwards, as mode stays 0.
		FormField field = new FormField(name, null, null, 0, value, 0, null, 0, null);

		field.readOnly = true;

		return field;
	}

	public boolean isEditable() {
		return true;
	}

	public FormField copy() {
		FormField copy = new FormField();
		return copyTo(copy);
	}

	protected final FormField copyTo(FormField field) {
		field.name = name;
		field.label = label;
		field.hint = hint;
		field.maxLength = maxLength;
		field.value = value;
		field.position = position;
		field.groupId = groupId;
		field.extra = extra;
		field.readOnly = readOnly;
		// The Vectors are shared, not duplicated, so adding a key to the copy also changes the
		// original.
		field.values = values;
		field.keys = keys;
		field.mode = mode;

		return field;
	}

	public final void save(DataOutputStream stream) {
		try {
			stream.writeUTF(name);
			stream.writeUTF(label == null ? "" : label);
			stream.writeUTF(hint == null ? "" : hint);
			stream.writeInt(maxLength);
			stream.writeInt(mode);
			// The count comes from keys only; load reads exactly this many pairs back.
			stream.writeInt(keys.size());
			for (int i = 0; i < keys.size(); ++i) {
				stream.writeUTF((String) keys.elementAt(i));
				stream.writeUTF((String) values.elementAt(i));
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public final void load(DataInputStream stream) {
		try {
			name = stream.readUTF();
			label = stream.readUTF();
			hint = stream.readUTF();
			maxLength = stream.readInt();
			mode = stream.readInt();
			int valueSize = stream.readInt();
			for (int i = 0; i < valueSize; ++i) {
				// Pairs are appended without clearing, so loading into a field that already has
				// entries keeps the old ones in front.
				keys.addElement(stream.readUTF());
				values.addElement(stream.readUTF());
			}
			// readOnly is only ever set here, never cleared; mode 0 leaves the earlier value.
			if (mode != 0) {
				readOnly = true;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
