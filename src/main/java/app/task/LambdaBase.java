package app.task;

import java.io.Serializable;

import kotlin.jvm.internal.ReflectionFactory;

import app.util.Check;

/**
 * Base for function objects. The arity never changes after construction, and toString delegates to
 * the reflection factory's renderLambdaToString, checking its result for null.
 */
public abstract class LambdaBase implements Arity, Serializable {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        ReflectionFactory renderer = Reflection.factory;
        String ret = renderer.renderLambdaToString(this);
        Check.checkExpressionValueIsNotNull(ret, "renderLambdaToString(this)");
        return ret;
    }
}
