package unnamed;

/**
 * Callbacks for actions, selections, cancels and index actions on form items.
 */
public interface ActionListener {

	boolean handleItemAction(FormItem item, String message, RequestSender2 sender, int code);

	boolean handleItemSelected(FormItem item, String message, RequestSender2 sender);

	boolean handleItemCancel(FormItem item, String message, RequestSender2 sender);

	boolean handleIndexAction(FormItem item, String message, int code);

}
