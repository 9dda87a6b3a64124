package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values handed to a view model factory when it creates a view model (a copy of lifecycle's
 * CreationExtras, which lifecycle 2.3.1 does not have), keyed by the factory's keys.
 */
public abstract class ViewModelStore {
    public final Map<Object, Object> extras = new LinkedHashMap<>();

    /** The value stored under key, or null. */
    public final Object get(Object key) {
        return extras.get(key);
    }
}
