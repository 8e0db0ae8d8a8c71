package unnamed;

/**
 * Update-check request built by AppMidlet.fetch: version holds the URL the worker sends it to;
 * the reply tells whether an update is available and where to get it.
 */
public final class UpdateInfo {
    public String version;
    private ResponseListener listener;
    private boolean updateAvailable;
    private String url;

    public UpdateInfo(String version, ResponseListener listener) {
        this.version = version;
        this.listener = listener;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
