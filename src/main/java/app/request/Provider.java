/*
 * Holds one provider's data, either read from a data stream or built in code, and derives its
 * parent, display name, icon and the payment selections offered for it. The parent and the shared
 * display names are resolved lazily through ProviderRepository searches. Images are kept in a
 * static cache. Selections are rebuilt from the account's balances plus at most one commission
 * item whenever the list is empty. Setting a new amount clears both the list and the chosen
 * selection, so both are rebuilt against it.
 */
package app.request;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.request.payment.Amount;
import app.request.payment.Balance;
import app.request.payment.CommissionItem;
import app.request.payment.FixedCommissionItem;
import app.request.payment.PercentCommissionItem;
import app.request.payment.ProviderItem;
import app.request.payment.Selection;
import util.Rankable;

public class Provider implements Identifiable, Rankable {
	public int code = 0;

	public String name = "";

	public int parentId = 0;
	public int sortOrder = 0;
	public boolean flag = false;

	private Provider parent = null;

	public Balance status = null;

	public boolean fixed = false;

	protected ProviderHandler handler = null;

	public boolean hidden = false;

	private Amount amount;

	/**
	 * On first access this creates a default amount through setAmountValue: currency code 643,
	 * zero value and zero limits. That call also resets the items.
	 */
	public final Amount getAmount() {
		if (amount == null)
			setAmountValue(643, 0.0, 0L, 0L);

		return amount;
	}

	/**
	 * Clearing the items and the selection first makes updateItems rebuild them for the new
	 * amount, so a selection picked under the old amount is not kept.
	 */
	public final void setAmount(Amount amount) {
		items.removeAllElements();
		this.selected = null;

		this.amount = amount;

		updateItems();
	}

	public final void setAmountValue(int currency, double value, long max, long min) {
		items.removeAllElements();
		this.selected = null;

		this.amount = new Amount(currency, value, max, min);

		updateItems();
	}

	public Provider(int code) {
		this.code = code;
	}

	public Provider() {
		this(0);
	}

	/**
	 * The parent is found once by a repository search and then cached, and parentId is rewritten
	 * to its code, or to 0 when none is found. While the cached parent stays null, each later call
	 * searches again, then for id 0.
	 */
	public final Provider getParent() {
		if (this.parent == null) {
			Provider parent = (new ProviderRepository()).findById(this.parentId);
			this.parent = parent;
			this.parentId = (parent == null) ? 0 : parent.code;
		}
		return this.parent;
	}

	/**
	 * Trace: A's parent is B, and B has no parent. Then parent=B, B.getParent() is null, so B is
	 * chosen and B.name is returned. A provider with no parent chooses itself and, unless its code
	 * is 1, 2 or 3, gets the default name.
	 */
	public final String getDisplayName() {
		Provider provider = null;

		// Codes 1, 2 and 3 skip the ancestor walk and take provider 901 directly.
		if (this.code == 1 || this.code == 2 || this.code == 3) {
			provider = (new ProviderRepository()).findById(901);
		} else {
			Provider current = this;

			// topmost ancestor, or this provider when it has no parent
			while (true) {
				// Each pass climbs two levels. If the grandparent is missing or the no-provider
				// sentinel, the parent is taken as the topmost.
				Provider parent = current.getParent();
				if (parent == null || parent == ProviderRepository.NO_PROVIDER) {
					provider = current;
					break;
				}

				current = parent.getParent();
				if (current == null || current == ProviderRepository.NO_PROVIDER) {
					provider = parent;
					break;
				}
			}
		}

		// A null result falls back to the default name, for example when provider 901 is absent.
		if (provider == null)
			return getDefaultName();
		else if (provider == this)
			if (provider.code == 1
					|| provider.code == 2
					|| provider.code == 3) {
				if (rootName == null)
					rootName = (new ProviderRepository()).findById(901).name;
				return rootName;
			} else
				return getDefaultName();
		else
			return provider.name;
	}

	/**
	 * Names of providers 901 and 910, looked up once and then shared by every Provider instance.
	 */
	private static String rootName = null;
	private static String defaultName = null;

	public static String getDefaultName() {
		if (defaultName == null)
			defaultName = (new ProviderRepository()).findById(910).name;

		return defaultName;
	}

	/**
	 * The status code is the current selection's type, so it triggers the same lazy item build as
	 * getSelected.
	 */
	public final int getStatusCode() {
		return getSelected().getType();
	}

	/**
	 * When non-null, this adds one commission selection to the items. setCommission does not
	 * rebuild a list that already exists.
	 */
	protected Double commission;

	public final void setCommission(Double commission) {
		this.commission = commission;
	}

	private Vector items = new Vector();
	private Selection selected = null;

	public final void setSelected(Selection item) {
		this.selected = item;
	}

	/**
	 * A null selection triggers updateItems. If there are no balances and no commission item, the
	 * selection stays null.
	 */
	public final Selection getSelected() {
		if (this.selected == null)
			updateItems();
		return this.selected;
	}

	public final Vector getItems() {
		updateItems();
		return this.items;
	}

