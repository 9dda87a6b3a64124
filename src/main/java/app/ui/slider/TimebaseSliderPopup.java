/*
 * Popup slider for the scope's time per division. Each slider position maps to a multiplier from 1
 * to 9 times a power of ten, which is shown on the value button and passed on to a posted task. A
 * short click on the value button opens the timebase dialog and closes the popup.
 */
package app.ui.slider;

import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.device.SharedHelper;
import app.diagnostics.LongValueTask;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import app.scope.TimeUtils;
import app.scoppy.ui.ScoppyMenuHelper;

import app.util.Check;



public final class TimebaseSliderPopup extends SliderPopup {
    public final FragmentActivity activity3;
    public final ScopeController scoppy;

    public TimebaseSliderPopup(FragmentActivity activity, ScopeController scoppy, int defaultValue, int maxValue) {
        super(activity, "Time/div", defaultValue, maxValue);
        this.activity3 = activity;
        this.scoppy = scoppy;
    }

    @Override // app.ui.slider.SliderPopup
    public final void onButtonClick(Button button, boolean z) {
        Check.checkNotNullParameter(button, "button");
        // z true (long press) posts a task that resets the time/div to the default and leaves the
        // popup open. False opens the timebase dialog and dismisses the popup.
        if (z) {
            SharedHelper.postSafely(() -> {
                this.scoppy.setTimebase(SettingsStore.oneSecondNs);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        DialogFragment createTimebaseSetting = ScoppyMenuHelper.createTimebaseSetting(this.scoppy);
        FragmentManager supportFragmentManager = this.activity3.getSupportFragmentManager();
        Check.checkNotNullExpressionValue(supportFragmentManager, "activity.supportFragmentManager");
        createTimebaseSetting.show(supportFragmentManager, "TimebaseDialog");
        // The field is cleared after dismissing, so the next show creates a new window.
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
        // Nine steps per decade: i / 9 picks the power of ten and i % 9 the multiplier minus one,
        // so j = 10^(i/9) * (1 + i%9). Example: i = 20 gives 10^2 * 3 = 300, i = 8 gives 9, and i
        // = 9 gives 10.
        int i2 = i / 9;
        int i3 = i % 9;
        long pow = (long) Math.pow(10.0d, (double) i2);
        long j = pow + (((long) i3) * pow);
        button.setText(TimeUtils.formatTime(j));
        // The new value reaches the scope through a posted task, not a direct call.
        SharedHelper.postSafely(new LongValueTask(2, j, this));
    }
}
