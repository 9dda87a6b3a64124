/*
 * Adapts a four-argument Kotlin function to MathSettingsFragment.setOperandValue: invoke unboxes
 * the source node, the function node, the channel id and the operand index, then forwards them to
 * the fragment held as the reference's receiver.
 */
package app.dialog;

import kotlin.jvm.functions.Function4;
import app.expr.ExprNode;
import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class OperandChangeCallback extends FunctionReferenceImpl implements Function4 {
    public final int kind;

    public OperandChangeCallback(int i, Object obj) {
        // The fragment passed as obj becomes the receiver that onOperandChanged casts back.
        super(4, obj, MathSettingsFragment.class, "onOperandChangedCallback", "onOperandChangedCallback-rrmrYVo(Lxyz/zenlenex/scoppy/math/MathExprConfig;Lxyz/zenlenex/scoppy/math/MathExprConfig;II)V", 0);
        this.kind = i;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2, Object p3) {
        onOperandChanged((ExprNode) p0, (ExprNode) p1, ((Number) p2).intValue(), ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    /**
     * Both kinds make the same call, so the kind value does not change the result.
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
