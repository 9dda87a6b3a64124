/*
 * Runs one activity action chosen by actionId, so that callers can post it to a thread or handler.
 * Actions 0, 1 and 4 refresh ad visibility, 3 finishes the activity and removes its task, and 5
 * does nothing. Action 2 runs the signature verifier and then loads configuration text into a
 * scope host. Any other id refreshes the wave views when a scope controller exists.
 */
package app.listeners;

import android.app.Application;
import android.content.Context;


import app.util.Logger;
import app.common.SignatureVerifier;
import app.data.ScoppyHelper;
import app.util.Check;
import app.scope.ScopeBase;
import app.scope.ScopeConstants;
import app.scope.ScopeController;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class ScopeTask implements Runnable {
    public final int actionId;
    public final ScopeActivity activity;

    public ScopeTask(ScopeActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }

    @Override
    public final void run() {
        ScopeActivity activity = this.activity;
        // Ids outside 0 to 5 fall to the default branch; ScopeCallback posts 6 to reach it.
        switch (actionId) {
            case 0: {
                Check.checkParameterIsNotNull(activity, "this$0");
                ScopeActivity hostActivity = activity;
                hostActivity.refreshAdVisibility();
                return;
            }
            case 1: {
                Check.checkParameterIsNotNull(activity, "this$0");
                ScopeActivity hostActivity = activity;
                hostActivity.refreshAdVisibility();
                return;
            }
            case 2: {
                Check.checkParameterIsNotNull(activity, "this$0");
                ScopeActivity scopeActivity = activity;
                // A destroyed activity skips both verification and config loading.
                if (scopeActivity.isDestroyed()) {
                    return;
                }
                SignatureVerifier verifier = SignatureVerifier.getInstance();
                // The method reference is created once and cached on the singleton, so later runs
                // reuse it; if pendingTask is already set, that task runs instead.
                if (verifier.pendingTask == null) {
                    SignatureVerifier target = verifier;
                    verifier.pendingTask = target::verify;
                }
                // This call is outside the try block, so an exception from it reaches the caller
                // instead of being logged.
                verifier.pendingTask.run();

                ScopeController scoppy = scopeActivity.scoppy;
                ScopeBase host;
                if (scoppy != null) {
                    host = scoppy.host;
                } else {
                    host = null;
                }
                ScopeBase resolvedHost = host;
                ScopeBase targetHost;
                // With no controller or no host, a new host is made from the application through
                // createScopeViewModel, so config loading still goes ahead.
                if (resolvedHost == null) {
                    Application application = scopeActivity.getApplication();
                    Check.checkExpressionValueIsNotNull(application, "application");
                    targetHost = ScoppyHelper.createScopeViewModel(application);
                } else {
                    targetHost = resolvedHost;
                }
                ScoppyHelper helper = ScopeConstants.helper;
                try {
                    Context context = scopeActivity.getApplicationContext();
                    Check.checkExpressionValueIsNotNull(context, "activity.applicationContext");
                    String fetched = ScoppyHelper.fetchConfigText(context);
                    // A null fetch leaves nothing to apply. Any exception from fetching or
                    // processing is logged and not rethrown.
                    if (fetched != null) {
                        ScoppyHelper.processConfig(scopeActivity, targetHost, fetched);
                    }
                } catch (Exception e) {
                    Logger.log("a", 6, e, "gAPC");
                }
                return;
            }
            case 3: {
                Check.checkParameterIsNotNull(activity, "this$0");
                ScopeActivity inner = activity;
                inner.finishAndRemoveTask();
                return;
            }
            case 4: {
                Check.checkParameterIsNotNull(activity, "this$0");
                ScopeActivity hostActivity = activity;
                hostActivity.refreshAdVisibility();
                return;
            }
            case 5: {
                Check.checkParameterIsNotNull(activity, "this$0");
                return;
            }
            default: {
                Check.checkParameterIsNotNull(activity, "this$0");
                ScopeActivity target = activity;
                // No wave view update happens until the activity has a controller.
                ScopeController scoppy = target.scoppy;
                if (scoppy != null) {
                    target.updateWaveViews(scoppy);
                    return;
                }
                return;
            }
        }
    }
}
