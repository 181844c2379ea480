package unnamed;

/**
 * Компаратор для платежей.
 * Сравнивает платежи по полю facesMapping.
 */
/* package */ final class NameComparator implements ObjectComparator {
	private NameComparator(byte unused) {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final int compare(Object source, Object suspect) {
		// Uses String.compareTo order; a null facesMapping throws NullPointerException.
		return ((Payment) source).facesMapping
			.compareTo(((Payment) suspect).facesMapping);
	}

	NameComparator() {
		this((byte) 0);
	}
}
