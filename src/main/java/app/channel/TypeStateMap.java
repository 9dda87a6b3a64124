/*
 * Returns the TypeSelection stored for a MeasureType. Types without an entry get one shared,
 * disabled UNKNOWN selection that is created in the constructor. simple is a mutable flag taken
 * from the constructor argument.
 */
package app.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypeStateMap {

    public final ConcurrentHashMap states;

    public final TypeSelection fallbackState;

    public boolean simple;

    public final TypeSelection getState(final MeasureType measureType) {
        final Map enumMap = states;
        final Object state = enumMap.get(measureType);
        if (state == null) {
          return fallbackState;
        } else {
          return (TypeSelection) state;
        }
      
    }

    public TypeStateMap(boolean enabled, ConcurrentHashMap states) {
        this.simple = enabled;
        this.states = states;
        this.fallbackState = new TypeSelection(MeasureType.UNKNOWN, false);
    }
}
