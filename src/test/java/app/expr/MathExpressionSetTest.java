/*
 * Builds a formula from eight nodes, in the order function, operand, operator, function, operand,
 * operator, function, operand, and checks the text and value of the resulting Expression. The
 * first formula evaluates left to right: SQRT(16) - 1 is 3, and 3 x ABS(-2) is 6. The second shows
 * that a function in the first operator slot wraps the first operand, so ABS(-4) is 4 and the rest
 * is never used.
 */
package app.expr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How a math channel's formula (three operands, two operators) is built and evaluated. */
public class MathExpressionSetTest {
    private static ExprNode node(ExprType type, float value) {
        return new ExprNode(type, value);
    }

    /**
     * Value 0 for node types that carry no number.
     */
    private static ExprNode node(ExprType type) {
        return new ExprNode(type, 0f);
    }

    @Test
    public void operandsTakeTheirFunctionAndOperatorsApplyLeftToRight() {
        // SQRT(16) - 1, then x ABS(-2)
        MathExpressionSet formula = new MathExpressionSet(
                node(ExprType.SQRT), node(ExprType.CONST, 16f), node(ExprType.SUBTRACT),
                node(ExprType.UNARYNONE), node(ExprType.CONST, 1f), node(ExprType.MULTIPLY),
                node(ExprType.ABS), node(ExprType.CONST, -2f));
        Expression expression = formula.buildExpression();
        assertEquals("(SQRT(16.0) - 1.0) x ABS(-2.0)", expression.toExpression(" ", false));
        // SQRT(16) is 4, minus 1 is 3, and times ABS(-2), which is 2, gives 6; the leftmost pair
        // is grouped first.
        assertEquals(6f, expression.evaluate(new EvalContext(), 0), 0f);
    }

    @Test
    public void aFunctionAsFirstOperatorWrapsTheFirstOperandAndEndsTheFormula() {
        MathExpressionSet formula = new MathExpressionSet(
                node(ExprType.UNARYNONE), node(ExprType.CONST, -4f), node(ExprType.ABS),
                node(ExprType.UNARYNONE), node(ExprType.CONST, 1f), node(ExprType.ADD),
                node(ExprType.UNARYNONE), node(ExprType.CONST, 100f));
        Expression expression = formula.buildExpression();
        assertEquals("ABS(-4.0)", expression.toExpression(" ", false));
        // The ADD node and the operands 1 and 100 play no part in the result.
        assertEquals(4f, expression.evaluate(new EvalContext(), 0), 0f);
    }
}
