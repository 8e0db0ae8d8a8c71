package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Test-only MIDlet that does nothing: started with Emu.start so record stores work in tests until
 * TestMidlet is on main.
 */
public final class CoreTestMidlet extends MIDlet {
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
