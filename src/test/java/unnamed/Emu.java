package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet once per test JVM on MicroEmulator's own headless device (memory
 * record stores, system class loader), so Image, RecordStore and Canvas work in tests.
 */
public final class Emu {

	private Emu() {
	}

	public static synchronized MIDlet start(String midletClass) {
		if (null == MIDletBridge.getCurrentMIDlet()) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", midletClass});
		}
		long end = System.currentTimeMillis() + 20000;
		while (null == MIDletBridge.getCurrentMIDlet() && System.currentTimeMillis() < end) {
			pause(20);
		}
		return MIDletBridge.getCurrentMIDlet();
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
