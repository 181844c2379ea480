package unnamed;

/**
 * Callbacks for a server request: its response, a failed connection, an error while building or
 * reading it, and an error code from the server.
 */
public interface RequestListener {

	boolean onResponse(RequestData item, String message, ServerRequest sender, int code);

	boolean onConnectionError(RequestData item, String message, ServerRequest sender);

	boolean onRequestError(RequestData item, String message, ServerRequest sender);

	boolean onServerError(RequestData item, String message, int code);

}
