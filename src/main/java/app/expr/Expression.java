/*
 * Root of the expression tree: every node carries a non-null ExprType, and subclasses supply
 * resolution, text rendering and float evaluation.
 */
package app.expr;

import app.util.Check;

public abstract class Expression {
    public final ExprType type;

    /**
     * Renders a child without requesting parentheses.
     */
    public static String formatOperand(Expression expression, String string) {
        return expression.toExpression(string, false);
    }

    public abstract void resolve();

    public abstract String toExpression(String string, boolean bl);

    public abstract float evaluate(EvalContext evalContext, int n);

    public Expression(ExprType type) {
        Check.checkNotNullParameter(type, "exprType");
        this.type = type;
    }
}
