package unnamed;

/**
 * Listener of the request worker: onDismiss before each request, onResult after it with the
 * request's data and null on success or the failure details.
 */
public interface ResultHandler {

    public void onDismiss();

    public void onResult(Object data, SendResult result);
}
