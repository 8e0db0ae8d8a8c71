/*
 * Starts TestMidlet once and checks AppMidlet's text tables and build info. Texts are looked up by
 * id in the loaded locale file, with arguments filled in. Invalid ids, or a failed load, give
 * marker strings. The fetch built from the upgrade URI carries the product, channel, version and
 * environment as query parameters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class AppMidletTest {
	private static AppMidlet app;

	@BeforeClass
	public static void startEmulator() {
		app = (AppMidlet) Emu.start("unnamed.TestMidlet");
	}

	/**
	 * loadTexts changes the one shared app instance, so English is reloaded after each test to
	 * keep the expected strings of the others valid.
	 */
	@After
	public void backToEnglish() {
		app.loadTexts("/locale_en.bin");
	}

	@Test
	public void textsComeFromTheLoadedLocaleWithTheirArguments() {
		assertEquals("Find station", app.getText(11));
		assertEquals("12 minutes, 4 stops, 2 lines", app.getFormattedText(42, new String[] {"12", "4", "2"}));
		app.loadTexts("/locale_es.bin");
		assertEquals("Espa\u00f1ol", app.getText(9));
		assertEquals("Tu estaci\u00f3n habitual es Centro", app.getFormattedText(66, new String[] {"Centro"}));
	}

	@Test
	public void markersNewlinesAndArgumentNewlines() {
		assertEquals("Network error.\n", app.getText(74));
		// A "%n" inside an argument becomes a newline, as "1%n2" turns into "1\n2" in "Version
		// 1\n2".
		assertEquals("Version 1\n2", app.getFormattedText(97, new String[] {"1%n2"}));
		// Both -1 and 117 give "!Invalid", so lookups outside the table do not throw.
		assertEquals("!Invalid", app.getText(-1));
		assertEquals("!Invalid", app.getText(117));
		assertEquals("Find station", app.getFormattedText(11, new String[] {"x"}));
		// After loading a file that does not exist, plain and formatted lookups both give
		// "!NoText" instead of the previous locale's texts.
		app.loadTexts("/no-such-file");
		assertEquals("!NoText", app.getText(1));
		assertEquals("!NoText", app.getFormattedText(66, new String[] {"Centro"}));
	}

	@Test
	public void buildInfoIsReadAndSentWithTheUpdateCheck() {
		assertEquals("1.0.0", app.getVersion());
		assertEquals("direct", app.getChannel());
		assertEquals("http://localhost:18080/upgrade", app.getUpgradeUri());
		final String[] sent = new String[1];
		// The sender records only the key passed to onValueChanged, which the assert below expects
		// to be the full upgrade URL with its query.
		app.fetch(new RequestSender() {
			public void onValueChanged(String key, Object value) {
				sent[0] = key;
			}

			public void onAdded(ResultHandler rh) {
			}

			public void onRemoved(ResultHandler rh) {
			}
		}, null, app.getUpgradeUri());
		assertEquals("http://localhost:18080/upgrade?pr=transitmap&br=direct&ver=1.0.0&er=local", sent[0]);
	}
}
