package unnamed;

/**
 * Timing record for one listener. Only owner and start time are set here; the other fields start
 * at 0.
 */
final class TimerEntry {
    TickListener owner;
    long startMillis;
    long lastMillis;
    long totalMillis;
    long pausedMillis;

    TimerEntry(TickListener owner, long startMillis) {
        this.owner = owner;
        this.startMillis = startMillis;
    }
}
