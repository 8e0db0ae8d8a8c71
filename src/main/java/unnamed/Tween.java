/*
 * Animates a set of integers from start values to end values over a fixed time and pushes every
 * intermediate set to a ChangeListener. start computes per-value deltas, records the clock,
 * reports the initial values and registers with TickScheduler. Each onTick then recomputes every
 * value from the elapsed time using quadratic ease-in-out in 10-bit fixed point. Once the duration
 * has passed, it reports the exact end values, signals completion and unregisters; reset
 * unregisters in the same way but sends no notification.
 */
package unnamed;

/**
 * Tweening engine for animating values over time.
 * Supports linear and quadratic easing.
 */
public final class Tween implements TickListener, AnimationListener {
    
    // List of starting values
    private int[] fromValues;
    
    // List of ending values
    private int[] toValues;
    
    // List of current values
    private int[] currentValues;
    
    // List of deltas for each value. Deltas are calculated when tween begins to save on 
    // calculations every update.
    private int[] deltas;
    
    // Start time in milliseconds. Initialized at tween start.
    private long startTime;
    
    // Duration of tween in milliseconds
    private long duration;
    
    // Is animation active?
    public boolean active;
    
    // EasingMethod - 0: None (Linear), 1: Quadratic
    private byte easing;
    
    // Class to notify about tween update
    private ChangeListener listener;
    
    /**
     * Resets the tween. Any active animation is stopped.
     */
    public final void reset() {
        // Unregister from TickScheduler
        TickScheduler.remove(this);
        
        // Reset all variables
        fromValues = null;
        toValues = null;
        currentValues = null;
        active = false;
    }
    
    /**
     * Start a tween instance.
     * @param from Array of "from" values
     * @param to Array of "to" values
     * @param duration Number of milliseconds for tween
     * @param tickInterval Number of milliseconds between update ticks
     * @param easing Ignored; quadratic easing is always used
     * @param listener Instance to notify on change in values
     */
    public final void start(int[] from,
                           int[] to,
                           long duration,
                           long tickInterval,
                           byte easing,
                           ChangeListener listener) {
        // Record initial values
        this.fromValues = from;
        this.toValues = to;
        this.listener = listener;
        this.duration = duration;
        this.easing = 1; // always quadratic
        
        // Create current values array
        this.currentValues = new int[from.length];
        
        // Create and initialize deltas
        this.deltas = new int[from.length];
        
        // For speed, calculate all deltas beforehand
        for (int i = 0; i < from.length; i++) {
            // to must be exactly as long as from: deltas read to[i] for every index of from, and
            // the final copy writes to.length values into an array of from.length.
            this.deltas[i] = to[i] - from[i];
        }
        
        // Record start time and set active
        this.startTime = System.currentTimeMillis();
        this.active = true;
        
        // Initialize current values to start of animation
        System.arraycopy(from, 0, this.currentValues, 0, from.length);
        
        // Do initial tick on listener
        if (null != listener) {
            // The listener receives the tween's own currentValues array, which is overwritten on
            // every later tick.
            listener.onChangedWithValues(this, this.currentValues);
        }
        
        // Register with TickScheduler for periodic updates
        TickScheduler.schedule(this, tickInterval);
    }
    
    /**
     * Called every tickInterval milliseconds by TickScheduler.
     * Calculates current progress and notifies listener.
     */
    public final void onTick() {
        // If not active, no update needed
        if (!active) {
            return;
        }
        
        // Calculate elapsed time
        long elapsed = System.currentTimeMillis() - startTime;
        
        // Check if animation is complete
        if (elapsed < duration) {
            if (0 == easing) {
                // Linear easing
                for (int i = 0; i < fromValues.length; i++) {
                    currentValues[i] = (int) (fromValues[i] + (deltas[i] * elapsed) / duration);
                }
            } else {
                // Quadratic easing - uses bit shifting for performance
                // Perform all multiplications before divisions to maximize accuracy
                long t = elapsed << 10;
                // t is progress scaled so that 1024 is the halfway point and 2048 the end; with
                // duration 1000 and elapsed 250, t = 256000 / 500 = 512.
                t /= (duration + 1l) >> 1;
                
                if (t < 1024) {
                    // First half of the animation
                    t *= t;
                    
                    // t squared carries 20 fractional bits, hence the shift by 20. Half the delta
                    // is used because each half of the curve covers half the distance, and adding
                    // 1 rounds it, so 101 becomes 51. With delta 100 and t 512: 50 * 262144 >> 20
                    // = 12, so a quarter of the time covers about an eighth of the distance.
                    for (int i = 0; i < fromValues.length; i++) {
                        currentValues[i] = (int)
                            (fromValues[i] + ((((deltas[i] + 1) >> 1) * t) >> 20));
                    }
                } else {
                    // Second half of the animation
                    t -= 1024;
                    // Mirrors the first half: after t is shifted into 0..1024, t*(t-2048) -
                    // 1048576 runs from -1048576 to -2097152, and subtracting its scaled value
                    // adds the rest of the distance. With duration 1000 and elapsed 750, t becomes
                    // 512 and the value is from + 88 for delta 100; at elapsed 1000 the value is
                    // exactly from + 100.
                    t = (t * (t - 2048)) - 1048576;
                    
                    for (int i = 0; i < fromValues.length; i++) {
                        currentValues[i] = (int)
                            (fromValues[i] - ((((deltas[i] + 1) >> 1) * t) >> 20));
                    }
                }
            }
            
            // Update listener with current values
            if (null != listener) {
                listener.onChangedWithValues(this, currentValues);
            }
        } else {
            // Animation complete - apply final values
            System.arraycopy(toValues, 0, currentValues, 0, toValues.length);
            
            // Notify listener
            if (null != listener) {
                // onChangedWithValues comes before onChanged, so completion is signalled only
                // after the final values have been delivered.
                listener.onChangedWithValues(this, currentValues);
                listener.onChanged(this);
            }
            
            // Remove TickListener and clean up
            TickScheduler.remove(this);
            // Clearing active makes any tick that still arrives return at once.
            fromValues = null;
            toValues = null;
            currentValues = null;
            active = false;
        }
    }
}
