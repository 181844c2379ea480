package unnamed;

import java.util.Hashtable;

public final class ItemStore implements Sizable {
	/** Значение, возвращаемое getHeight(). */
	public int				index;
	/** Значение, возвращаемое getWidth(). */
	public int				size;
	public int				limit;
	/** Типы провайдеров по их идентификатору. */
	protected final Hashtable methods = new Hashtable();

	public final int getWidth() {
		return size;
	}
	
	public final int getHeight() {
		return index;
	}
	
	public final void setListener(ProviderType providerType) {
        methods.put(new Integer(providerType.getTypeId()), providerType);
	}

}
