package callbacks;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.channel.ActionTask;
import app.channel.CompositeHelper;
import app.device.SharedHelper;
import app.scope.ScopeController;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * Callbacks of the main screen, chosen by kind. Kind 10 observes the view model's ScopeController
 * and binds it to the ScopeActivity in target. Kind 9 receives the document chosen for the sample
 * export and writes the CSV to it in the background; target is the export's CompositeHelper.
 */
public final class IndexedCallback implements Observer, ActivityResultCallback {
    public final int kind;
    public final Object target;

    public IndexedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        ((ScopeActivity) this.target).bindScope((ScopeController) value);
    }

    @Override
    public final void onActivityResult(Object result) {
        // No document is chosen when the picker is cancelled.
        if (result != null) {
            SharedHelper.postSafely(new ActionTask((CompositeHelper) this.target, 0, (Uri) result));
        }
    }
}
