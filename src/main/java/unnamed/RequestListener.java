package unnamed;

/**
 * Callbacks for a server request: its response, a failed connection, an error while building or
 * reading it, and an error code from the server.
 */
public interface RequestListener {

	boolean onResponse(FormItem item, String message, ServerRequest sender, int code);

	boolean onConnectionError(FormItem item, String message, ServerRequest sender);

	boolean onRequestError(FormItem item, String message, ServerRequest sender);

	boolean onServerError(FormItem item, String message, int code);

}
