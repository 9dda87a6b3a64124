/*
 * Base for nodes with a left and a right child. Resolution recurses into both. Rendering is infix
 * with the type's symbol, or LABEL(left, right) when the type has no symbol.
 */
package app.expr;

public abstract class BinaryExpr extends Expression {
    public final Expression left;
    public final Expression right;

    @Override
    public final void resolve() {
        this.left.resolve();
        this.right.resolve();
    }

    // z wraps the whole infix expression in parentheses.
    @Override
    public final String toExpression(String delimiter, boolean z) {
        String str = this.type.symbol;
        if (str != null) {
            if (z) {
                var operand3 = formatOperand(this.right, delimiter);
                return "(" + formatOperand(this.left, delimiter) + delimiter + str + delimiter + operand3 + ")";
            }
            // A left child that is itself an infix binary is parenthesised. With a space
            // delimiter, ADD of CH1 and CH2 fed into MULTIPLY with CH3 renders as (CH1 + CH2) x
            // CH3.
            boolean bl = this.left.type.isBinary() && this.left.type.symbol != null;
            return this.left.toExpression(delimiter, bl) + delimiter + str + delimiter + Expression.formatOperand(this.right, delimiter);
        }
        return this.type.label + "(" + Expression.formatOperand(this.left, delimiter) + "," + delimiter + Expression.formatOperand(this.right, delimiter) + ")";
    }

    public BinaryExpr(ExprType type, Expression left, UnaryExpr right) {
        super(type);
        this.left = left;
        this.right = right;
    }
}
