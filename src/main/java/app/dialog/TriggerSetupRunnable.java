/*
 * Applies the trigger dialog's spinner choices when invoked. It stores a channel, an edge and a
 * pre-trigger percentage into the scope's trigger state. Each saved position is used directly as a
 * list index, so every position must be within its list, and invoke always returns Unit.
 */
package app.dialog;

import app.channel.TriggerEdge;
import app.channel.TriggerState;
import app.scope.ScopeController;
import app.task.LambdaBase;

import kotlin.jvm.functions.Function0;

import java.util.List;

import kotlin.Unit;

public final class TriggerSetupRunnable extends LambdaBase implements Function0 {

    final public ScopeController config;

    final public int channelPos;

    final public List<TriggerEdge> edgeList;

    final public int edgePos;

    final public List<Integer> preTriggerSamplesKeyList;

    final public int preTriggerSamplesPos;

    public TriggerSetupRunnable(ScopeController config, int channelPos, List<TriggerEdge> edgeList, int edgePos,List<Integer> preTriggerSamplesKeyList, int preTriggerSamplesPos) {
        super(0);
        this.config = config;
        this.channelPos = channelPos;
        this.edgeList = edgeList;
        this.edgePos = edgePos;
        this.preTriggerSamplesKeyList = preTriggerSamplesKeyList;
        this.preTriggerSamplesPos = preTriggerSamplesPos;
    }

    @Override
    public final Object invoke() {
        TriggerState triggerState = this.config.channelConfig;
        // The spinner lists the enabled digital channels (getBRanges, as the dialog built it), so
        // the stored position is the channel index at the spinner position.
        app.channel.InputController inputs = app.channel.InputController.uiPoster.getCalibration(this.config.host);
        // The channel list is fetched again at invoke time. If the enabled channels changed after
        // the dialog was built, the position may name another channel or throw
        // IndexOutOfBoundsException.
        triggerState.setPosition(((app.channel.Channel) inputs.getBRanges(inputs.getCurrentType()).get(this.channelPos)).channelIndex);
        // edgePos must index the same edge list the dialog displayed.
        triggerState.setEdge(this.edgeList.get(this.edgePos));
        // The key comes back as Object and is read through Number. For example, position 3 of the
        // keys 10, 25, 50, 75, 90 stores 75.
        Object i = this.preTriggerSamplesKeyList.get(this.preTriggerSamplesPos);
        this.config .setPreTriggerPercent(((Number) i).intValue());
        return Unit.INSTANCE;
    }
}
