/*
 * Supplies an activity's view-model parts on demand: mode 0 returns its default
 * ViewModelProvider.Factory and any other mode returns its ViewModelStore, each checked for null
 * before it is returned. One instance per mode gives the factory and the store that a
 * ViewModelProvider needs for that activity.
 */
package app.listeners;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import app.util.Check;
import app.task.LambdaBase;

public final class ViewModelLambda extends LambdaBase implements Function0 {
    public final int mode;
    public final ComponentActivity activity;

    public ViewModelLambda(ComponentActivity owner, int mode) {
        super(0);
        this.mode = mode;
        this.activity = owner;
    }

    @Override
    public final Object invoke() {
        ComponentActivity host = activity;
        switch (this.mode) {
            case 0: {
                ViewModelProvider.Factory x = host.getDefaultViewModelProviderFactory();
                Check.checkExpressionValueIsNotNull(x, "defaultViewModelProviderFactory");
                return x;
            }
            default: {
                ViewModelStore x = host.getViewModelStore();
                Check.checkExpressionValueIsNotNull(x, "viewModelStore");
                return x;
            }
        }
    }
}
