package unnamed;

/**
 * An instance passed to AppMidlet.fetch is handed on to the UpdateInfo built there.
 */
public interface ResponseListener {
    /**
     * Callback for a request made through AppMidlet.fetch.
     */
    public void onResponse(UpdateInfo info);
}
