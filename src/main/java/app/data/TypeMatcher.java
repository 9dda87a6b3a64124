package app.data;

import app.dialog.MathOperandSettingsDialog;
import app.expr.ExprType;
import app.expr.TitledExpr;
import app.task.DeviceSelection;

/**
 * Predicate over spinner items (TitledExpr) used to find the entry to preselect: kind 1 matches the
 * given ExprType, kind 2 the type of the dialog's current source node, kind 3 the ExprType held in
 * a DeviceSelection.
 */
public final class TypeMatcher {
    public final int kind;
    public final Object target;

    public TypeMatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object matches(Object item) {
        ExprType type = ((TitledExpr) item).type;
        switch (kind) {
            case 1:
                return type == (ExprType) target;
            case 2:
                return type == ((MathOperandSettingsDialog) target).sourceConfig.type;
            default:
                return type == ((DeviceSelection) target).value;
        }
    }
}
