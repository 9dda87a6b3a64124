package app.dialog;

import app.callback.OperandChangeListener;
import app.expr.ExprNode;
import app.task.BoundFunctionReference;

/**
 * Forwards operand results to MathSettingsFragment.setOperandValue. Both kinds behave the same
 * way.
 */
public final class OperandChangeCallback extends BoundFunctionReference implements OperandChangeListener {
    public final int kind;

    public OperandChangeCallback(int i, Object obj) {
        super(4, obj, MathSettingsFragment.class, "onOperandChangedCallback", "onOperandChangedCallback-rrmrYVo(Lxyz/zenlenex/scoppy/math/MathExprConfig;Lxyz/zenlenex/scoppy/math/MathExprConfig;II)V");
        this.kind = i;
    }

    /**
     * The arguments are, in order: source, function, channel id, operand index. This matches the
     * call made on OK.
     */
    public final void onOperandChanged(ExprNode p0, ExprNode p1, int p2, int p3) {
        switch (kind) {
            case 0: {
                MathSettingsFragment.setOperandValue((MathSettingsFragment) receiver, p0, p1, p2, p3);
                return;
            }
            default: {
                MathSettingsFragment.setOperandValue((MathSettingsFragment) receiver, p0, p1, p2, p3);
            }
        }
    }
}
