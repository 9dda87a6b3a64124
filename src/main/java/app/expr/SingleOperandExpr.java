/*
 * Base for nodes with one child operand; resolution is forwarded to that child.
 */
package app.expr;

public abstract class SingleOperandExpr extends Expression {
    public final Expression operand;

    @Override
    public final void resolve() {
        this.operand.resolve();
    }

    public SingleOperandExpr(ExprType exprType, Expression expression) {
        super(exprType);
        this.operand = expression;
    }

}
