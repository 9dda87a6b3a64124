package app.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observable that the app's state objects extend: listeners are added and removed from any
 * thread, and each post reaches them in the order they were added.
 */
public class EventQueue {
    public final List<Object> listeners = new CopyOnWriteArrayList<>();

    public EventQueue() {
    }

    public EventQueue(int kind) {
    }

    public void addListener(Object listener) {
        ((CopyOnWriteArrayList<Object>) listeners).addIfAbsent(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** Tells each EventListener what changed (flags) and where (source). */
    public void post(int flags, Object source) {
        for (Object listener : listeners) {
            if (listener instanceof EventListener) {
                ((EventListener) listener).onEvent(flags, source);
            }
        }
    }

    /** Hands value to each ResultListener. */
    public void post(Object value) {
        for (Object listener : listeners) {
            if (listener instanceof ResultListener) {
                ((ResultListener) listener).onResult(value);
            }
        }
    }

    /** Set once the owner has dropped all listeners for good (InputBase.close). */
    public boolean cleared;
}
