/*
 * An immutable pair of an integer type tag and an arbitrary payload, usable wherever an
 * InputListener is expected.
 */
package app.device;

import app.channel.InputListener;

public final class TaggedValue implements InputListener {
    public final int type;
    public final Object payload;

    public TaggedValue(int type, Object payload) {

        this.type = type;
        this.payload = payload;
    }
}
