/*
 * Exposes a function object's parameter count; LambdaBase returns the value given to its
 * constructor.
 */
package app.task;

import kotlin.jvm.internal.FunctionBase;

public interface Arity extends FunctionBase {
    int getArity();
}
