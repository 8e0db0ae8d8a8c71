package unnamed;

/** Callback interface for an asynchronous send operation. */
public interface SendCallback {

    /** Called just before the send begins. */
    void onSending();

    /** Called when the send attempt completes. */
    void onResult(boolean success);

}
