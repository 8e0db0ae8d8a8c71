package unnamed;

import java.util.Vector;

/**
 * Keeps a list of TimerEntry objects, each pairing a TickListener with a tick
 * period, and calls the listeners from tickAll as their periods elapse.
 */
public final class TickScheduler {
    /** Vector of the set of currently scheduled TimerEntry objects to fire. */
    private static Vector entries = new Vector();

    /**
     * Searches the entries vector and returns the TimerEntry whose owner
     * matches by reference identity the given TickListener, or null
     * if no such entry exists.
     */
    private static synchronized TimerEntry find(TickListener tl) {
        for (int i=0,size=entries.size();i<size;i++) {
            TimerEntry entry = (TimerEntry) entries.elementAt(i);
            // Matching is by reference, so distinct but equal listeners get separate entries.
            if (tl == entry.owner) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns true if the given TickListener has
     * been scheduled for firing, regardless of whether it has
     * ever been activated at least once.
     */
    public synchronized static boolean isScheduled(TickListener tl) {
        return (null != find(tl)) ? true : false;
    }

    /**
     * Calls schedule with a period of 0, so the listener ticks on every pass.
     */
    public synchronized static void scheduleEveryFrame(TickListener tl) {
        schedule(tl,0);
    }

    /**
     * Schedules the TickListener tl to be fired by tickAll once for every
     * amt milliseconds, or on every pass if amt is 0. If tl has already
     * been scheduled, its period is set to amt and its timing state is cleared.
     * @see #isScheduled
     */
    public synchronized static void schedule(TickListener tl, long amt) {
        TimerEntry entry = find(tl);
        if (null == entry) {
            entry = new TimerEntry(tl, amt);
            // Each listener has at most one entry. Scheduling again reuses it.
            entries.addElement(entry);
        } else {
            // Zero timing fields mean "not started", so the next
            // pass restarts counting.
            entry.periodMillis = amt;
            entry.nextDueMillis = 0;
            entry.totalMillis = 0;
            entry.pausedMillis = 0;
        }
    }

    /**
     * Removes all references to timer entries, synchronized on the
     * class.
     */
    public synchronized static void clear() {
        entries.removeAllElements();
    }

    /**
     * Removes a scheduled entry if it is scheduled.
     */
    public synchronized static void remove(TickListener tl) {
        TimerEntry entry = find(tl);
        if (null != entry) {
            entries.removeElement(entry);
        }
    }

    /**
     * Iterates over the scheduled entries. An entry with a period of 0 is
     * fired once. Any other entry is fired once for every full period that
     * has elapsed since its last pass, carrying the remainder over to the
     * next pass; firing stops early if the entry is removed meanwhile.
     */
    public synchronized static void tickAll() {
        if (entries.isEmpty()) return;
        // The size is reread each iteration because onTick may add or remove entries.
        for (int i=0;i<entries.size();i++) {
            TimerEntry entry = (TimerEntry) entries.elementAt(i);
            if (0 == entry.periodMillis) {
                entry.owner.onTick();
            } else {
                long timeMillis = System.currentTimeMillis();
                // On the first timed pass both marks become now, so nothing fires until a full
                // period has passed.
                if (0 == entry.nextDueMillis) entry.nextDueMillis = timeMillis;
                if (0 == entry.totalMillis) entry.totalMillis = timeMillis;
                // Passes before nextDueMillis are skipped.
                if (entry.nextDueMillis <= timeMillis) {
                    long msElapsed = timeMillis - entry.totalMillis;
                    long msElapsedAndPaused = msElapsed + entry.pausedMillis;
                    // Example: period 50, 120 ms elapsed, 0 carried gives 2 firings and carries 20
                    // ms.
                    long amtToFire = msElapsedAndPaused / entry.periodMillis;
                    long amtPaused = msElapsed-(amtToFire*entry.periodMillis);
                    entry.pausedMillis += amtPaused;

                    for (int n=0;n<amtToFire;n++) {
                        entry.owner.onTick();
                        // Stops firing once the listener has removed itself during onTick.
                        if ( ! entries.contains(entry)) break;
                    }
                    /* The next firing lands on the period grid counted from the
                    start of this pass. */
                    long nowMillis = System.currentTimeMillis();
                    // Example: if the firings took 7 ms with a period of 50, the next check is due
                    // 43 ms from now.
                    entry.nextDueMillis = nowMillis + entry.periodMillis - ((nowMillis - timeMillis) % entry.periodMillis);
                    entry.totalMillis = nowMillis;
                }
            }
        }
    }

    /** Private no-arg constructor to prevent instances. */
    private TickScheduler(){}
}
