/*
 * Mutable pair of an ExprType and a float; describe renders it as text and copy gives an
 * independent node.
 */
package app.expr;

import app.util.Check;

public final class ExprNode {
    public ExprType type;
    public float value;

    public final String describe() {
        String str;
        // Only CONST is built with constant set, so it renders as its value alone, for example
        // 2.5.
        if (this.type.constant) {
            if (this.type == ExprType.CONST) {
                return String.valueOf(this.value);
            }
            str = this.type.label + "(" + this.value + ")";
        } else {
            str = this.type.label;
        }
        return str;
    }

    public final ExprNode copy() {
        return new ExprNode(this.type, this.value);
    }

    public ExprNode(ExprType exprType, float f) {
        Check.checkNotNullParameter(exprType, "exprType");
        this.type = exprType;
        this.value = f;
    }
}