	/**
	 * The list is built only when empty, so changes to balances or commission take effect only
	 * after setAmount or setAmountValue clears it. It holds one ProviderItem per balance type, in
	 * account order, then a commission item whose kind follows the first enabled commission mode.
	 */
	private void updateItems() {
		if (items.size() == 0) {
			Provider provider = this;

			Vector items = new Vector();

			Vector balances = AccountState.getInstance().balances;

			for (int i = 0; i < balances.size(); i++) {
				int type = ((Balance) balances.elementAt(i)).type;

				items.addElement(new ProviderItem(provider, type));
			}

			if (provider.commission != null) {
				if (AccountState.getInstance().usesCommission())
					items.addElement(new CommissionItem(provider, provider.commission));
				else if (AccountState.getInstance().usesFixedCommission())
					items.addElement(new FixedCommissionItem(provider, provider.commission));
				else if (AccountState.getInstance().usesPercentCommission())
					items.addElement(new PercentCommissionItem(provider, provider.commission));
			}

			this.items = items;
		}

		// Walking all items: the first item is taken. A later item replaces a current item whose
		// type is not 7. A current type-7 item is replaced only by another type-7 item, and only
		// when its currency differs from the amount's. Types [3, 7] end on the type-7 item; [7, 3]
		// keeps the first.
		if (selected == null) {
			for (int i = 0; i < items.size(); i++) {
				if (this.selected == null)
					this.selected = (Selection) items.elementAt(i);
				else if (this.selected.getType() != 7)
					this.selected = (Selection) items.elementAt(i);
				else if (this.selected.getCurrency() != getAmount().getCurrency() && ((Selection) items.elementAt(i)).getType() == 7)
					this.selected = (Selection) items.elementAt(i);
			}
		}
	}

	/**
	 * Reloads only a handler that already exists; unlike getHandler, it never creates one.
	 */
	public final void refresh() {
		if (this.handler != null)
			this.handler.reload();
	}

	/**
	 * Fixed providers never get a handler. Others create one on first call from serverId and code,
	 * then reuse it.
	 */
	public ProviderHandler getHandler() {
		if (this.fixed)
			return null;

		if (this.handler == null)
			this.handler = ProviderHandler.create(this.serverId, this.code);
		return this.handler;
	}

	/**
	 * Pending means a status balance exists and is not empty. Fixed providers read from a stream
	 * never get a status.
	 */
	public final boolean hasPending() {
		if (this.status == null || this.status.isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * The field order must match the stream: name, server id, sort order, fixed flag. Only
	 * non-fixed providers then carry an amount, a status balance, and the hidden and flag
	 * booleans. code and parentId are not in the stream, so the caller sets them.
	 */
	public final void readFrom(DataInputStream input)
			throws IOException {
		this.name = input.readUTF();

		this.serverId = input.readInt();
		this.sortOrder = input.readInt();

		fixed = input.readBoolean();
		if (!fixed) {
			amount = new Amount(input);

			status = new Balance(input);
			hidden = input.readBoolean();
			flag = input.readBoolean();
		}
	}

	public String toString() {
		return this.name;
	}

	/**
	 * Orders by sortOrder alone, ascending. Equal orders compare as 0 whatever the code or name.
	 */
	public final int compareTo(Object o) {
		Provider provider = (Provider) o;

		if (this.sortOrder > provider.sortOrder)
			return 1;
		else if (this.sortOrder < provider.sortOrder)
			return -1;

		return 0;
	}

	/**
	 * Keys are Provider instances. Provider does not override equals or hashCode, so separately
	 * loaded copies of one provider get separate entries.
	 */
	private static Hashtable imageCache = new Hashtable();

	public final Image getImage() {
		Image image = (Image) imageCache.get(this);

		if (image != null)
			return image;

		try {
			// Specific codes get bundled images. Any other code is chosen by its parent: parent
			// code 900 gets a bundled image, otherwise a shared icon picked by the fixed flag.
			// With no parent the image stays null.
			switch (code) {
				default:
					Provider parent = getParent();
					if (parent != null) {
						if (parent.code == 900)
							image = Image.createImage("/providers/megafon.png");
						else
							image = this.fixed ? Icons.fixedProvider : Icons.defaultProvider;
					}
					break;
				case 42:
					image = Image.createImage("/providers/tele2.png");
					break;
				case 2:
					image = Image.createImage("/providers/beeline.png");
					break;
				case 3:
					image = Image.createImage("/providers/megafon.png");
					break;
				case 1:
					image = Image.createImage("/providers/mts.png");
					break;
			}

			// Only non-null images are cached, so a null result is looked up again on the next
			// call. A failed image load leaves null.
			if (image != null)
				imageCache.put(this, image);
		} catch (Exception e) {
		}

		return image;
	}

	/**
	 * Server id read from the stream and passed to ProviderHandler.create. It is separate from
	 * code, which getId returns.
	 */
	private int serverId;

	public final int getId() {
		return this.code;
	}

	public final int getParentId() {
		return this.parentId;
	}
}
