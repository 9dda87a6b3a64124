/*
 * Applies the YT switch choice when invoked. It looks up the device connection state through the
 * fragment's application and stores ytEnabled as the primary flag. It then sets paused, clears
 * active, sets mode 1 and posts the updated state. It must run while the fragment is attached,
 * because requireActivity is called.
 */
package app.render;

import android.app.Application;

import kotlin.Unit;
import app.data.ScoppyHelper;
import kotlin.jvm.functions.Function0;
import app.util.Check;
import app.scope.AndroidLogger;
import app.scope.ConnectionState;
import app.scope.ScopeController;
import app.task.LambdaBase;

public final class XySettingsAction extends LambdaBase implements Function0 {
    public final XyFragment fragment;
    public final boolean ytEnabled;

    @Override
    public final Object invoke() {

        Application application = fragment.requireActivity().getApplication();
        Check.checkNotNullValue(application, "requireActivity().application");
        AndroidLogger scope = ScoppyHelper.createScopeViewModel(application);
        ConnectionState settings = ScopeController.companion.getScoppy(scope).device;
        settings.primary = this.ytEnabled;
        settings.paused = true;
        settings.active = false;
        settings.mode = 1;
        settings.post(0, settings);

        return Unit.INSTANCE;
    }

    public XySettingsAction
    (final XyFragment fragment,
     final boolean ytEnabled) {
        super(0);
        this.fragment = fragment;
        this.ytEnabled = ytEnabled;
    }
}
