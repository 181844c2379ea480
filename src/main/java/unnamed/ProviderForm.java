package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * A provider's form: a list of FormField, looked up by field name. Forms that are not built in
 * code are read from the resource /forms/&lt;formType&gt;: an int count, then that many records in
 * the layout of FormField.load (UTF name, UTF label = input pattern, UTF hint = caption, int
 * maxLength, int mode, int n, n pairs of UTF key and UTF value).
 */
public class ProviderForm extends Vector {
	public int version;

	/** Returns the field with this name, or null. */
	public FormField findByKey(String key) {
		for (int i = 0; i < size(); i++) {
			FormField field = (FormField) elementAt(i);
			if (field.name.equals(key)) {
				return field;
			}
		}
		return null;
	}

	public FormField findAccount() {
		return findByKey("account");
	}

	public void setAccountNumber(String accountNumber) {
		findAccount().value = accountNumber;
	}

	/** Each field is copied, so a payment can fill its copy without touching the provider's form. */
	public ProviderForm copy() {
		ProviderForm copy = new ProviderForm();
		copy.version = version;
		for (int i = 0; i < size(); i++) {
			copy.addElement(((FormField) elementAt(i)).copy());
		}
		return copy;
	}

	/** Orders the fields by position; fields with equal positions keep their order. */
	public void sortByPosition() {
		StreamUtil.sort(this, new ObjectComparator() {
			public int compare(Object a, Object b) {
				return ((FormField) a).position - ((FormField) b).position;
			}
		});
	}

	public void init() {
		removeAllElements();
	}

	/**
	 * The form depends on the type alone, so code is not needed to find it. A missing or broken
	 * resource gives null, which callers treat as "no form".
	 */
	public static ProviderForm loadCardsFor(int formType, int code) {
		InputStream in = null;
		try {
			in = ProviderForm.class.getResourceAsStream("/forms/" + formType);
			DataInputStream dis = new DataInputStream(in);
			ProviderForm form = new ProviderForm();
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				FormField field = new FormField();
				field.load(dis);
				form.addElement(field);
			}
			return form;
		} catch (Exception e) {
			return null;
		} finally {
			StreamUtil.close(in);
		}
	}
}
