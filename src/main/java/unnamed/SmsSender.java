/*
 * Sends one text message on the given connection and reports progress to an optional callback:
 * onSending just before the send, then onResult with true once the send returns.
 */
package unnamed;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Runnable that sends a text message over a MessageConnection. */
final class SmsSender implements Runnable {

    private final MessageConnection connection;
    private final String destination;
    private final String text;
    private final SendCallback callback;

    SmsSender(MessageConnection connection, String destination, String text,
            SendCallback callback) {
        this.connection = connection;
        this.destination = destination;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            TextMessage msg = (TextMessage) connection
                    .newMessage(MessageConnection.TEXT_MESSAGE);
            if (destination != null) {
                msg.setAddress(destination);
            }
            msg.setPayloadText(text);
            // onSending fires only after the message is fully built.
            if (callback != null) {
                callback.onSending();
            }
            connection.send(msg);
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception ex) {
            // Any failure while building or sending the message is reported as onResult(false)
            // instead of being thrown from run.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
}
