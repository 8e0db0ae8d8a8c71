/*
 * Callback that passes on the TextInput that raised an event.
 */
package unnamed;

public interface EventListener {
    void onEvent(TextInput sender);
}
