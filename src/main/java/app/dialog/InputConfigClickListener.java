/*
 * Handles a tap in a list dialog by taking the tapped position as an index into the current
 * selection's list of InputConfig entries. It then posts an ActionTask built from the logger, the
 * controller and that entry through SharedHelper.postSafely. The three collaborators are fixed at
 * construction, so one listener instance serves one dialog's list.
 */
package app.dialog;

import android.content.DialogInterface;

import app.channel.InputController;
import app.device.InputConfig;
import app.device.SharedHelper;
import app.scope.ActionTask;
import app.scope.AndroidLogger;
import app.task.DeviceSelection;

import java.util.List;


public final class InputConfigClickListener implements DialogInterface.OnClickListener {

    public final DeviceSelection inputConfigs;

    public final AndroidLogger ctx;

    public final InputController commManager;

    public InputConfigClickListener(DeviceSelection inputConfigs, AndroidLogger ctx, InputController commManager) {
        this.inputConfigs = inputConfigs;
        this.ctx = ctx;
        this.commManager = commManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConnectionTypeDialog.Companion companion = ConnectionTypeDialog.Companion;
        DeviceSelection selection = this.inputConfigs;
        AndroidLogger context = this.ctx;
        InputController controller = this.commManager;
        // The selection's value is cast unchecked, so it must hold InputConfig entries in the same
        // order the dialog displayed them.
        List<InputConfig> cs = (List<InputConfig>) selection.value;
        // A position outside the list throws IndexOutOfBoundsException before anything is posted.
        InputConfig ic = cs.get(which);
        SharedHelper.postSafely(new ActionTask(context, controller, ic));
    }

}
