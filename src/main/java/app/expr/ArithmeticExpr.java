/*
 * Evaluates a two-operand arithmetic node. One integer opcode picks both the ExprType handed to
 * BinaryExpr, which governs rendering, and the float operation that evaluate applies to the two
 * child results. On each call both children are evaluated with the same context and sample
 * argument n.
 */
package app.expr;

import app.util.Check;

public final class ArithmeticExpr extends BinaryExpr {
    public final int opcode;

    // Maps an opcode to the expression type handed to the superclass.
    private static ExprType typeOf(int opcode) {
        // Opcode 0 and unknown codes give ADD; opcode 1 reaches DIVIDE by leaving the switch.
        switch (opcode) {
            default:
                return ExprType.ADD;
            case 3:
                return ExprType.SUBTRACT;
            case 2:
                return ExprType.MULTIPLY;
            case 1:
        }
        return ExprType.DIVIDE;
    }

    @Override
    public final float evaluate(EvalContext evalContext, int n) {
        // Opcode 0 adds, 1 divides and 2 multiplies; every other opcode, 3 included, subtracts, so
        // children 6 and 3 give 9, 2, 18 and 3. Float division raises no exception: 1.0 divided by
        // 0.0 yields Infinity.
        switch (this.opcode) {

            case 0: {
                Check.checkNotNullParameter(evalContext, "dataSource");
                return this.left.evaluate(evalContext, n) + this.right.evaluate(evalContext, n);
            }
            case 1: {
                Check.checkNotNullParameter(evalContext, "dataSource");
                return this.left.evaluate(evalContext, n) / this.right.evaluate(evalContext, n);
            }
            case 2: {
                Check.checkNotNullParameter(evalContext, "dataSource");
                return this.left.evaluate(evalContext, n) * this.right.evaluate(evalContext, n);
            }
        }

        Check.checkNotNullParameter(evalContext, "dataSource");
        return this.left.evaluate(evalContext, n) - this.right.evaluate(evalContext, n);
    }

    public ArithmeticExpr(Expression expression, UnaryExpr unaryExpr, int n) {
        super(ArithmeticExpr.typeOf(n), expression, unaryExpr);
        this.opcode = n;
    }
}
