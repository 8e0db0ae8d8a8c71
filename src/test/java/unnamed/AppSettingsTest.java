package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AppSettingsTest {

	@BeforeClass
	public static void startEmulator() {
		Emu.start("unnamed.TestMidlet");
	}

	@Test
	public void theHelpPromptCanBeTurnedOffAndOnAgain() {
		AppSettings.setHelpPrompt(false);
		assertFalse(AppSettings.isHelpPrompt());
		AppSettings.setHelpPrompt(true);
		assertTrue(AppSettings.isHelpPrompt());
	}
}
