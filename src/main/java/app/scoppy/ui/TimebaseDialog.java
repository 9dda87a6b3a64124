package app.scoppy.ui;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.data.ScoppyHelper;
import app.device.SharedHelper;
import app.dialog.PrefixValueDialogFragment;
import app.scope.ScopeController;
import kotlin.Unit;

/**
 * Asks for the time/div of the Y-T view in seconds (with a µ or m prefix) and sets the time base
 * (ps); ScopeController.setTimebase keeps it within its limits.
 */
public final class TimebaseDialog extends PrefixValueDialogFragment {

    public static Bundle setArguments(TimebaseDialog dialog, String title) {
        Bundle args = new Bundle();
        args.putString("key-title", title);
        args.putString("key-base-unit", "s");
        args.putInt("key-min-prefix-exponent", -6);
        args.putInt("key-max-prefix-exponent", 0);
        dialog.setArguments(args);
        return args;
    }

    @Override
    public final void onValueSelected(float seconds) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Application application = activity.getApplication();
        final ScopeController scoppy = ScopeController.companion.getScoppy(ScoppyHelper.createScopeViewModel(application));
        // Rounded from the float's shortest decimal: 20 µs arrives as 1.99999995E-5, which times 1e12
        // falls just short of 20000000 ps.
        final long timebase = Math.round(Double.parseDouble(Float.toString(seconds)) * 1.0E12d);
        SharedHelper.postSafely(() -> {
            scoppy.setTimebase(timebase);
            return Unit.INSTANCE;
        });
    }
}
