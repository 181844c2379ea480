package unnamed;

import java.util.Hashtable;

public final class ItemStore implements Sizable {
	/** Значение, возвращаемое getParentCode(). */
	public int				index;
	/** Значение, возвращаемое getCode(). */
	public int				size;
	public int				limit;
	/** Типы провайдеров по их идентификатору. */
	protected final Hashtable items = new Hashtable();

	public final int getCode() {
		return size;
	}
	
	public final int getParentCode() {
		return index;
	}
	
	public final void addType(ProviderType providerType) {
        items.put(new Integer(providerType.getTypeId()), providerType);
	}

}
