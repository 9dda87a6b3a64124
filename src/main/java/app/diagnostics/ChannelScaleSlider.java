/*
 * Posts the entered value as a scale change (ChannelTask kind 1), and posts nothing once the
 * fragment is detached from its activity.
 */
package app.diagnostics;

import app.channel.Channel;
import app.device.SharedHelper;


public final class ChannelScaleSlider extends ChannelSliderBase {
    @Override
    public final void applyToChannel(Channel channel, float value) {
        if (getActivity() != null) {
            SharedHelper.postSafely(new ChannelTask(channel, value, 1));
        }
    }
}
