package app.diagnostics;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import device.DeviceUtils;
import app.dialog.NumberValueDialogFragment;
import provider.ScoppyProvider;
import scope.Scoppy;
import util.BackgroundExecutor;

import java.util.concurrent.ScheduledExecutorService;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class PositionSlider extends NumberValueDialogFragment {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    @Override
    public final void onValueSelected(float value) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScopeActivity) {
            ScoppyProvider provider = Scoppy.PROVIDER;
            Application application = ((ScopeActivity) activity).getApplication();
            // Resolved on the UI thread before launch; PositionTask reads the screen width from
            // this instance.
            Scoppy scoppy = provider.getScoppy(ScoppyProvider.fromApplication(application));
            ScheduledExecutorService executor = BackgroundExecutor.executor;
            DeviceUtils.launch(new PositionTask(activity, value, scoppy));
        }
    }
}
