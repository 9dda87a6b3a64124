/*
 * Base for childless nodes: resolve has nothing to visit, and rendering defaults to the type's
 * label.
 */
package app.expr;

public abstract class LeafExpr extends Expression {
    @Override
    public final void resolve() {
    }

    @Override
    public String toExpression(String string, boolean z) {
        return this.type.label;
    }

    public LeafExpr(ExprType exprType) {
        super(exprType);
    }

}
