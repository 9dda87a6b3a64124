/*
 * Carries the state captured by AbortPromptTask into the dialog's click callback. On click it puts
 * the checkbox back to checked. It then hands a ScopeJob to SharedHelper.postSafely, which later
 * calls ScoppyHelper.scheduleAcquisition with the same scope, input, duration and mode.
 */
package app.scope;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import app.util.Check;
import app.device.InputBase;
import app.device.SharedHelper;


public final class AbortDialogClickListener implements DialogInterface.OnClickListener {
    public final CompoundButton button;
    public final ScopeController scope;
    public final long duration;
    public final int mode;
    public final InputBase input;



    public AbortDialogClickListener(CompoundButton compoundButton, ScopeController scopeController, InputBase inputBase, long duration, int mode) {
        button = compoundButton;
        scope = scopeController;
        input = inputBase;
        this.duration = duration;
        this.mode = mode;
    }
    ;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        long pendingDuration = duration;
        int pendingMode = mode;
        final ScopeController scoppy = scope;
        Check.notNull(scoppy, "$scoppy");
        final InputBase input = this.input;
        Check.notNull(input, "$input");
        final CompoundButton checkbox = button;

        // The button may be null. AbortPromptTask unchecked it before opening the dialog, and this
        // call reverses that.
        if (checkbox != null) {
            checkbox.setChecked(true);
        }

        {
            final long duration = pendingDuration;
            final int mode = pendingMode;
            // The job is posted rather than run here, so the acquisition is scheduled later and
            // not inside the dialog callback.
            SharedHelper.postSafely(new ScopeJob(scoppy, input, duration, mode));
        }

    }
}
