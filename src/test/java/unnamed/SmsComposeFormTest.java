package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.AppDriver.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Send to a friend (menu id 8) as MainCanvas opens it; the phone's SMS is the stand-in in stubs/. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsComposeFormTest {
	private static File record;
	private static TextInput number;
	private static TextItem status;
	private static Label send;

	@BeforeClass
	public static void openTheForm() throws Exception {
		record = File.createTempFile("sms", ".txt");
		System.setProperty("sms.file", record.getPath());
		Panels.start();
		AnimatedView panel = Panels.open(8);
		send = (Label) await(Label.class, text(110));
		number = (TextInput) Panels.find(panel, TextInput.class).elementAt(0);
		// title, status, hint
		status = (TextItem) Panels.find(panel, TextItem.class).elementAt(1);
	}

	private static void statusShows(int id) {
		MainCanvasTest.waitFor(() -> text(id).equals(status.text), 5000);
	}

	@Test
	public void a_anEmptyNumberShows113() {
		tap(send);
		statusShows(113);
	}

	@Test
	public void b_theTypedNumberGetsText99OnceWhileAPressDuringTheSendDoesNothing() throws Exception {
		for (int i = 0; i < 10 && !number.selected; i++) {
			Panels.key(15);
		}
		for (int i = 0; i < 7; i++) {
			Panels.key("5551234".charAt(i) - '0');
		}
		MainCanvasTest.waitFor(() -> "5551234".equals(number.getText()), 3000);
		// the phone's send waits while the test holds its lock
		synchronized (org.microemu.cldc.sms.Connection.class) {
			tap(send);
			statusShows(116);
			tap(send);
			Emu.pause(300);
		}
		statusShows(114);
		String body = AppMidlet.getInstance().getFormattedText(99,
				new String[] {AppMidlet.getInstance().getChannel(), "http://localhost:18080/download"});
		assertEquals("5551234\t" + body + "\n", new String(Files.readAllBytes(record.toPath()), "UTF-8"));
	}

	@Test
	public void c_aFailedSendShows115() throws Exception {
		// the message cannot be stored where the phone keeps sent messages
		System.setProperty("sms.file", record.getParent());
		tap(send);
		statusShows(115);
	}
}
