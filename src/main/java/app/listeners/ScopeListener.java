/*
 * Handles result callbacks for the activity, choosing behaviour by kind. Kind 0 ignores the
 * Boolean's value and posts ScopeTask action 4 to the main thread to refresh ad visibility. Other
 * kinds pass the AcquisitionProgress straight to the waveform view, if it exists, on the calling
 * thread.
 */
package app.listeners;


import app.channel.AcquisitionProgress;
import app.device.SharedHelper;
import app.util.Check;
import app.session.ResultListener;

import xyz.zenlenex.scoppy.ui.ScopeActivity;
import xyz.zenlenex.scoppy.ui.view.WavePointRecordView;

public final class ScopeListener implements ResultListener {
    public final int kind;
    public final ScopeActivity activity;

    public ScopeListener(ScopeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object t) {
        switch (kind) {
            case 0: {
                ((Boolean) t).booleanValue();
                SharedHelper.runOnMainThread(new ScopeTask(activity, 4));
                return;
            }
            default: {
                AcquisitionProgress params = (AcquisitionProgress) t;
                Check.checkParameterIsNotNull(params, "t");
                WavePointRecordView recordView = activity.waveformView;
                if (recordView != null) {
                    recordView.updateFromParams(params);
                }
                return;
            }
        }
    }
}
