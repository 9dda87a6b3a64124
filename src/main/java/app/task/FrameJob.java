/*
 * Mutable serializable box for one long; toString prints it in decimal.
 */
package app.task;

import java.io.Serializable;

public final class FrameJob implements Serializable {
    public long value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
