/*
 * A Runnable that asks the user before a long acquisition. It unchecks the given checkbox, then
 * shows a dialog with the message and the labels "Abort" and "Proceed". Its click listener is an
 * AbortDialogClickListener built from the same checkbox, scope, input, duration and mode, so that
 * listener can schedule the acquisition without looking anything up again.
 */
package app.scope;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.util.Check;
import app.device.InputBase;

public final class AbortPromptTask implements Runnable {

    public final CompoundButton button;

    public final FragmentActivity activity;
    public final String message;
    public final ScopeController scope;
    public final InputBase input;
    public final long duration;
    public final int mode;


    /**
     * src is stored as duration and dest as mode, and both reach the listener as they are.
     */
    public AbortPromptTask(CompoundButton checkbox, FragmentActivity activity, String message, ScopeController scoppy, InputBase input, long src, int dest) {
        button = checkbox;
        this.activity = activity;
        this.message = message;
        scope = scoppy;
        this.input = input;
        duration = src;
        mode = dest;
    }

    @Override
    public final void run() {

        CompoundButton checkbox = button;
        FragmentActivity ctx = activity;
        final long srcTb = duration;
        final int destTb = mode;
        final String msg = message;
        String positive = "Abort";
        String negative = "Proceed";
        final ScopeController scoppy = scope;
        Check.notNull(msg, "$msg");
        Check.notNull(scoppy, "$scoppy");
        final InputBase input = this.input;
        Check.notNull(input, "$input");

        // The checkbox stays unchecked while the question is open. Only the listener's click
        // callback checks it again.
        if (checkbox != null) {
            checkbox.setChecked(false);
        }
        {
            final AbortDialogClickListener dialogClickListener = new AbortDialogClickListener(checkbox, scope, input, srcTb, destTb);
            // Check.showDialog receives the activity as its context, so this should run where that
            // activity can show a dialog.
            Check.showDialog(ctx, msg, positive, negative, dialogClickListener);
        }

    }
}
