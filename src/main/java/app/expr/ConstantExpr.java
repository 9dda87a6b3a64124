/*
 * Leaf holding a fixed float that evaluates to that value for every sample and renders as its
 * decimal text, for example 1.0f as 1.0.
 */
package app.expr;

import app.util.Check;

public final class ConstantExpr extends LeafExpr {
    public final float value;

    @Override
    public final String toExpression(String string, boolean z) {
        return String.valueOf(this.value);
    }

    @Override
    public final float evaluate(EvalContext dataSource, int n) {
        Check.checkNotNullParameter(dataSource, "dataSource");
        return this.value;
    }

    public ConstantExpr(float value) {
        super(ExprType.CONST);
        this.value = value;
    }

}
