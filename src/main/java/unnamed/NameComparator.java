package unnamed;

/**
 * Компаратор для платежей.
 * Сравнивает платежи по полю favoriteName.
 */
/* package */ final class NameComparator implements ObjectComparator {
	private NameComparator(byte unused) {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final int compare(Object first, Object second) {
		// Uses String.compareTo order; a null favoriteName throws NullPointerException.
		return ((Payment) first).favoriteName
			.compareTo(((Payment) second).favoriteName);
	}

	NameComparator() {
		this((byte) 0);
	}
}
