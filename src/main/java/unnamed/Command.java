package unnamed;

public abstract class Command extends UiComponent {
    protected CommandListener listener3;
    private boolean enabled = true;
    
    public Command() {
        super();
    }
    
    public Command(CommandListener listener) {
        setListener(listener);
    }

    public boolean handleEvent(GameInputCanvas input, int bta) {
        boolean ret;
        // Children and the base class get the input first; if they consume it, the listener is not
        // fired.
        if ((ret = super.handleEvent(input, bta))) return ret;
        if (!enabled) return false;
        CommandListener al;
        // The listener is read under the same lock that setListener takes.
        synchronized(this) {
            al = listener3;
        }
        boolean er = false;
        DragTracker pos = input.getDragSnapshot();
        if(pos != null)
            if(pos.isTap()) er = handlePointer(pos);
        if (!selected && er) setSelected(true);
        if (null == al) {
            return false;
        }
        // Fires on key 14 while selected, or on a tap that handlePointer accepted.
        if ((selected && input.consumeKeyPress(14)) || er) {
            return al.onCommand(this);
        }
        return false;
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        Command.this.tick(w);
    }
    
    public final synchronized void setListener(CommandListener al) {
        listener3 = al;
    }

    protected final boolean isInteractive() {
        return enabled;
    }

    /** A disabled command can be neither focused nor fired. */
    public final void setEnabled(boolean enabled) {
        if (!enabled && selected) setSelected(false);
        this.enabled = enabled;
        invalidate();
    }
}
