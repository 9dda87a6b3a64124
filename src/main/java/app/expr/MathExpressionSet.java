/*
 * Holds eight editable ExprNodes describing a short calculation chain and turns them into an
 * Expression tree, which stays cached while dirty is false. expr2 is a source and expr1 its unary.
 * expr7 either wraps that result in a unary or combines it with the operand built from expr4 and
 * expr3. When expr7 is binary, expr8 does the same with expr6 and expr5. Static helpers map node
 * types to tree nodes by ordinal, and save writes each node under per-index keys.
 */
package app.expr;

import app.scope.Settings;
import app.scope.SettingsStore;
import kotlin.text.StringsKt;
import app.util.Check;

public final class MathExpressionSet {
    public static final ExprNode NONE_NODE;
    public static final ExprNode ONE_NODE;
    public static final ExprNode DEFAULT_NODE;
    public ExprNode expr1;
    public ExprNode expr2;
    public ExprNode expr3;
    public ExprNode expr4;
    public ExprNode expr5;
    public ExprNode expr6;
    public ExprNode expr7;
    public ExprNode expr8;
    /**
     * The constructor sets this flag and buildExpression clears it. The nodes are public, so after
     * editing one the flag must be set again, or the old tree keeps being returned.
     */
    public boolean dirty;
    public Expression cachedExpr;

    static {
        NONE_NODE = new ExprNode(ExprType.UNARYNONE, 0.0f);
        ONE_NODE = new ExprNode(ExprType.CONST, 1.0f);
        // DEFAULT_NODE is the same instance as NONE_NODE, so changing one's fields changes the
        // other.
        DEFAULT_NODE = NONE_NODE;
    }

    /**
     * Arguments follow the constructor's order, not the field numbering. Each node is copied, and
     * the new set starts dirty, so it builds its own tree.
     */
    public final MathExpressionSet copy() {
        return new MathExpressionSet(this.expr1.copy(), this.expr2.copy(), this.expr7.copy(), this.expr3.copy(), this.expr4.copy(), this.expr8.copy(), this.expr5.copy(), this.expr6.copy());
    }

    public static final UnaryExpr makeUnaryOperand(ExprNode exprNode, ExprNode exprNode2) {
        Expression expression;
        // Ordinals 0, 1 and 2 give channel reads at indices 0, 1 and 4, ordinal 3 gives a
        // ConstantExpr of the node's value, and any other type gives a constant 999.
        switch (exprNode.type.ordinal()) {
            default:
                expression = new ConstantExpr(999.0f);
                break;

            case 3: {
                expression = new ConstantExpr(exprNode.value);
                break;
            }
            case 2: {
                expression = new ChannelExpr(exprNode.type, 4);
                break;
            }
            case 1: {
                expression = new ChannelExpr(exprNode.type, 1);
                break;
            }
            case 0: {
                expression = new ChannelExpr(exprNode.type, 0);
                break;
            }
        }

        // Even a NONE node here yields a UnaryExpr, one that passes the value through.
        return MathExpressionSet.wrapWithUnary(exprNode2, expression);
    }

    public static final UnaryExpr wrapWithUnary(ExprNode exprNode, Expression expression) {
        UnaryExpr unaryExpr;
        // By ordinal: ABS maps to 0, INVERT to 1, LN to 2, LOG to 3, RECIP to 5, SQRT to 6 and
        // SQUARE to 7. UNARYNONE and every type outside ordinals 5–11 map to the pass-through
        // opcode 4.
        switch (exprNode.type.ordinal()) {
            default:
                unaryExpr = new UnaryExpr(expression, 4);
                break;

            case 11: {
                unaryExpr = new UnaryExpr(expression, 2);
                break;
            }
            case 10: {
                unaryExpr = new UnaryExpr(expression, 3);
                break;
            }
            case 9: {
                unaryExpr = new UnaryExpr(expression, 6);
                break;
            }
            case 8: {
                unaryExpr = new UnaryExpr(expression, 7);
                break;
            }
            case 7: {
                unaryExpr = new UnaryExpr(expression, 5);
                break;
            }
            case 6: {
                unaryExpr = new UnaryExpr(expression, 1);
                break;
            }
            case 5: {
                unaryExpr = new UnaryExpr(expression, 0);
                break;
            }
            case 4: {
                unaryExpr = new UnaryExpr(expression, 4);
                break;
            }
        }

        return unaryExpr;
    }

    public final String describe(int exprIndex) {
        ExprNode exprNode;
        ExprNode operandNode;
        // Index 1 pairs expr1 with expr2, index 2 pairs expr3 with expr4, and index 3 pairs expr5
        // with expr6.
        if (exprIndex != 1) {
            if (exprIndex != 2) {
                if (exprIndex != 3) {
                    return "NOT IMPL.";
                }
                exprNode = this.expr5;
                operandNode = this.expr6;
            } else {
                exprNode = this.expr3;
                operandNode = this.expr4;
            }
        } else {
            exprNode = this.expr1;
            operandNode = this.expr2;
        }

        // ABS over CH1 gives ABS(CH1). NONE, CONST or a blank label leaves just the operand, such
        // as 2.5.
        if (!StringsKt.isBlank(exprNode.type.label)) {
            ExprType type = exprNode.type;
            if (type != ExprType.UNARYNONE && type != ExprType.CONST) {
                return exprNode.describe() + "(" + operandNode.describe() + ")";
            }
        }
        return operandNode.describe();
    }

