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
	public final int compare(Object source, Object suspect) {
		// Uses String.compareTo order; a null favoriteName throws NullPointerException.
		return ((Payment) source).favoriteName
			.compareTo(((Payment) suspect).favoriteName);
	}

	NameComparator() {
		this((byte) 0);
	}
}
