/*
 * Index record with a provider id, its parent's id, the byte offset of its full record in the
 * provider data resource, and a commission copied onto the loaded Provider.
 */
package app.request;

public final class ProviderEntry implements Identifiable {
	public int parentId;
	public int providerId;
	public int offset;

	protected Double commission;

	public final int getId() {
		return this.providerId;
	}

	public final int getParentId() {
		return this.parentId;
	}

	public final void setCommission(Double comission) {
		this.commission = comission;
	}
}
