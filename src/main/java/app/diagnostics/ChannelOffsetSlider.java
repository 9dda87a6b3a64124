/*
 * Posts the entered value as an offset change (ChannelTask kind 0) for the channel that
 * ChannelSliderBase resolves.
 */
package app.diagnostics;

import app.channel.Channel;
import app.device.SharedHelper;


public final class ChannelOffsetSlider extends ChannelSliderBase {
    @Override
    public final void applyToChannel(Channel channel, float value) {
        SharedHelper.postSafely(new ChannelTask(channel, value, 0));
    }
}
