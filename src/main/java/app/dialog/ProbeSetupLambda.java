/*
 * Applies the math settings to the two channels that getRange returns for indices 4 and 5, then
 * refreshes and saves them. The lambda enables each channel from its flag and installs the
 * fragment's stored expression set, when one exists. It then dispatches pending controller events,
 * updates the active mode, marks both channels dirty, raises the render and acquisition flags, and
 * saves both configs to the scope's settings.
 */
package app.dialog;

import app.channel.AcquisitionFlags;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.device.SharedHelper;
import app.expr.MathExpressionSet;
import kotlin.jvm.functions.Function0;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.task.LambdaBase;

public final class ProbeSetupLambda extends LambdaBase implements Function0 {
    public final ScopeController probe;
    public final boolean firstEnabled;
    public final boolean secondEnabled;
    public final MathSettingsFragment host;

    public ProbeSetupLambda(ScopeController scopeController, boolean firstEnabled, boolean secondEnabled, MathSettingsFragment host) {
        // The 0 passed to LambdaBase matches Function0, which takes no arguments.
        super(0);
        this.probe = scopeController;
        this.firstEnabled = firstEnabled;
        this.secondEnabled = secondEnabled;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        SharedHelper helper = InputController.uiPoster;
        ScopeController scopeController = this.probe;
        InputController inputController = helper.getCalibration(scopeController.host);
        Channel channel = inputController.getRange(4);
        Channel channel2 = inputController.getRange(5);
        boolean z = this.firstEnabled;
        channel.setEnabled(z);
        // Enabling also forces the channel visible, while disabling leaves its visibility
        // unchanged.
        if (z) {
            channel.setVisible(true);
        }
        boolean z2 = this.secondEnabled;
        channel2.setEnabled(z2);
        if (z2) {
            channel2.setVisible(true);
        }
        MathSettingsFragment mathSettingsFragment = this.host;
        MathExpressionSet mathExpressionSet = mathSettingsFragment.operandStates.get(new ChannelId(4));
        if (mathExpressionSet != null) {
            // The first config is assigned directly under the channel's lock, and the second goes
            // through setConfig.
            synchronized (channel) {
                channel.config = mathExpressionSet;
            }
        }
        MathExpressionSet mathExpressionSet2 = mathSettingsFragment.operandStates.get(new ChannelId(5));
        if (mathExpressionSet2 != null) {
            channel2.setConfig(mathExpressionSet2);
        }
        // Events are dispatched and channels updated before the dirty marks, so the next redraw
        // sees the new enablement and configs.
        inputController.dispatchEvents(inputController);
        inputController.getActiveMode().updateChannels(scopeController);
        channel.setDirty(true);
        channel2.setDirty(true);
        RenderFlags renderFlags = RenderFlags.INSTANCE;
        renderFlags.setWaveVisible(true);
        AcquisitionFlags acquisitionFlags = AcquisitionFlags.INSTANCE;
        acquisitionFlags.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        renderFlags.setMarkersVisible(true);
        renderFlags.setGridVisible(true);
        // getConfig is read after the assignments above, so when a stored set existed, that set is
        // what gets saved under the channel's index.
        MathExpressionSet firstConfig = channel.getConfig();
        ScopeBase scope = scopeController.host;
        firstConfig.save(scope.settings, channel.channelIndex);
        channel2.getConfig().save(scope.settings, channel2.channelIndex);
        // Returns Unit because this is a Kotlin Function0 invoked for its side effects.
        return kotlin.Unit.INSTANCE;
    }
}
