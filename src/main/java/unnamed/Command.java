/*
 * Base for a UI element that fires a listener. When enabled, and after the UiComponent base has
 * declined the input, a tap on the element or key 14 while it is selected becomes one onCommand
 * call. The result of that call is returned as the event result.
 */
package unnamed;

public abstract class Command extends UiComponent {
    protected CommandListener commandListener;
    private boolean enabled = true;
    
    public Command() {
        super();
    }
    
    public Command(CommandListener listener) {
        setListener(listener);
    }

    public boolean handleEvent(GameInputCanvas input, int elapsed) {
        boolean handled;
        if ((handled = super.handleEvent(input, elapsed))) return handled;
        if (!enabled) return false;
        CommandListener target;
        // Reads the listener under the lock that setListener holds, so a listener set from another
        // thread is visible here.
        synchronized(this) {
            target = commandListener;
        }
        boolean tapped = false;
        DragTracker drag = input.getDragSnapshot();
        if(drag != null)
            if(drag.isTap()) tapped = handlePointer(drag);
        // A tap selects the command even when no listener is set.
        if (!selected && tapped) setSelected(true);
        if (null == target) {
            return false;
        }
        // Short-circuit evaluation means key 14 is consumed only while the command is selected.
        if ((selected && input.consumeKeyPress(14)) || tapped) {
            return target.onCommand(this);
        }
        return false;
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        tick(w);
    }
    
    public final synchronized void setListener(CommandListener listener) {
        commandListener = listener;
    }

    protected final boolean isInteractive() {
        return enabled;
    }

    /** A disabled command can be neither focused nor fired. */
    public final void setEnabled(boolean enabled) {
        // Selection is dropped before disabling, so a disabled command is never left focused.
        if (!enabled && selected) setSelected(false);
        this.enabled = enabled;
        invalidate();
    }
}
