package app.scope;

import android.view.View;


import app.channel.AcquisitionFlags;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.RenderFlags;
import kotlin.Unit;
import app.config.BaseConfigFragment;
import app.device.InputBase;
import app.device.InputConfig;
import app.device.SharedHelper;
import app.diagnostics.TopUiOverlay;
import kotlin.jvm.functions.Function0;
import app.task.DeviceSelection;
import app.task.LambdaBase;
import app.task.TaskInput;
import app.util.Check;

/**
 * One task type serving four actions selected by kind. Each kind expects particular types in
 * first, second and third.
 */
public final class ActionTask extends LambdaBase implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionTask(Object obj, Object obj2, Object obj3, int i) {
        super(0);
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Kind 2 stores the InputController in third and the InputConfig in second, matching the casts
     * in execute.
     */
    public ActionTask(AndroidLogger androidLogger, InputController inputController, InputConfig inputConfig) {
        super(0);
        this.kind = 2;
        this.first = androidLogger;
        this.third = inputController;
        this.second = inputConfig;
    }

    /**
     * Kind 3 stores the controller in second, the fragment in first and the view in third.
     */
    public ActionTask(ScopeController scopeController, BaseConfigFragment baseConfigFragment, View view) {
        super(0);
        this.kind = 3;
        this.second = scopeController;
        this.first = baseConfigFragment;
        this.third = view;
    }

    /**
     * Every kind runs execute and returns Unit.
     */
    @Override // app.invoke.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                execute();
                return unit;
            case 1:
                execute();
                return unit;
            case 2:
                execute();
                return unit;
            default:
                execute();
                return unit;
        }
    }

    public final void execute() {
        switch (this.kind) {
            case 0: {
                Channel channel = (Channel) this.first;
                float minValue = channel.getMinValue();
                float maxValue = channel.getMaxValue();
                // Uses the midpoint of min and max only when both are finite and max is strictly
                // greater. For example, -1 and 3 give a level of 1.
                if (!Float.isInfinite(minValue) && !Float.isNaN(minValue) && !Float.isInfinite(maxValue) && !Float.isNaN(maxValue) && maxValue > minValue) {
                    ((ScopeController) this.second).channelConfig.setLevel((minValue + maxValue) / 2.0f);
                } else {
                    // Otherwise the midpoint comes from the bounds of the device channel at the
                    // current index, which must be within channels.
                    InputBase activeMode = ((InputController) this.third).getActiveMode();
                    ScopeController scopeController = (ScopeController) this.second;
                    int channelIndex = scopeController.channelConfig.getPosition();
                    app.device.InputChannel deviceChannel = activeMode.channels[channelIndex];
                    float lowerBound = SharedHelper.getLowerBound(deviceChannel);
                    float upperBound = SharedHelper.getUpperBound(deviceChannel);
                    scopeController.channelConfig.setLevel((lowerBound + upperBound) / 2.0f);
                }
                return;
            }
            case 1: {
                // When enabled, the selection sets the trigger position; otherwise it sets the
                // buffer count.
                if (((TaskInput) this.first).value) {
                    ((TopUiOverlay) this.second).scoppy.setTriggerPosition(((Number) ((DeviceSelection) this.third).value).intValue());
                } else {
                    ScopeController scoppy = ((TopUiOverlay) this.second).scoppy;
                    int intValue = ((Number) ((DeviceSelection) this.third).value).intValue();
                    // Event 13 is posted only when the count actually changes. The write happens
                    // under the controller's lock.
                    if (scoppy.bufferCount != intValue) {
                        synchronized (scoppy) {
                            scoppy.bufferCount = intValue;
                        }
                        scoppy.messageQueue.post(13, scoppy);
                    }
                }
                ((TopUiOverlay) this.second).refresh();
                return;
            }
            case 2: {
                AndroidLogger androidLogger = (AndroidLogger) this.first;
                ScopeController orCreate = ScopeController.companion.getScoppy(androidLogger);
                InputController inputController = (InputController) this.third;
                int type = ((InputConfig) this.second).type;
                Check.checkNotNull(inputController, "channelManager");
                inputController.setType(type, true);
                orCreate.applyChannel(inputController);
                // Same render and acquisition flags that ConnectionState.configure sets.
                RenderFlags.INSTANCE.setGridVisible(true);
                AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
                SharedHelper.instanceSeven.setFeatureO(true);
                RenderFlags.INSTANCE.setWaveVisible(true);
                RenderFlags.INSTANCE.setMarkersVisible(true);
                orCreate.commandQueue.post(orCreate);
                return;
            }
            default: {
                // wait for a waveform, at most 21 rounds
                int i2 = 0;
                while (i2 < 21) {
                    // Each round sleeps 100 ms, checks, then sleeps 500 ms. The worst case is 21 ×
                    // 600 ms = 12.6 s, so this must not run on the main thread.
                    SharedHelper.sleepQuietly(100L);
                    if (((ScopeController) this.second).getWaveform() != null) {
                        break;
                    }
                    SharedHelper.sleepQuietly(500L);
                    i2++;
                }
                final ScopeController scopeController2 = (ScopeController) this.second;
                final BaseConfigFragment baseConfigFragment = (BaseConfigFragment) this.first;
                final View view = (View) this.third;
                // Runs whether or not a waveform arrived. The UI work is handed to the main
                // thread.
                SharedHelper.runOnMainThread(() -> {
                    scopeController2.feedConfigurationsToConfigFragment(baseConfigFragment, true);
                    baseConfigFragment.onUpdateLayout();
                });
                return;
            }
        }
    }
}
