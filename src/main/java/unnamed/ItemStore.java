package unnamed;

import java.util.Hashtable;

public final class ItemStore implements Sizable {
	/** Значение, возвращаемое getHeight(). */
	public int				parentCode;
	/** Значение, возвращаемое getWidth(). */
	public int				code;
	public int				offset;
	/** Типы провайдеров по их идентификатору. */
	protected final Hashtable methods = new Hashtable();

	public final int getWidth() {
		return code;
	}
	
	public final int getHeight() {
		return parentCode;
	}
	
	public final void setListener(ProviderType providerType) {
        methods.put(new Integer(providerType.getTypeId()), providerType);
	}

}
