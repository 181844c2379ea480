package unnamed;

/**
 * Компаратор для платежей.
 * Сравнивает платежи по полю extraData.
 */
/* package */ final class NameComparator implements ObjectComparator {
	private NameComparator(byte unused) {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final int compare(Object source, Object suspect) {
		// Uses String.compareTo order; a null extraData throws NullPointerException.
		return ((Payment) source).extraData
			.compareTo(((Payment) suspect).extraData);
	}

	NameComparator() {
		this((byte) 0);
	}
}
