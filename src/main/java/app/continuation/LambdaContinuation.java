package app.continuation;

import app.util.Check;
import app.coroutine.Resumable;
import app.task.BaseRenderer;
import app.task.FunctionArity;

public abstract class LambdaContinuation extends ContextualContinuation implements FunctionArity {
    public final int label;

    public LambdaContinuation(Resumable next) {
        // A null next gives a null context, so getContext on this instance fails its null check.
        super(next, next != null ? next.getContext() : null);
        this.label = 2;
    }

    @Override
    public final int getArity() {
        return this.label;
    }

    @Override
    public final String toString() {
        Resumable e = this.completion;
        // With a completion, the base rendering is used; only a detached lambda goes through
        // renderLambdaToString.
        if (e != null) {
            return super.toString();
        }
        String rendered = BaseRenderer.renderLambdaToString(this);
        Check.requireExpressionValue(rendered, "renderLambdaToString(this)");
        return rendered;
    }
}
