package unnamed;

/**
 * Callbacks for actions, selections, cancels and index actions on form items.
 */
public interface ActionListener {

	boolean handleItemAction(FormItem item, String rsIdentifier, RequestSender2 sender, int dialogId);

	boolean handleItemSelected(FormItem item, String s, RequestSender2 sender);

	boolean handleItemCancel(FormItem item, String s, RequestSender2 sender);

	boolean handleIndexAction(FormItem item, String action, int itemIndex);

}
