package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Payment method type of a provider together with its commission settings.
 * Types are ordered by a priority derived from the type id.
 */
public final class PaymentMethod
	implements Rankable {

	// ---------------------------------------------------------------
	//  Identity
	// ---------------------------------------------------------------

	/** Type identifier. */
	private int typeId;

	/** Sort priority used by {@link #compareTo(Object)}. */
	private int priority;

	/** Display name derived from typeId. */
	private String cachedName;

	public int providerCode;

	// ---------------------------------------------------------------
	//  Commission / rate data
	// ---------------------------------------------------------------

	/** Fixed part of the commission. */
	protected int fixedCommission = 0;

	private String currency = null;

	/** Commission rate in percent, as a decimal string. */
	protected String commissionRate = "0";

	/** Maximum commission, in kopecks. */
	protected int maxCommission;

	/** Minimum commission, in kopecks. */
	protected int minCommission;

	private long maxAmount = 1500000;

	private int limit = 0;

	// ---------------------------------------------------------------
	//  Constructor
	// ---------------------------------------------------------------

	public PaymentMethod(int typeId) {
		this(null, typeId);
	}

	/** Constructs a type, taking commission fields from the optional provider. */
	public PaymentMethod(Provider provider, int typeId) {
		this.typeId = typeId;
		// Unlisted ids keep priority 0 and sort first. The others sort 7, 1004, 1800, 1801, then
		// 1771.
		switch (typeId) {
			case 7: {
				priority = 10;
				break;
			}
			case 1004: {
				priority = 20;
				break;
			}
			case 1771: {
				priority = 50;
				break;
			}
			case 1800: {
				priority = 30;
				break;
			}
			case 1801: {
				priority = 40;
				break;
			}
		}

		// Without a provider the defaults stay in place: rate "0", no currency, a 1500000 maximum
		// amount, and zero bounds.
		if (provider != null) {
			commissionRate = provider.commissionRate;
			// These are the same provider fields that Payment.calculateTotal uses for the fixed
			// part, maximum and minimum.
			fixedCommission = provider.fixedCommission;
			currency = provider.currency;
			maxAmount = provider.maxAmount;
			maxCommission = provider.maxCommission;
			limit = provider.limit;
			minCommission = provider.minCommission;
		}
	}

	// ---------------------------------------------------------------
	//  Display name
	// ---------------------------------------------------------------

	public final int getTypeId() {
		return typeId;
	}

	/** Returns the display name for this type. */
	public final String getName() {
		// Ids not listed here, 1771 included, return null because nothing else sets cachedName.
		if (typeId == 7) {
			cachedName = "Visa QIWI Wallet";
		} else if (typeId == 1004) {
			cachedName = "Cчет Билайн";
		} else if (typeId == 1800) {
			cachedName = "Cчет МТС";
		} else if (typeId == 1801) {
			cachedName = "Счет МегаФон";
		}
		return cachedName;
	}

	// ---------------------------------------------------------------
	//  Serialisation
	// ---------------------------------------------------------------

	/** Loads type data from a stream; amounts are read in roubles and stored in kopecks. */
	public final void load(DataInputStream stream) {
		try {
			// Read order: id, rate, limit, minimum, maximum. The maximum amount is not in the stream.
			providerCode = stream.readInt();
			commissionRate = stream.readUTF();
			// Roubles to kopecks: 15 becomes 1500.
			limit = stream.readInt() * 100;
			maxAmount = 1500000;
			minCommission = stream.readInt() * 100;
			maxCommission = stream.readInt() * 100;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	// ---------------------------------------------------------------
	//  Getters
	// ---------------------------------------------------------------

	public final int getFixedCommission() {
		return fixedCommission;
	}

	public final String getCurrency() {
		return currency;
	}

	public final String getCommissionRate() {
		return commissionRate;
	}

	public final int getMaxCommission() {
		return maxCommission;
	}

	public final int getMinCommission() {
		return minCommission;
	}

	public final long getMaxAmount() {
		return maxAmount;
	}

	public final int getLimit() {
		return limit;
	}

	// ---------------------------------------------------------------
	//  Comparator
	// ---------------------------------------------------------------

	/** Compares types by priority. */
	public final int compareTo(Object other) {
		// Throws ClassCastException for anything that is not a PaymentMethod.
		PaymentMethod otherType = (PaymentMethod) other;
		if (priority > otherType.priority) {
			return 1;
		}
		if (priority < otherType.priority) {
			return -1;
		}
		return 0;
	}

}
