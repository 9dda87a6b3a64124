package app.scoppy.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.channel.Channel;
import app.channel.ChannelId;
import app.device.InputBase;
import app.device.SampleRate;
import app.device.SharedHelper;
import app.device.UsbSerialInput;
import app.dialog.ChannelAction;
import app.dialog.MathSettingsFragment;
import app.dialog.ProbeSettingsAction;
import app.dialog.VoltageRangeDialogFragment;
import app.expr.ExprNode;
import app.expr.ExprType;
import app.expr.MathExpressionSet;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.Settings;
import app.scope.SettingsStore;
import kotlin.Unit;
import xyz.zenlenex.scoppy.R;

/**
 * Helpers of the scope screen: the channel popup menu (channel_badge_menu), the time/div dialog,
 * the stored math formula parts, the stored RP2040 sample rate and the USB input.
 */
public final class ScoppyMenuHelper {
    private ScoppyMenuHelper() {
    }

    /**
     * The USB serial input, opened at the stored baud rate ("srlusbbaud").
     */
    public static InputBase createTimestamped(ScopeBase base) {
        return new UsbSerialInput(base, ((SettingsStore) base.settings).getBaud());
    }

    /**
     * The formula a math channel starts with: CH1 + CH2 (the third operand, a constant, is unused
     * while the second operator is NONE).
     */
    public static MathExpressionSet createExpressionSet() {
        return new MathExpressionSet(
                new ExprNode(ExprType.UNARYNONE, 0.0f),
                new ExprNode(ExprType.CHANNEL_ANALOG1, 0.0f),
                new ExprNode(ExprType.ADD, 0.0f),
                new ExprNode(ExprType.UNARYNONE, 0.0f),
                new ExprNode(ExprType.CHANNEL_ANALOG2, 0.0f),
                new ExprNode(ExprType.UNARYNONE, 0.0f),
                new ExprNode(ExprType.UNARYNONE, 0.0f),
                new ExprNode(ExprType.CONST, 3.142f));
    }

    /**
     * Reads the formula part exprIndex of math channel channelId as MathExpressionSet.saveNode
     * wrote it ("math-exp<n>-type" holds the type code, "math-exp<n>-fe" the value of a constant).
     * A missing code gives defaultType until the formula is first saved (NONE after that), an
     * unknown code defaultType, a missing value defaultValue.
     */
    public static ExprNode readExpression(Settings settings, int channelId, int exprIndex, ExprType defaultType, float defaultValue) {
        SettingsStore store = (SettingsStore) settings;
        long code = store.prefs.getLong(-1L, SettingsStore.buildDefaultKey("math-exp" + exprIndex + "-type", channelId));
        ExprType type = defaultType;
        // saveNode keeps NONE as no type at all. Once the formula has been saved (its first source,
        // part 2, always stores a type), a missing type therefore reads as NONE, not the default.
        if (code == -1L && store.prefs.getLong(-1L, SettingsStore.buildDefaultKey("math-exp2-type", channelId)) != -1L) {
            type = ExprType.UNARYNONE;
        }
        for (ExprType candidate : ExprType.values()) {
            if (candidate.code == code) {
                type = candidate;
                break;
            }
        }
        float value = defaultValue;
        if (type.constant) {
            value = store.prefs.getFloat(SettingsStore.buildDefaultKey("math-exp" + exprIndex + "-fe", channelId), defaultValue);
        }
        return new ExprNode(type, value);
    }

    /**
     * The RP2040 maximum sample rate stored under "rp2040msr" (its code); SR_0_5 when none or an
     * unknown code is stored.
     */
    public static SampleRate readSampleRate(ScopeBase base) {
        long code = ((SettingsStore) base.settings).prefs.getLong(SampleRate.SR_0_5.code, "rp2040msr");
        for (SampleRate rate : SampleRate.values()) {
            if (rate.code == code) {
                return rate;
            }
        }
        return SampleRate.SR_0_5;
    }

