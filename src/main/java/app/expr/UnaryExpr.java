/*
 * Single-operand operation node. One integer opcode picks both the ExprType used for its label and
 * the float function that evaluate applies to the child's result. Opcode 4 passes the value
 * through and adds nothing to the rendered text.
 */
package app.expr;

import app.util.Check;

public final class UnaryExpr extends SingleOperandExpr {
    public final int opcode;

    // Maps an opcode to the expression type handed to the superclass.
    private static ExprType typeOf(int opcode) {
        // Opcode 7 reaches SQUARE by leaving the switch; codes outside 0–7 give ABS.
        switch (opcode) {
            default:
                return ExprType.ABS;
            case 1:
                return ExprType.INVERT;
            case 2:
                return ExprType.LN;
            case 3:
                return ExprType.LOG;
            case 4:
                return ExprType.UNARYNONE;
            case 5:
                return ExprType.RECIP;
            case 6:
                return ExprType.SQRT;
            case 7:
        }
        return ExprType.SQUARE;
    }

    @Override
    public final float evaluate(EvalContext evalContext, int n) {
        // Results follow float and Math rules and raise no exceptions: LN of 0 is -Infinity, LN or
        // SQRT of a negative is NaN, and RECIP of 0 is Infinity. Opcode 3 on 100 yields 2.0.
        switch (this.opcode) {

            case 0: {
                Check.checkNotNullParameter(evalContext, "dataSource");
                return Math.abs(this.operand.evaluate(evalContext, n));
            }
            case 1:
                Check.checkNotNullParameter(evalContext, "dataSource");
                return -1.0f * this.operand.evaluate(evalContext, n);
            case 2:
                Check.checkNotNullParameter(evalContext, "dataSource");
                return (float) Math.log(this.operand.evaluate(evalContext, n));
            case 3:
                Check.checkNotNullParameter(evalContext, "dataSource");
                return (float) Math.log10(this.operand.evaluate(evalContext, n));
            case 4:
                Check.checkNotNullParameter(evalContext, "dataSource");
                return this.operand.evaluate(evalContext, n);
            case 5:
                Check.checkNotNullParameter(evalContext, "dataSource");
                return 1.0f / this.operand.evaluate(evalContext, n);
            case 6:
                Check.checkNotNullParameter(evalContext, "dataSource");
                return (float) Math.pow(this.operand.evaluate(evalContext, n), 0.5f);
            // Opcode 7 and every code not listed above square the operand, so -3 yields 9.0.
            case 7:
                break;
        }
        Check.checkNotNullParameter(evalContext, "dataSource");
        return (float) Math.pow(this.operand.evaluate(evalContext, n), 2);
    }

    @Override
    public final String toExpression(String string, boolean bl) {
        // SQRT over CH1 renders as SQRT(CH1); the bl flag is ignored.
        if (this.opcode != 4) {
            return this.type.label + "(" + Expression.formatOperand(this.operand, string) + ")";
        }
        return Expression.formatOperand(this.operand, string);
    }

    public UnaryExpr(Expression expression, int n) {
        super(UnaryExpr.typeOf(n), expression);
        this.opcode = n;
    }
}
