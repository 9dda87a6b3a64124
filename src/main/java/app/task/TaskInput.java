/*
 * Mutable serializable box for one boolean; toString prints true or false.
 */
package app.task;

import java.io.Serializable;

public final class TaskInput implements Serializable {
    public boolean value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
