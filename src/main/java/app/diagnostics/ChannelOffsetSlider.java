package app.diagnostics;

import app.channel.Channel;
import app.device.SharedHelper;
import util.BackgroundExecutor;

import java.util.concurrent.ScheduledExecutorService;

public final class ChannelOffsetSlider extends ChannelSliderBase {
    @Override
    public final void applyToChannel(Channel channel, float value) {
        ScheduledExecutorService executor = BackgroundExecutor.executor;
        // Kind 0 makes ChannelTask set the offset as a percentage of full scale.
        SharedHelper.postSafely(new ChannelTask(channel, value, 0));
    }
}
