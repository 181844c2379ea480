/*
 * Hashtable key for an ordered pair of currency codes. Equality needs both codes to match in
 * order, so USD to EUR and EUR to USD are separate keys.
 */
package unnamed;

final class CurrencyPair
{

	public CurrencyPair(String from, String to)
	{
		this.from = from;
		this.to = to;
	}

	public final int hashCode()
	{
		// Combining the two hashes with a bitwise AND keeps equal pairs hashing alike, as
		// Hashtable requires. Both codes must be non-null here.
		return from.hashCode() & to.hashCode();
	}

	public final String toString()
	{
		return (new StringBuffer()).append(from).append(" -> ").append(to).toString();
	}

	public final boolean equals(Object obj)
	{
		if(obj != null && (obj instanceof CurrencyPair))
		{
			if(from.equals(((CurrencyPair)obj).from) && to.equals(((CurrencyPair)obj).to))
				return true;
			return false;
		}
		return false;
	}

	private final String from;
	private final String to;
}
