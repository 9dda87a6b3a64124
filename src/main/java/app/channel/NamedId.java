/*
 * Immutable pair of a name and a numeric id; toString returns only the name, so anything that
 * prints it shows just the name.
 */
package app.channel;

import androidx.annotation.NonNull;

import app.util.Check;

/** Generic name + numeric ID. */
public final class NamedId {
    public final String name;
    public final int id;

    public NamedId(@NonNull String name, int id) {
        Check.requireNonNull(name, "name");
        this.name = name;
        this.id = id;
    }

    @NonNull @Override
    public String toString() { return name; }
}
