package render;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.render.ViewFactory;
import app.task.LambdaBase;

/**
 * Runs on the background executor: builds (or looks up) the app's ScopeController and posts it to
 * the view model's live data, so observers bind it on the main thread.
 */
public final class ViewModelTask extends LambdaBase implements Function0 {
    public final ViewFactory factory;
    public final int kind;

    public ViewModelTask(ViewFactory factory, int kind) {
        super(0);
        this.factory = factory;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        this.factory.liveData.postValue(this.factory.createScope());
        return Unit.INSTANCE;
    }
}
