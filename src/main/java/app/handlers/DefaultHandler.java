package app.handlers;

import app.device.DataCommandHandler;
import app.scope.ScopeBase;

/**
 * The handler the Demox input registers with its scope context when it closes. The code says no more
 * of its work than that: it only holds the input (parent) and itself (target).
 */
public final class DefaultHandler implements Handler {
    public final DataCommandHandler parent;
    public final Handler target;

    public DefaultHandler(ScopeBase context, DataCommandHandler parent) {
        this.parent = parent;
        this.target = this;
    }
}
