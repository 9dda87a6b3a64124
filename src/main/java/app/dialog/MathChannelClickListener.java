/*
 * Opens the operand settings dialog for one operand of a math channel. It hands over its inputs by
 * writing the dialog's static fields through its companion: channel id, short name, math config,
 * operand index and a callback that reports back to the owning fragment. All of them are set
 * before show(), because the dialog reads them when it builds its view.
 */
package app.dialog;

import android.view.View;

import app.channel.Channel;
import app.expr.MathExpressionSet;

public final class MathChannelClickListener implements View.OnClickListener {
    public final Channel channel;
    public final MathExpressionSet mathConfig;
    public final int operandIndex;
    public final MathSettingsFragment owner;

    public MathChannelClickListener(Channel channel, MathExpressionSet mathConfig, int operandIndex, MathSettingsFragment fragment) {
        this.channel = channel;
        this.mathConfig = mathConfig;
        this.operandIndex = operandIndex;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        ChannelAction companion = MathSettingsFragment.COMPANION;

        ChannelAction companion2 = MathOperandSettingsDialog.companion;
        int channelId = channel.channelIndex;
        // channelId is written while holding the companion's lock.
        synchronized (companion2) {
            MathOperandSettingsDialog.channelId = channelId;
        }
        String name = channel.getShortName();
        companion2.setChannelName(name);
        companion2.setMathConfig(mathConfig);
        int index = operandIndex;

        companion2.setOperandIndex(index);
        // Kind 0 routes the confirmed operand to the owner's setOperandValue.
        companion2.setListener(new OperandChangeCallback(0, owner));
        companion2.show(owner.requireActivity());
    }
}
