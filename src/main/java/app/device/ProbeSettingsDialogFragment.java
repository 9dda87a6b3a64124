/*
 * Adapts EventListener callbacks that carry a ScopeController to its owner. Kind 0 calls onReset
 * only for event 1; any other kind passes every event to onStatusChanged. onEvent casts the
 * payload to ScopeController, so a payload of any other type throws ClassCastException.
 */
package app.device;

import app.util.Check;
import app.scope.ScopeController;
import app.session.EventListener;

public final class ProbeSettingsDialogFragment implements EventListener {
    public final int kind;
    public final InputBase owner;

    public ProbeSettingsDialogFragment(InputBase owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onEvent(int event, Object data) {
        switch(this.kind) {
            case 0: {
                this.handleEvent((ScopeController)data, event);
                return;
            }
            default:
                this.handleEvent((ScopeController)data, event);
                return;
        }
    }

    public final void handleEvent(ScopeController t, int event) {
        switch(this.kind) {
            case 0:
                Check.checkParameter(t, "t");
                // Under kind 0, events other than 1 are dropped.
                if(event == 1) {
                    this.owner.onReset();
                }
                return;
            default:
                Check.checkParameter(t, "t");
                this.owner.onStatusChanged(event);
                return;
        }
    }
}
