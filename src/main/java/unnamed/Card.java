/*
 * Holds one card's id, pan, panFull, expiry, balance and name as plain strings, each read and
 * written through its own getter and setter with no checks or conversion.
 */
package unnamed;

/**
 * A virtual card from the vvc-get-cards reply.
 */
public final class Card {

	/**
	 * Every field starts null and keeps whatever its setter was last given, null included.
	 */
	private String id, pan, panFull, expiry, balance, name;

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getPan() {
		return pan;
	}

	public final void setPan(String pan) {
		this.pan = pan;
	}

	public final String getPanFull() {
		return panFull;
	}

	public final void setPanFull(String panFull) {
		this.panFull = panFull;
	}

	public final String getExpiry() {
		return expiry;
	}

	public final void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public final String getBalance() {
		return balance;
	}

	public final void setBalance(String balance) {
		this.balance = balance;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
