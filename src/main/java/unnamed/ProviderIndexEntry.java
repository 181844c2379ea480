package unnamed;

import java.util.Hashtable;

public final class ProviderIndexEntry implements ProviderNode {
	/** Значение, возвращаемое getParentCode(). */
	public int				parentCode;
	/** Значение, возвращаемое getCode(). */
	public int				code;
	public int				offset;
	/** Типы провайдеров по их идентификатору. */
	protected final Hashtable methods = new Hashtable();

	public final int getCode() {
		return code;
	}
	
	public final int getParentCode() {
		return parentCode;
	}
	
	public final void addMethod(PaymentMethod method) {
        methods.put(new Integer(method.getTypeId()), method);
	}

}
