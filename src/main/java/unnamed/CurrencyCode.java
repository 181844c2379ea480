package unnamed;

/**
 * A currency: its letter name ("RUB") and ISO numeric code ("643").
 */
public final class CurrencyCode {

	public final String name;
	public final String code;

	public CurrencyCode(String name, String code) {
		this.name = name;
		this.code = code;
	}
}
