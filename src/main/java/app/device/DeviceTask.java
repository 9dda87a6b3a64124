/*
 * Kotlin no-argument lambda that runs one of two scope actions chosen by `type` and returns
 * `Unit`. Type 0 puts the scope controller for the owner's context into mode 2. Any other type
 * re-reads the stored voltage selection and pushes it into the owner's connector. That branch
 * requires the owner to be a `DeviceConnection`.
 */
package app.device;

import app.scope.ScopeController;
import app.scope.SettingsStore;
import app.util.ScopeUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeviceTask extends Lambda implements Function0 {
    public final int type;
    public final InputBase owner;

    public DeviceTask(final InputBase input, final int t) {
        super(0);
        this.type = t;
        this.owner = input;
    }

    @Override
    public final Object invoke() {
        // Both branches run the same action and return `Unit`, so `invoke` behaves the same for
        // every type.
        Unit unit = Unit.INSTANCE;
        switch (type) {
            case 0:
                run();
                return unit;

            default:
                run();
                return unit;

        }
    }

    public final void run() {
        switch (type) {

            case 0:
                ScopeController device = ScopeController.companion.getScoppy(owner.context);
                device.setMode(2);
                return;
            default:
                // The cast throws `ClassCastException` when a non-zero type is paired with an
                // owner that is not a `DeviceConnection`.
                DeviceConnection deviceConnection = (DeviceConnection) owner;
                SettingsStore store = (SettingsStore) deviceConnection.context.settings;
                int voltageIndex = store.getNcm();
                ScoppyConnector connector = deviceConnection.session;
                String prefKey = ScopeUtils.getVoltageLabel(store, voltageIndex);
                // `mode` and `target` are written together under `paramLock`, so a reader holding
                // the same lock never sees a new mode with the old label.
                synchronized (connector.paramLock) {
                    connector.mode = voltageIndex;
                    connector.target = prefKey;
                }
                // The cached address is cleared after the new parameters are in place, which makes
                // the connector resolve again with them.
                connector.resolvedAddress = null;
                return;

        }
    }
}
