package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Update-check request built by AppMidlet.fetch: version holds the URL the worker sends it to;
 * the reply tells whether an update is available and where to get it.
 * Reply: one UTF string (DataOutput.writeUTF), the download URL of a newer version, or empty
 * when there is none.
 */
public final class UpdateInfo implements KeyHandler {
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

    /**
     * Called with the reply on the thread that runs the event bus, then hands the result to the
     * listener given to AppMidlet.fetch.
     */
    public final void readState(DataInput input) throws IOException {
        url = input.readUTF();
        updateAvailable = 0 < url.length();
        listener.onResponse(this);
    }
}
