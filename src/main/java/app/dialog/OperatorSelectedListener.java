/*
 * Reacts to an operator spinner selection in the math settings screen. It copies the chosen
 * operator's type into the expression node tied to that spinner, then refreshes the row's summary
 * and visibility. An out-of-range pick or a failed lookup shows a toast instead.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.billing.AppContextProvider;
import app.expr.ExprNode;
import app.expr.ExprType;
import app.expr.TitledExpr;
import app.util.Check;

public final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MathSettingsFragment owner;
    public final int position;
    public final List operators;
    public final View view;

    public OperatorSelectedListener(ArrayList<TitledExpr> arrayList, MathSettingsFragment mathSettingsFragment, View view2, int position) {
        this.operators = arrayList;
        this.owner = mathSettingsFragment;
        this.view = view2;
        this.position = position;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view2, int pos, long id) {
        ExprNode operatorForSpinner;
        String str;
        // -1 is AdapterView.INVALID_POSITION; it and any index outside the operator list give the
        // same prompt.
        if (pos == -1) {
            str = "Please select an operator";
        } else if (pos < 0 || pos > kotlin.collections.CollectionsKt.getLastIndex(this.operators)) {
            str = "Please select an operator";
        } else {
            // The spinner's view id is the key the fragment uses to find which expression node
            // this spinner edits.
            Integer resId = adapterView != null ? Integer.valueOf(adapterView.getId()) : null;
            if (resId == null) {
                str = "Internal error 1";
            } else if ((operatorForSpinner = this.owner.getOperatorForSpinner(resId)) != null) {
                ExprType type = ((TitledExpr) this.operators.get(pos)).type;
                Check.checkParameterNotNull(type, "<set-?>");
                // The node is changed in place, so the summary and visibility refreshes below must
                // come after this assignment.
                operatorForSpinner.type = type;
                this.owner.updateExpressionSummary(this.view, this.position, null);
                this.owner.updateRowVisibility(this.view, this.position);
                return;
            } else {
                // The lookup found no node for this spinner, and the toast reports both the view
                // id and the item id.
                str = "Internal error 2: resId=" + resId + ", id=" + id;
            }
        }
        MathSettingsFragment.showToast(this.owner, this.view, str);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
