package unnamed;

public abstract class ListenerItem extends Component {
    protected CommandHandler listener3;
    
    public ListenerItem() {
        super();
    }
    
    public ListenerItem(CommandHandler listener) {
        setListener(listener);
    }

    public boolean dispatchInput(InputManager input, int bta) {
        boolean ret;
        // Children and the base class get the input first; if they consume it, the listener is not
        // fired.
        if ((ret = super.dispatchInput(input, bta))) return ret;
        CommandHandler al;
        // The listener is read under the same lock that setListener takes.
        synchronized(this) {
            al = listener3;
        }
        boolean er = false;
        PointerTracker pos = input.getCurrentTrack();
        if(pos != null)
            if(pos.isTap()) er = handlePointer(pos);
        if (!selected && er) setSelected(true);
        if (null == al) {
            return false;
        }
        // Fires on key 14 while selected, or on a tap that handlePointer accepted.
        if ((selected && input.isKeyJustPressed(14)) || er) {
            return al.handleCommand(this);
        }
        return false;
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        ListenerItem.this.dispatchEvent(w);
    }
    
    public final synchronized void setListener(CommandHandler al) {
        listener3 = al;
    }

    protected final boolean isFocusable() {
        return true;
    }
}
