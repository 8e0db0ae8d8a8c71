/*
 * Base of a deferred action that holds one payload; subclasses define execute.
 */
package unnamed;

abstract class Message {
    private Object payload = null;

    public Message(Object payload) {
        this.payload = payload;
    }

    public final Object getPayload() {
        return this.payload;
    }

    public abstract void execute();
}
