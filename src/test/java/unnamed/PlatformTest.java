/*
 * Sends texts through Platform.sendMessage on an emulated SMS connection, whose sends are recorded
 * in a temporary file named by the sms.file property. send() opens an sms connection to the number
 * and passes the text with no separate destination. It supplies a callback that records onSending
 * and onResult, then waits up to five seconds for the result. A valid number must report sending
 * then sent and leave a line of number, tab and text in the file; the number 0770 090 must report
 * sending then failed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/** Send to a friend: the text goes to the number through Platform.sendMessage and the phone's SMS. */
public class PlatformTest {

	private static File record;

	@BeforeClass
	public static void useTempRecord() throws Exception {
		// The file is created once for the class, and its path is set before any connection is
		// opened.
		record = File.createTempFile("sms", ".txt");
		System.setProperty("sms.file", record.getPath());
	}

	/** Sends as SmsComposeForm does (text second, no separate destination); returns the callbacks seen. */
	private static String send(String number, String text) throws Exception {
		// StringBuffer is synchronized, so callbacks made on another thread can append safely
		// while the test thread reads the result.
		final StringBuffer seen = new StringBuffer();
		final CountDownLatch done = new CountDownLatch(1);
		MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
		Platform.sendMessage(connection, text, null, new SendCallback() {
			public void onSending() {
				seen.append("sending ");
			}

			public void onResult(boolean success) {
				seen.append(success ? "sent" : "failed");
				done.countDown();
			}
		});
		// A timeout is not reported as such; the returned string then lacks the result word and
		// the caller's assertion fails.
		done.await(5, TimeUnit.SECONDS);
		return seen.toString();
	}

	@Test
	public void theTextGoesToTheNumberAfterOnSending() throws Exception {
		assertEquals("sending sent", send("+447700900123", "Tube on your phone: http://localhost:18080/download"));
		// The record is the number, a tab and the text, ending in a newline.
		assertEquals("+447700900123\tTube on your phone: http://localhost:18080/download\n",
				new String(Files.readAllBytes(record.toPath()), "UTF-8"));
	}

	@Test
	public void aRefusedNumberReportsAFailedSend() throws Exception {
		assertEquals("sending failed", send("0770 090", "x"));
	}
}
