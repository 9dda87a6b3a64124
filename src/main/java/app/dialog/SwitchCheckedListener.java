/*
 * Keeps a measurements dialog's checkboxes in step with its show/hide switch by rerunning
 * MeasurementsDialogFragment.updateMeasureCheckboxes on the stored layout and channel whenever the
 * switch changes.
 */
package app.dialog;

import android.view.View;
import android.widget.CompoundButton;

import app.channel.Channel;
import app.scope.ScopeController;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    public final MeasurementsDialogFragment fragment;
    public final View view;
    public final ScopeController scoppy;
    public final Channel channel;

    public SwitchCheckedListener(final MeasurementsDialogFragment fragment,
                                 final View view,
                                 final ScopeController scoppy,
                                 final Channel channel)
    {
        this.fragment = fragment;
        this.view = view;
        this.scoppy = scoppy;
        this.channel = channel;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        // Uses the new isChecked value directly; the stored layout, not buttonView, holds the
        // checkboxes.
        MeasurementsDialogFragment.updateMeasureCheckboxes(view, channel, isChecked);
    }
}
