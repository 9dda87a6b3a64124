package app.task;

import java.io.Serializable;

import app.util.Check;

/**
 * Base for function objects. The arity never changes after construction, and toString delegates to
 * BaseRenderer.renderLambda, checking its result for null.
 */
public abstract class LambdaBase implements Arity, Serializable {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public final int arity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        BaseRenderer renderer = Reflection.factory;
        renderer.getClass();
        String ret = BaseRenderer.renderLambda(this);
        Check.checkExpressionValueIsNotNull(ret, "renderLambdaToString(this)");
        return ret;
    }
}
