/*
 * Holds a Tickable with its start time; duration, lastUpdate and lastDelta start at zero.
 */
package unnamed;

final class TickableEntry
{
    long startTime;
    long duration;
    long lastUpdate;
    long lastDelta;
    Tickable target;
    
    TickableEntry(Tickable t, long time)
    {
        this.target = t;
        this.startTime = time;
    }
}
