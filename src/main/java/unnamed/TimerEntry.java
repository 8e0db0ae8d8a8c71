package unnamed;

/**
 * Timing record for one listener. Only owner and period are set here; the other fields start
 * at 0.
 */
final class TimerEntry {
    TickListener owner;
    long periodMillis;
    long nextDueMillis;
    long totalMillis;
    long pausedMillis;

    TimerEntry(TickListener owner, long periodMillis) {
        this.owner = owner;
        this.periodMillis = periodMillis;
    }
}
