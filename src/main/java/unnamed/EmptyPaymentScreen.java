/*
 * Payment screen whose layout step adds no items of its own.
 */
package unnamed;

public final class EmptyPaymentScreen
	extends BaseScreen
	implements RequestListener {

	protected final void buildLayout() {
	}

}
