/*
 * Applies a probe attenuation choice to a channel's ProbeScale when run, then posts channel
 * updates and saves the scale's settings under the channel's index. The probe settings click
 * handler builds it only after checking the spinner position and, for the custom choice, the
 * entered number. It then hands it to SharedHelper.postSafely.
 */
package app.dialog;

import app.channel.Channel;
import app.channel.ProbeRatio;
import app.channel.ProbeScale;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.scope.AndroidLogger;
import app.scope.ScopeBase;
import app.task.DeviceSelection;
import app.task.LambdaBase;

public final class AttenuationRunnable extends LambdaBase implements Function0 {
    public final int attenuationIndex;
    public final DeviceSelection attenuationHolder;
    public final Channel channel;
    public final AndroidLogger context;
    public final ProbeRatio[] attenuationTypes;

    public AttenuationRunnable(int i, DeviceSelection holder, Channel channel, AndroidLogger h, ProbeRatio[] types) {
        super(0);
        this.attenuationIndex = i;
        this.attenuationHolder = holder;
        this.channel = channel;
        this.context = h;
        this.attenuationTypes = types;
    }

    @Override
    public final Object invoke() {
        int index = attenuationIndex;
        // Index 3 is the custom choice. Unit and custom value change together under the owner's
        // lock, and if the holder carries no number, nothing is changed, posted or saved.
        if (index == 3) {
            Object customAttenuation = attenuationHolder.value;
            if (customAttenuation != null) {
                Channel channel = this.channel;
                ProbeScale owner = channel.owner;
                ScopeBase scoppyCtx = context;
                ProbeRatio type = attenuationTypes[index];
                float value = ((Number) customAttenuation).floatValue();
                synchronized (owner) {
                    owner.unit = type;
                    // Clamped to 0.001..1000 although the caller already rejects values outside
                    // that range; for example 2000 becomes 1000 and 0.0001 becomes 0.001.
                    owner.customValue = Math.max(Math.min(value, 1000.0F), 0.001F);
                }
                channel.post(4, channel);
                owner.saveSettings(scoppyCtx.settings, channel.channelIndex);
            }
        } else {
            Channel channel = this.channel;
            ProbeScale owner = channel.owner;
            ScopeBase scoppyCtx = context;
            // index comes from a spinner position the caller has range-checked against this same
            // array.
            ProbeRatio type = attenuationTypes[index];
            owner.unit = type;
            // Non-custom choices post code 1 before code 4, while the custom branch posts only
            // code 4.
            channel.post(1, channel);
            channel.post(4, channel);
            owner.saveSettings(scoppyCtx.settings, channel.channelIndex);
        }
        return Unit.INSTANCE;
    }
}