    /**
     * The dialog that takes a time/div value for the Y-T view.
     */
    public static DialogFragment createTimebaseSetting(ScopeController scope) {
        TimebaseDialog dialog = new TimebaseDialog();
        TimebaseDialog.setArguments(dialog, "Time/div");
        return dialog;
    }

    /**
     * Sets the items of channel_badge_menu for channel: "Enabled" is checked while the channel is
     * shown and can only be changed while the channel is available (a math channel only after it
     * is switched on in the math settings); "Probe" and "Voltage ranges" are offered for analog
     * channels, "Settings" (the formulas) for math channels.
     */
    public static void prepareChannelMenu(Menu menu, InputBase input, ScopeController scope, Channel channel) {
        MenuItem enabledItem = menu.findItem(R.id.channel_badge_menu_enabled);
        if (enabledItem != null) {
            enabledItem.setChecked(channel.isVisible());
            enabledItem.setEnabled(channel.isEnabled());
        }
        MenuItem settingsItem = menu.findItem(R.id.channel_badge_menu_settings);
        if (settingsItem != null) {
            settingsItem.setVisible(ChannelId.isMath(channel.channelIndex));
        }
        MenuItem probeItem = menu.findItem(R.id.channel_badge_menu_probe);
        if (probeItem != null) {
            probeItem.setVisible(ChannelId.isAnalog(channel.channelIndex));
        }
        MenuItem rangesItem = menu.findItem(R.id.channel_badge_menu_voltage_ranges);
        if (rangesItem != null) {
            rangesItem.setVisible(ChannelId.isAnalog(channel.channelIndex));
        }
    }

    /**
     * Handles an item of channel_badge_menu for channel.
     */
    public static void onChannelMenuItemSelected(FragmentActivity activity, MenuItem item, final ScopeController scope, InputBase input, final Channel channel) {
        int itemId = item.getItemId();
        if (itemId == R.id.channel_badge_menu_enabled) {
            final boolean visible = !channel.isVisible();
            SharedHelper.postSafely(() -> {
                scope.setChannelEnabled(channel, visible);
                return Unit.INSTANCE;
            });
        } else if (itemId == R.id.channel_badge_menu_settings) {
            openChannelSettings(activity, scope, channel);
        } else if (itemId == R.id.channel_badge_menu_probe) {
            ProbeSettingsAction.Companion.show(activity, channel.channelIndex);
        } else if (itemId == R.id.channel_badge_menu_voltage_ranges) {
            // The ranges are kept per input type and channel ("key-input-type", "key-channel-id").
            VoltageRangeDialogFragment dialog = new VoltageRangeDialogFragment();
            Bundle args = new Bundle();
            args.putInt("key-input-type", input.index);
            args.putInt("key-channel-id", channel.channelIndex);
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "VoltageRangeDialogFragment");
        } else if (itemId == R.id.channel_badge_menu_measurements) {
            new ChannelAction(12, 0).show(activity, channel.channelIndex);
        }
    }

    /**
     * The settings of channel: probe attenuation for an analog channel, the formulas for a math
     * channel. Digital channels have none.
     */
    public static void openChannelSettings(FragmentActivity activity, ScopeController scope, Channel channel) {
        if (ChannelId.isAnalog(channel.channelIndex)) {
            ProbeSettingsAction.Companion.show(activity, channel.channelIndex);
        } else if (ChannelId.isMath(channel.channelIndex)) {
            MathSettingsFragment.COMPANION.show(activity);
        }
    }

    /**
     * A purchases query that failed (ScopeHub's "inapp then subs" query, after it logged the
     * code): the billing manager reports it to the purchase screen when one is listening.
     */
    public static void onQueryFailed(int responseCode) {
        app.billing.BillingManager.getInstance().logError(null, "Could not query purchases: " + app.billing.BillingManager.describeResponseCode(responseCode));
    }
}
