/*
 * Relays value changes and queued results between a RequestSender delegate and a set of
 * ResultHandler listeners. The constructor registers the bus with the delegate. onValueChanged
 * first calls onDismiss on every listener, then wraps the value in a Message and forwards it to
 * the delegate. Results reaching onResult are queued, and each processNext call runs one queued
 * Message and reports its payload to every listener.
 */
package unnamed;

import java.util.Vector;

public final class EventBus implements ResultHandler, RequestSender {
    private RequestSender delegate;
    private Vector listeners;
    private Vector pendingEvents;

    public EventBus(RequestSender listener) {
        this.delegate = listener;
        this.listeners = new Vector();
        this.pendingEvents = new Vector();
        this.delegate.onAdded(this);
    }

    public final void onValueChanged(String field, Object newValue) {
        // Exceptions from a listener are swallowed here and in processNext, so one failing handler
        // does not stop the rest.
        for(int i = 0; i < this.listeners.size(); ++i) {
            try {
                ((ResultHandler)this.listeners.elementAt(i)).onDismiss();
            } catch (Exception e) {
            }
        }

        Message action = null;
        // A value implementing both interfaces gets a SavedState. A value implementing neither
        // leaves action null, and that null is still forwarded to the delegate.
        if (newValue instanceof KeyHandler && newValue instanceof DataWritable) {
            action = new SavedState(newValue);
        } else if (newValue instanceof KeyHandler) {
            action = new ReplayBuffer((KeyHandler)newValue);
        } else if (newValue instanceof DataWritable) {
            action = new RecordBuffer((DataWritable)newValue);
        }

        this.delegate.onValueChanged(field, action);
    }

    public final void onAdded(ResultHandler listener) {
        // Duplicates are ignored, so a handler added twice is still notified once per event.
        if (this.listeners.contains(listener)) {
            return;
        }

        this.listeners.addElement(listener);
    }

    public final void onRemoved(ResultHandler listener) {
        this.listeners.removeElement(listener);
    }

    public final void onDismiss() {
    }

    public final void onResult(Object token, SendResult result) {
        // Tokens that are not Messages are dropped; the queue is locked because processNext takes
        // from it under the same monitor.
        if (token instanceof Message) {
            synchronized(this.pendingEvents) {
                ActionBinding entry = new ActionBinding(this, (Message)token, result);
                this.pendingEvents.addElement(entry);
            }
        }

    }

    public final void processNext() {
        ActionBinding entry = null;
        // Only the dequeue runs under the lock, so onResult can keep queueing while execute and
        // the listener calls run. Entries leave in arrival order, one per call.
        synchronized(this.pendingEvents) {
            if (!this.pendingEvents.isEmpty()) {
                entry = (ActionBinding)this.pendingEvents.elementAt(0);
                this.pendingEvents.removeElementAt(0);
            }
        }

        if (null != entry) {
            Message action = entry.action;
            action.execute();

            for(int i = 0; i < this.listeners.size(); ++i) {
                try {
                    ((ResultHandler) this.listeners.elementAt(i)).onResult(action.getPayload(), entry.target);
                } catch (Exception e) {
                }
            }
        }

    }
}
