package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A bank requisite in a tree. An item with a non-zero type and children is a choice page: its
 * type 1 children are the options and its type 0 children inputs. Type 2 is the BIC input, and a
 * type 2 page also shows its label. In this tree label is the caption and pattern the input's
 * regex.
 *
 * <p>readFrom reads one record of a /banks/ requisite file, big-endian:
 * <pre>
 * UTF     name       request parameter; for an option, the value it gives its parent
 * UTF     label      caption or option text
 * UTF     pattern    regex of an input ("" for pages and options)
 * UTF     value      preset value; a choice page presets the name of its default option
 * int     maxLength
 * int     type       0 input, 1 option or choice page, 2 BIC input or captioned choice page
 * int     order      sort key among siblings
 * int     groupId    0 none; top-level inputs of one group share a page
 * boolean hidden     true: never asked (hidden or preset)
 * boolean locked     input: stored without validation; option: preselected
 * int     n, then n UTF allowed value prefixes
 * int     m, then m child records in this same layout
 * </pre>
 */
public final class BankRequisite extends FormField implements Rankable {
	public boolean hidden;
	public boolean locked;
	public int order;
	public int id;
	public int level;
	public int type;
	public BankForm owner;
	public String[] allowed;
	public String pattern;
	private BankForm children;
	private BankRequisite parent;

	public BankForm getChildren() {
		return children;
	}

	public BankRequisite getParent() {
		return parent;
	}

	public boolean isLocked() {
		return locked;
	}

	/** Chooses this option: the parent takes this item's name as its value. */
	public void apply() {
		parent.value = name;
	}

	public void readFrom(DataInputStream in) throws IOException {
		name = in.readUTF();
		label = in.readUTF();
		hint = label;
		pattern = in.readUTF();
		value = in.readUTF();
		maxLength = in.readInt();
		type = in.readInt();
		order = in.readInt();
		groupId = in.readInt();
		hidden = in.readBoolean();
		locked = in.readBoolean();
		allowed = new String[in.readInt()];
		for (int i = 0; i < allowed.length; i++) {
			allowed[i] = in.readUTF();
		}
		id = hashCode();
		int count = in.readInt();
		if (count > 0) {
			children = new BankForm();
			for (int i = 0; i < count; i++) {
				BankRequisite child = new BankRequisite();
				child.parent = this;
				child.owner = children;
				child.level = level + 1;
				child.readFrom(in);
				children.addElement(child);
			}
			StreamUtil.sort(children);
		}
	}

	/** Copies the children too and points them at the copy. */
	public FormField copy() {
		BankRequisite copy = new BankRequisite();
		copyTo(copy);
		copy.hidden = hidden;
		copy.locked = locked;
		copy.order = order;
		copy.id = id;
		copy.level = level;
		copy.type = type;
		copy.owner = owner;
		copy.allowed = allowed;
		copy.pattern = pattern;
		copy.parent = parent;
		if (children != null) {
			copy.children = (BankForm) children.copy();
			for (int i = 0; i < copy.children.size(); i++) {
				((BankRequisite) copy.children.elementAt(i)).parent = copy;
			}
		}
		return copy;
	}

	public int compareTo(Object other) {
		return order - ((BankRequisite) other).order;
	}
}
