/*
 * Static helpers. openUrl passes a URL to the MIDlet's platformRequest and returns false for null
 * or when the request throws. sendMessage runs an SmsSender on a new thread and returns at once.
 */
package unnamed;

import javax.wireless.messaging.MessageConnection;

public final class Platform {
    private Platform() {
    }

    public static boolean openUrl(String url) {
        boolean ok = false;

        if (url != null) {
            try {
                AppMidlet.getInstance().platformRequest(url);
                ok = true;
            } catch (Exception ignored) {
            }
        }

        return ok;
    }

    public static void sendMessage(MessageConnection connection, String text, String unused, SendCallback callback) {
        SmsSender sender = new SmsSender(connection, null, text, callback);
        new Thread(sender).start();
    }

}
