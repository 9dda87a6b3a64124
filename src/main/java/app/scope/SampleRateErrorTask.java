/*
 * A Runnable that reports an acquisition that would run too long. It unchecks the checkbox if one
 * is given, builds an error text holding the seconds value, and posts it under code 1 to the
 * scope's stateStore.
 */
package app.scope;

import android.widget.CompoundButton;

import app.util.Check;
import app.session.MenuContainer;

public final class SampleRateErrorTask implements Runnable {
    public final CompoundButton button;
    public final ScopeController scope;
    public final long secondsPerDiv;


    public SampleRateErrorTask(CompoundButton checkbox, ScopeController scope, long seconds) {
        button = checkbox;
        this.scope = scope;
        secondsPerDiv = seconds;
    }


    @Override
    public final void run() {
        ScopeController scoppy = scope;
        String str;

        Check.notNull(scoppy, "$scoppy");

        final CompoundButton checkbox = button;

        // The checkbox is optional. With null, only the message is posted.
        if (checkbox != null) {
            checkbox.setChecked(false);
        }

        StringBuilder appender = new StringBuilder();
        appender.append("Error\nAquisition would take at least ");
        // The value is appended as a whole number, so 12 produces "at least 12 seconds".
        appender.append(secondsPerDiv);
        appender.append(" seconds. This is not currenlty supported. Please choose a lower sample rate or lower Time/Div setting");

        str = appender.toString();

        MenuContainer store = scoppy.stateStore;
        store.post(1, str);


    }
}
