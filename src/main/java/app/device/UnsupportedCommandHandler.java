/*
 * An input for code 203 that sets status 3 at construction. Its start, stop and data callbacks
 * each check their argument and then throw NotYetImplementedError. Only construction completes
 * normally, so a caller that starts, stops or feeds it data gets that error, or a parameter
 * failure first when the argument is null.
 */
package app.device;

import app.util.Check;
import app.common.NotYetImplementedError;
import app.scope.ScopeBase;
import app.scope.ScopeController;

public final class UnsupportedCommandHandler extends InputBase {

    public UnsupportedCommandHandler(ScopeBase scoppyContext) {
        super(scoppyContext, 203);
        Check.checkParameter(scoppyContext, "scoppyContext");
        this.setStatus(3);
    }

    @Override // app.device.InputBase
    public final void onStart(ScopeController scp) {
        Check.checkParameter(scp, "scp");
        throw new NotYetImplementedError();
    }

    @Override // app.device.InputBase
    public final void onStop(ScopeController scp) {
        Check.checkParameter(scp, "scp");
        throw new NotYetImplementedError();
    }

    @Override // app.device.InputBase
    public final void onData(int channel, byte[] data) {
        Check.checkParameter(data, "data");
        throw new NotYetImplementedError();
    }
}
