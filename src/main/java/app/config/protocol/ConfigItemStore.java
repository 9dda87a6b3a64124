/*
 * Holds a concurrent map from integer keys to integer values.
 */
package app.config.protocol;

import java.util.concurrent.ConcurrentHashMap;

public final class ConfigItemStore {
    public final ConcurrentHashMap<Integer, Integer> items = new ConcurrentHashMap<>();
}
