package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** A link's launch: a scheme it has no prompt for, and an SMS confirmed with Yes that the phone refuses. */
public class LaunchConfirmHandlerTest {
	private static TestCanvas canvas;

	@BeforeClass
	public static void device() {
		canvas = TestCanvas.start();
	}

	@After
	public void clearRoot() {
		canvas.call(() -> UiComponent.getRoot().removeAllChildren());
	}

	private static Vector dialogs() {
		return Panels.find(UiComponent.getRoot(), ConfirmDialog.class);
	}

	/** Waits until the one open dialog shows its buttons; the dialog. */
	private static ConfirmDialog opened() {
		Vector buttons = new Vector();
		TestCanvas.waitFor(() -> {
			buttons.removeAllElements();
			if (1 == dialogs().size()) {
				((UiComponent) dialogs().elementAt(0)).collectInteractive(buttons);
			}
			return buttons.size() > 0;
		});
		canvas.waitFrames(1);
		return (ConfirmDialog) dialogs().elementAt(0);
	}

	/** Accepts the link on the loop thread. */
	private static boolean accept(LaunchConfirmHandler handler, String link) {
		boolean[] accepted = new boolean[1];
		canvas.call(() -> accepted[0] = handler.accept(link));
		canvas.waitFrames(5);
		return accepted[0];
	}

	@Test
	public void aLinkOfAnotherSchemeIsNotTakenAndAsksNothing() {
		assertFalse(accept(new LaunchConfirmHandler(), "mailto:friend@example.com"));
		assertTrue(dialogs().isEmpty());
	}

	@Test
	public void aRefusedSmsTellsTheUser() {
		assertTrue(accept(new LaunchConfirmHandler(), "sms://0770 090|hi"));
		ConfirmDialog prompt = opened();
		canvas.key(14);
		TestCanvas.waitFor(() -> !UiComponent.getRoot().containsDescendant(prompt));
		assertEquals("There was a problem sending your message.", opened().getTitle());
	}
}
