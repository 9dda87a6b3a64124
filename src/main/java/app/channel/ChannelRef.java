package app.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.Check;

/** Named reference to a channel */
public final class ChannelRef {

    public final String name;               // Display/debug name
    public final Channel channel;
    public final int index;

    /**
     * Bit value 2 in defaultsMask forces channel to null, and bit value 4 forces index to 0. Other
     * bits are ignored.
     */
    public ChannelRef(
            @NonNull String name,
            @Nullable Channel channel,
            int index,
            int defaultsMask) {
        Check.requireNonNull(name, "name");
        // set bits of defaultsMask replace the matching argument with its default value
        final Channel resolvedChannel = (defaultsMask & 2) != 0 ? null : channel;
        final int resolvedIndex = (defaultsMask & 4) != 0 ? 0 : index;
        this.name = name;
        this.channel = resolvedChannel;
        this.index = resolvedIndex;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
