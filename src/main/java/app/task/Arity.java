package app.task;

/**
 * Number of parameters a function object takes; LambdaBase fixes it at construction.
 */
public interface Arity {
    int arity();
}
