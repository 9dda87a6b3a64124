/*
 * A Runnable that ends the held activity and removes its task. The 0 case and the default branch
 * both call finishAndRemoveTask, so the mode index does not change the outcome.
 */
package app.scope;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.util.Check;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class FinishActivityTask implements Runnable {

    public final int mode;
    public final FragmentActivity activity;

    /**
     * The index is kept as mode, and the ScopeActivity is stored as a FragmentActivity.
     */
    public FinishActivityTask(ScopeActivity activity, int index) {
        mode = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int index = mode;
        Activity obj = activity;
        String str = "$activity";
        switch (index) {
            default:
                Check.notNull(obj, str);

                obj.finishAndRemoveTask();
                return;

            case 0:
                Check.notNull(obj, str);

                obj.finishAndRemoveTask();
                return;
        }
    }

}
