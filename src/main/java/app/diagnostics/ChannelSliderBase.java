/*
 * Base dialog for per-channel number entry. When a value is chosen, it resolves the target channel
 * from the "key-channel-id" argument through the input controller's calibration and hands both to
 * the subclass's applyToChannel. It returns early when detached and applies nothing when the
 * dialog has no arguments.
 */
package app.diagnostics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.channel.Channel;
import app.dialog.NumberValueDialogFragment;
import app.channel.InputController;
import app.data.ScoppyHelper;
import app.scope.AndroidLogger;

public abstract class ChannelSliderBase extends NumberValueDialogFragment {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    @Override
    public final void onValueSelected(float value) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Application application = activity.getApplication();
        AndroidLogger app = ScoppyHelper.createScopeViewModel(application);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt yields 0 when the key is missing, so arguments without a channel id
            // target channel 0.
            int channelId = arguments.getInt("key-channel-id");
            applyToChannel(InputController.uiPoster.getCalibration(app).getRange(channelId), value);
        }
    }

    public abstract void applyToChannel(Channel channel, float value);
}
