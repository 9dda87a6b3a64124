/*
 * Popup slider for the trigger level in volts. Slider positions are tenths of a volt, shown on the
 * value button with three decimals and a V suffix, and each change is handed to a posted task. A
 * short click opens a numeric dialog prefilled with the current level and closes the popup; a long
 * press posts a task that recalculates the level from the channel.
 */
package app.ui.slider;

import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.channel.InputController;
import app.dialog.ChannelAction;
import app.dialog.NumberValueDialogFragment;
import app.device.SharedHelper;
import app.diagnostics.ScaleHandler;
import app.render.ViewFactory;
import app.render.ZoomTask;
import app.scope.ScopeController;

import app.util.Check;

import java.text.DecimalFormat;


public final class TrigLevelSliderPopup extends SliderPopup {
    public final FragmentActivity activity4;
    public final DecimalFormat formatter;
    public final ScopeController scoppy;

    public TrigLevelSliderPopup(FragmentActivity activity, ViewFactory zoomValue, ScopeController scoppy) {
        // A range of -100 to 100 gives a seek bar max of 200; since updateValue divides by 10,
        // positions -100 and 100 read as -10.000V and 10.000V.
        super(activity, "Trig. Level", -100, 100);
        this.activity4 = activity;
        this.scoppy = scoppy;
        // Three fixed decimals, so 2.5 prints as 2.500.
        this.formatter = new DecimalFormat("0.000");
    }

    @Override // app.ui.slider.SliderPopup
    public final void onButtonClick(Button button, boolean z) {
        Check.checkNotNullParameter(button, "button");
        ScopeController scoppy = this.scoppy;
        // z true (long press) posts a task that sets the level to the middle of the trigger
        // channel's signal, then shows the trigger level read from channelConfig at this moment.
        if (z) {
            SharedHelper.postSafely(() -> {
                scoppy.applyChannel(InputController.uiPoster.getCalibration(scoppy.host));
                return kotlin.Unit.INSTANCE;
            });
            button.setText(formatVolts(scoppy.channelConfig.getLevel()));
            return;
        }
        int i = ScaleHandler.defaultTab;
        // Short click: the level dialog starts from the current level, is shown, and then the
        // popup is dismissed and cleared, so the next show creates a new window.
        Check.checkNotNullParameter(scoppy, "scoppy");
        ScaleHandler scaleHandler = new ScaleHandler();
        int i2 = NumberValueDialogFragment.defaultValue;
        ChannelAction.setup(scaleHandler, "Trig. Level (Volts)", scoppy.channelConfig.getLevel(), null);
        scaleHandler.show(this.activity4.getSupportFragmentManager(), "TrigLevelDialogFragment");
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        this.popupWindow = null;
    }

    @Override // app.ui.slider.SliderPopup
    public final void updateValue(int i, TextView textView, Button button) {
        Check.checkNotNullParameter(textView, "textView");
        Check.checkNotNullParameter(button, "button");
        // Example: i = -25 gives -2.5, shown as -2.500V.
        float f = ((float) i) / 10.0f;
        button.setText(formatVolts(f));
        // The level goes to a posted task rather than being applied here.
        SharedHelper.postSafely(new ZoomTask(this, f, 1));
    }

    /**
     * Appends V after formatting; used both for slider updates and for the long-press readout.
     */
    public final String formatVolts(float f) {
        return this.formatter.format(Float.valueOf(f)) + "V";
    }
}
