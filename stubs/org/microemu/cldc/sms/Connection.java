/*
 * Stand-in for the phone's SMS service (the sms:// connection of JSR-120) when the app runs in
 * MicroEmulator. MicroEmulator opens "sms://..." by loading the class org.microemu.cldc.sms.Connection;
 * microemu-jsr-120 ships one that does nothing, and this one, built into the app's own classes, comes
 * first on the class path and takes its place. It sends nothing over the air: each message it is asked
 * to send is appended to the file named by the system property sms.file (default sms-sent.txt in the
 * working directory) as one line "number<TAB>text". A number that is not digits (with an optional
 * leading +) fails the send, as the network would refuse it.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** The URL the connection was opened with, e.g. "sms://+15551234": the default address. */
    private String url;

    public javax.microedition.io.Connection open(String name) throws IOException {
        url = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, url);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.address = address;
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("this connection only sends");
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress();
        String number = address == null ? "" : address.substring(address.indexOf("://") + 3);
        if (number.indexOf(':') >= 0) {
            number = number.substring(0, number.indexOf(':'));
        }
        int start = number.startsWith("+") ? 1 : 0;
        boolean valid = number.length() > start;
        for (int i = start; i < number.length(); i++) {
            valid = valid && Character.isDigit(number.charAt(i));
        }
        if (!valid) {
            throw new IOException("invalid number: " + address);
        }
        synchronized (Connection.class) {
            Writer out = new OutputStreamWriter(
                    new FileOutputStream(System.getProperty("sms.file", "sms-sent.txt"), true), "UTF-8");
            try {
                out.write(number + "\t" + ((TextMessage) message).getPayloadText() + "\n");
            } finally {
                out.close();
            }
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
