/*
 * A function object bound to a scope controller, whose mode picks one of two actions. Mode 0
 * leaves a fixed pair of tracks visible: only index 0 among the current type's A ranges and only
 * index 6 among its B ranges, and then returns Unit. Any other mode makes sure the spectrum uses a
 * visible channel and then returns a new FftFragment, so it acts as that fragment's factory.
 */
package app.listeners;

import java.util.Iterator;

import app.channel.Channel;
import app.channel.InputController;
import kotlin.Unit;
import app.device.SharedHelper;
import kotlin.jvm.functions.Function0;
import app.util.Check;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.spectrum.SpectrumSettings;
import app.task.LambdaBase;

public final class ToggleTracksLambda extends LambdaBase implements Function0 {
    public final int mode;
    public final ScopeController scoppy;

    public ToggleTracksLambda(ScopeController scoppy, int mode) {
        super(0);
        this.mode = mode;
        this.scoppy = scoppy;
    }

    @Override
    public final Object invoke() {
        SharedHelper helper = InputController.uiPoster;
        int mode = this.mode;
        ScopeController scoppy = this.scoppy;
        switch (mode) {
            case 0: {
                ScopeBase host;
                ScopeController viewModel;
                InputController calibration;
                host = scoppy.host;
                Check.checkParameterIsNotNull(host, "scoppyCtx");
                // The controller that applies the changes is looked up from the host through the
                // companion, not taken from this.scoppy.
                viewModel = ScopeController.companion.getScoppy(host);
                calibration = helper.getCalibration(host);
                Iterator aBranches = calibration.getARanges(calibration.getCurrentType()).iterator();
                while (true) {
                    boolean hasNext = aBranches.hasNext();
                    if (!hasNext) {
                        break;
                    }
                    Channel channelA = (Channel) aBranches.next();
                    boolean cond1 = (channelA.channelIndex == 0);
                    boolean currentVisible = channelA.isVisible();
                    // setChannelEnabled is called only where visibility must change. For example,
                    // with A channels 0 (hidden) and 1 (visible), channel 0 is enabled and channel
                    // 1 disabled, and a channel already in the right state is left alone.
                    if (cond1 != currentVisible) {
                        viewModel.setChannelEnabled(channelA, cond1);
                    }
                }

                Iterator bBranches = calibration.getBRanges(calibration.getCurrentType()).iterator();
                while (true) {
                    boolean hasNext = bBranches.hasNext();
                    if (!hasNext) {
                        break;
                    }
                    Channel channelB = (Channel) bBranches.next();
                    boolean cond2 = (channelB.channelIndex == 6);
                    boolean currentVisible = channelB.isVisible();
                    if (cond2 != currentVisible) {
                        viewModel.setChannelEnabled(channelB, cond2);
                    }
                }

                return Unit.INSTANCE;
            }
            default: {
                // Works on the controller reached through the renderer's scope field rather than
                // on this.scoppy itself.
                ScopeController owner = scoppy.renderer.scope;
                SpectrumSettings spectrum = owner.renderer;
                // Only spectrum mode 0 checks its channel; other modes return the fragment without
                // touching the channel.
                if (spectrum.mode == 0) {
                    InputController calibration = helper.getCalibration(owner.host);
                    // Looks up the channel the spectrum currently uses; nothing changes while that
                    // channel is visible.
                    if (!calibration.getRange(spectrum.channel).isVisible()) {
                        // Switch to the first visible channel, if any
                        Iterator aBranches = calibration.getARanges(calibration.getCurrentType()).iterator();
                        Channel visibleChannel = null;
                        while (true) {
                            boolean hasNext = aBranches.hasNext();
                            if (hasNext) {
                                visibleChannel = (Channel) aBranches.next();
                                boolean visible = visibleChannel.isVisible();
                                if (visible) {
                                    break;
                                }
                            } else {
                                // When the iterator runs out, the result is null, so if no A
                                // channel is visible the spectrum keeps its hidden channel.
                                visibleChannel = null;
                                break;
                            }
                        }
                        Channel targetChannel = visibleChannel;
                        if (targetChannel != null) {
                            spectrum.setChannel(targetChannel.channelIndex);
                        }
                    }
                }
                return new FftFragment();
            }
        }
    }
}