    public static void saveNode(Settings settings, int presetIndex, ExprNode exprNode, int exprIndex) {
        ExprType type = exprNode.type;
        // For exprIndex 3 the keys are math-exp3-type and math-exp3-fe, each combined with
        // presetIndex by buildDefaultKey.
        String typeKey = "math-exp" + exprIndex + "-type";
        String valueKey = "math-exp" + exprIndex + "-fe";
        SettingsStore store;
        if (type == ExprType.UNARYNONE) {
            // No operation stored: the type and the value are both removed.
            store = (SettingsStore) settings;
            store.removeSetting(typeKey, presetIndex);
        } else {
            long code = type.code;
            store = (SettingsStore) settings;
            store.prefs.putLong(code, SettingsStore.buildDefaultKey(typeKey, presetIndex));
            // Only constant types keep a stored value; other types drop it, so no stale value
            // remains after switching away from CONST.
            if (type.constant) {
                float value = exprNode.value;
                store.prefs.putFloat(SettingsStore.buildDefaultKey(valueKey, presetIndex), value);
                return;
            }
        }

        store.removeSetting(valueKey, presetIndex);
    }

    public final void save(Settings settings, int presetIndex) {
        Check.checkNotNullParameter(settings, "settings");
        // Each node is saved under its own field number, so the call order does not affect the
        // keys.
        MathExpressionSet.saveNode(settings, presetIndex, this.expr1, 1);
        MathExpressionSet.saveNode(settings, presetIndex, this.expr2, 2);
        MathExpressionSet.saveNode(settings, presetIndex, this.expr7, 7);
        MathExpressionSet.saveNode(settings, presetIndex, this.expr3, 3);
        MathExpressionSet.saveNode(settings, presetIndex, this.expr4, 4);
        MathExpressionSet.saveNode(settings, presetIndex, this.expr8, 8);
        MathExpressionSet.saveNode(settings, presetIndex, this.expr5, 5);
        MathExpressionSet.saveNode(settings, presetIndex, this.expr6, 6);
    }

    public static final ArithmeticExpr makeBinary(ExprNode exprNode, Expression expression, UnaryExpr unaryExpr) {
        ArithmeticExpr arithmeticExpr;
        // By ordinal: ADD maps to opcode 0, SUBTRACT to 3, MULTIPLY to 2 and DIVIDE to 1. Other
        // types fall back to addition.
        switch (exprNode.type.ordinal()) {
            default:
                arithmeticExpr = new ArithmeticExpr(expression, unaryExpr, 0);
                break;

            case 15: {
                arithmeticExpr = new ArithmeticExpr(expression, unaryExpr, 1);
                break;
            }
            case 14: {
                arithmeticExpr = new ArithmeticExpr(expression, unaryExpr, 2);
                break;
            }
            case 13: {
                arithmeticExpr = new ArithmeticExpr(expression, unaryExpr, 3);
                break;
            }
            case 12: {
                arithmeticExpr = new ArithmeticExpr(expression, unaryExpr, 0);
                break;
            }
        }

        return arithmeticExpr;
    }

    public final Expression buildExpression() {
        // Example: expr2 CH1, expr1 NONE, expr7 ADD, expr4 CONST 2.0, expr3 ABS and expr8 NONE
        // build CH1 + ABS(2.0), which evaluates to 5.0 for a sample of 3.0.
        if (this.dirty) {
            Expression expression = MathExpressionSet.makeUnaryOperand(this.expr2, this.expr1);
            ExprNode operatorNode = this.expr7;
            ExprType exprType = operatorNode.type;
            if (exprType != ExprType.UNARYNONE) {
                int code = exprType.code;
                if (200 <= code && code < 300) {
                    expression = MathExpressionSet.wrapWithUnary(operatorNode, expression);
                } else if (exprType.isBinary()) {
                    UnaryExpr unaryExpr = MathExpressionSet.makeUnaryOperand(this.expr4, this.expr3);
                    expression = MathExpressionSet.makeBinary(this.expr7, expression, unaryExpr);
                }
                // expr8 is used only after a binary expr7, so a unary expr7 ends the chain.
                if (this.expr7.type.isBinary()) {
                    ExprNode exprNode = this.expr8;
                    ExprType expressionType = exprNode.type;
                    if (expressionType != ExprType.UNARYNONE) {
                        int nextCode = expressionType.code;
                        if (200 <= nextCode && nextCode < 300) {
                            expression = MathExpressionSet.wrapWithUnary(exprNode, expression);
                        } else if (expressionType.isBinary()) {
                            UnaryExpr unaryExpr = MathExpressionSet.makeUnaryOperand(this.expr6, this.expr5);
                            expression = MathExpressionSet.makeBinary(this.expr8, expression, unaryExpr);
                        }
                    }
                }
            }
            this.cachedExpr = expression;
            this.dirty = false;
        }
        return this.cachedExpr;
    }

    public MathExpressionSet(ExprNode exprNode, ExprNode exprNode2, ExprNode exprNode3, ExprNode exprNode4, ExprNode exprNode5, ExprNode exprNode6, ExprNode exprNode7, ExprNode exprNode8) {
        this.expr1 = exprNode;
        this.expr2 = exprNode2;
        this.expr7 = exprNode3;
        this.expr3 = exprNode4;
        this.expr4 = exprNode5;
        this.expr8 = exprNode6;
        this.expr5 = exprNode7;
        this.expr6 = exprNode8;
        // Starting dirty makes the first buildExpression replace the placeholder constant 0.
        this.dirty = true;
        this.cachedExpr = new ConstantExpr(0.0f);
    }
}
