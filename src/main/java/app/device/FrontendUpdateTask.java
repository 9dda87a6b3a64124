/*
 * Applies device info to the scope controller while holding the lock on the shared ScoppyHelper.
 * For the plus variant it first applies config and data sources. It then sends a sync status when
 * the global enabled flag is still false or when force is set, and sets the flag, so later
 * unforced runs skip the send. Exceptions are logged at level 6 and not rethrown.
 */
package app.device;

import app.billing.BillingGlobals;
import app.util.Check;
import app.data.ScoppyHelper;
import app.scope.ScopeConstants;
import app.scope.ScopeController;
import app.util.Logger;

public final class FrontendUpdateTask implements Runnable {
    public final InputBase owner; public final DeviceInfo frontendInfo; public final boolean force;

    public FrontendUpdateTask(DeviceSession owner, DeviceInfo frontendInfo, boolean force) {

        this.owner = owner; this.frontendInfo = frontendInfo; this.force = force;
    }

    @Override
    public final void run() {
        InputBase owner2 = this.owner;
        DeviceInfo frontendInfo2 = this.frontendInfo;
        boolean force2 = this.force; Check.checkParameter(owner2, "this$0");
        Check.checkParameter(frontendInfo2, "$globalFrontendInfo"); ScoppyHelper helper = ScopeConstants.helper;
        ScopeController scopecontroller = owner2.scope;
        int deviceId = owner2.index;
        // Because every run locks the same helper, two tasks cannot both see enabled as false and
        // both send the first sync.
        synchronized(helper) {
            Check.checkParameter(scopecontroller, "scoppy");
            try {
                if (frontendInfo2.isVariantPlus()) {
                    ScoppyHelper.processBibleConfig(scopecontroller, frontendInfo2);
                    ScoppyHelper.processDataSources(scopecontroller, frontendInfo2);
                }
                // The first run sends the status. After enabled is set, a run sends only when
                // force is true.
                if (!ScopeConstants.enabled || force2) {
                    // A status of 0 is rewritten to 11 only while billing is disabled, and this
                    // happens before the status is sent.
                    if (frontendInfo2.status == 0 && !BillingGlobals.enabled) {
                        frontendInfo2.status = 11;
                    }
                    ScoppyHelper.sendSyncStatus(frontendInfo2, deviceId);
                }
                ScopeConstants.enabled = true;
            } catch (Exception e) {
                Logger.writeLevel("a", 6, e);
            }
        }
    }
}
