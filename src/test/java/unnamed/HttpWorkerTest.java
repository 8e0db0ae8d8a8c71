/*
 * Puts each of two request workers, HttpWorker and HttpRequestWorker, through one request to a
 * local server and checks the reason code in the SendResult it reports. reason() registers a
 * handler, resumes the worker, queues a request whose reply reader throws the given exception,
 * waits up to five seconds for the result and pauses the worker again. The test expects 3 when
 * reading the reply throws and 2 while the server is stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInput;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Both versions' request workers against the stand-in server: the reason a failure reports. */
public class HttpWorkerTest {

	@BeforeClass
	public static void start() throws Exception {
		Emu.start("unnamed.TestMidlet");
		Server.start();
	}

	@AfterClass
	public static void end() {
		Server.stop();
	}

	/** Reads the server's line status into a body that fails as this one does; the report's reason. */
	private static int reason(Object requests, final IOException failure) throws Exception {
		// A one-slot array lets the anonymous handler hand the result back to the test thread; the
		// latch signals its arrival.
		final SendResult[] seen = new SendResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		RequestSender worker = (RequestSender) requests;
		worker.onAdded(new ResultHandler() {
			public void onDismiss() {
			}

			public void onResult(Object body, SendResult result) {
				seen[0] = result;
				done.countDown();
			}
		});
		((Lifecycle) requests).resume();
		worker.onValueChanged("http://localhost:18080/status", new KeyHandler() {
			public void readState(DataInput input) throws IOException {
				throw failure;
			}
		});
		// The await result is not checked, so if no result comes within five seconds, seen[0]
		// stays null.
		done.await(5, TimeUnit.SECONDS);
		((Lifecycle) requests).pause();
		return seen[0].reason;
	}

	@Test
	public void aFailingReadIsATechnicalErrorAndAServerDownAConnectionError() throws Exception {
		assertEquals(3, reason(new HttpWorker(), new IOException("bad reply")));
		assertEquals(3, reason(new HttpRequestWorker(null), new IOException("bad reply")));
		// The server is stopped only for these two calls and restarted in finally, so later tests
		// find it running even if an assertion fails.
		Server.stop();
		try {
			assertEquals(2, reason(new HttpWorker(), null));
			assertEquals(2, reason(new HttpRequestWorker(null), null));
		} finally {
			Server.start();
		}
	}
}
