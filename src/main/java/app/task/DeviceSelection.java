/*
 * Mutable serializable box for one object; toString prints its value, or "null" when empty.
 */
package app.task;

import java.io.Serializable;

public final class DeviceSelection implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
