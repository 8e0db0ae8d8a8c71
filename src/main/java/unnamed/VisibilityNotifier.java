package unnamed;

import java.util.Enumeration;
import java.util.Vector;

// tracks canvas visibility and stops or starts the lifecycle listeners

public class VisibilityNotifier extends GameInputCanvas {

	// ********************** Class Variables ********************** //

	// listeners
	private Vector listeners;
	private Object stateLock = new Object();
	// state: 1 hidden, 2 shown
	private int state;
	/**
	 * paused, not state, decides whether dispatchState calls the listeners, so each stop or start
	 * happens once per change.
	 */
	private boolean paused;

	// ********************** Constructor & Main Methods ********************** //

	// VisibilityNotifier()
	public VisibilityNotifier() {

		// make vector
		listeners = new Vector();
		// Starts hidden and paused, so dispatching before the first show calls no listener.
		state = 1;
		paused = true;
		// register with the MIDlet
		AppMidlet.getInstance().addListener(this);
	}

	// addListener()
	public final void addListener(Lifecycle listener) {

		listeners.addElement(listener);
	}

	// removeListener()
	public final void removeListener(Lifecycle listener) {

		listeners.removeElement(listener);
	}

	// hideNotify()
	protected void hideNotify() {

		// Only records the state; listeners react at the next dispatchState.
		synchronized (stateLock) {

			state = 1;
		}
	}

	// showNotify()
	protected void showNotify() {

		synchronized (stateLock) {

			state = 2;
		}
	}

	// activate()
	public final void activate() {

		showNotify();
		dispatchState();
	}

	// deactivate()
	public final void deactivate() {

		// Unlike activate, this does not dispatch; listeners keep running until dispatchState is
		// called.
		hideNotify();
	}

	// markVisible()
	public final void markVisible() {

		showNotify();
	}


	// markHidden()
	public final void markHidden() {

		hideNotify();
	}

	// dispatchState()
	public final void dispatchState() {

		synchronized(stateLock) {

			// Listeners are called while stateLock is held.
			switch (state) {

					// hidden: pause the listeners once (their pause)
				case 1:

					if (!paused) {

						VisibilityNotifier notifier = this;

						notifier.clearPressedFlags();

						notifier.paused = true;

						Enumeration e = notifier.listeners.elements();

						while (e.hasMoreElements()) {

							Lifecycle lifecycle = (Lifecycle)e.nextElement();

							lifecycle.pause();
						}
					}
					break;

					// shown: start the listeners once (their resume starts them)
				case 2:

					if (paused) {

						VisibilityNotifier notifier = this;

						notifier.clearPressedFlags();

						notifier.paused = false;

						Enumeration e2 = notifier.listeners.elements();

						while (e2.hasMoreElements()) {

							Lifecycle lifecycle = (Lifecycle)e2.nextElement();

							lifecycle.resume();
						}
					}
					break;

				default:
					break;
			}
		}
	}
}
