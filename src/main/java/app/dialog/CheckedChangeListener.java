/*
 * Routes one switch's on/off change to one of three actions chosen by kind: kind 0 turns a math
 * channel on or off in a MathSettingsFragment, kind 1 sets whether the scope's device connection
 * is primary, and any other kind posts an XySettingsAction for an XyFragment. The owner object is
 * cast to the type that matches kind with no check, so a wrong pairing throws ClassCastException
 * when the switch is toggled. No state is kept between calls apart from the two final fields.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;


import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.channel.ChannelId;
import app.controls.YtControlsMenu;
import app.data.ScoppyHelper;
import app.device.SharedHelper;
import app.expr.ExprNode;
import app.expr.MathExpressionSet;
import app.render.XyFragment;
import app.render.XySettingsAction;
import app.scope.ConnectionState;
import app.scope.ScopeController;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Cast to MathSettingsFragment, YtControlsMenu or XyFragment depending on kind.
     */
    public final Object owner;
    public final int kind;

    public CheckedChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        switch (kind) {
            case 0: {
                ChannelAction companion = MathSettingsFragment.COMPANION;
                // switchIds maps switch view ids to channels; a switch with no entry is ignored
                // entirely.
                ChannelId channelId = ((MathSettingsFragment) owner).switchIds.get(buttonView.getId());
                if (channelId != null) {
                    // Only switching on can lead to the premium prompt, and the enabled state
                    // below is stored either way, even after the prompt is shown.
                    if (checked) {
                        ExprNode noneNode = MathExpressionSet.NONE_NODE;
                        int modelId = ((MathSettingsFragment) owner).channelIndex;
                        Context context = ((MathSettingsFragment) owner).getActivity();
                        // getActivity() is null while the fragment is detached, and null is then
                        // passed on as the context.
                        Context appContext = context != null ? context.getApplicationContext() : null;
                        // model 204 is never prompted
                        if (!ScoppyHelper.refreshSyncState(BillingGlobals.logger, appContext, 2) && modelId != 204) {
                            AppContextProvider.showPremiumRequired(((MathSettingsFragment) owner).requireActivity());
                        }
                    }
                    ((MathSettingsFragment) owner).enabledStates.put(channelId, checked);
                    // rootView is null before the fragment's view exists; the state is still
                    // stored but the rows are not refreshed.
                    View rootView = ((MathSettingsFragment) owner).rootView;
                    if (rootView != null) {
                        int channelValue = channelId.value;
                        ((MathSettingsFragment) owner).updateRowVisibility(rootView, channelValue);
                        ((MathSettingsFragment) owner).updateExpressionSummary(rootView, channelValue, null);
                    }
                }
                return;
            }
            case 1: {
                YtControlsMenu menu = (YtControlsMenu) owner;
                ScopeController scope = menu.scope;
                ConnectionState v4 = scope.device;
                boolean primary = true;
                boolean paused;
                boolean Track;
                int mode;
                // Only two transitions act: checked while not primary makes the device primary,
                // and unchecked while primary clears it. When the switch already agrees with
                // isPrimary() the method returns without posting.
                if (checked && !v4.isPrimary()) {
                    // On this path paused is read under the device's own monitor; the clearing
                    // path reads it through isPaused().
                    synchronized (v4) {
                        paused = v4.paused;
                    }
                    Track = v4.isActive();
                    mode = v4.getMode();
                } else {
                    if (checked || !v4.isPrimary()) {
                        return;
                    }
                    paused = v4.isPaused();
                    Track = v4.isActive();
                    mode = v4.getMode();
                    primary = false;
                }
                // This is the same scope.device object read above. Only primary actually changes,
                // and paused, active and mode are written back from the values just read before
                // the state is posted with code 0.
                ConnectionState target = scope.device;
                target.primary = primary;
                target.paused = paused;
                target.active = Track;
                target.mode = mode;
                target.post(0, target);
                return;
            }
            default: {
                XySettingsAction xySettings;
                XyFragment fragment = (XyFragment) owner;
                int DEFAULT_CHANNEL = XyFragment.DEFAULT_CHANNEL;
                // The checked flag travels inside the action, and postSafely runs it instead of it
                // being run here.
                xySettings = new XySettingsAction(fragment, checked);
                SharedHelper.postSafely(xySettings);
            }
        }
    }
}
