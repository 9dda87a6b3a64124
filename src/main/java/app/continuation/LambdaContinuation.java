/*
 * Continuation base for suspend lambdas. The context is taken from the completion passed in, or is
 * null when there is none. getArity reports the arity 2 fixed in label. toString renders the
 * lambda through kotlin Reflection only when no completion is attached; otherwise it uses the
 * inherited text.
 */
package app.continuation;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Reflection;

import app.util.Check;
import app.task.Arity;

public abstract class LambdaContinuation extends ContextualContinuation implements Arity {
    public final int label;

    public LambdaContinuation(Continuation next) {
        super(next, next != null ? next.getContext() : null);
        this.label = 2;
    }

    @Override
    public final int getArity() {
        return this.label;
    }

    @Override
    public final String toString() {
        Continuation e = getCompletion();
        if (e != null) {
            return super.toString();
        }
        String rendered = Reflection.renderLambdaToString(this);
        Check.requireExpressionValue(rendered, "renderLambdaToString(this)");
        return rendered;
    }
}
