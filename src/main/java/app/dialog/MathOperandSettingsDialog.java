/*
 * A dialog fragment for editing one operand of a math expression, made of a source node and a
 * function node. Its inputs are static fields (operandIndex, channelId, channelName, mathConfigs,
 * operandCallback) that are set before it is shown, and onCreateDialog reads them. The instance
 * fields sourceConfig and functionConfig hold the nodes being edited. Two spinners, whose
 * selection listeners receive this fragment and the layout, list the choices for these nodes. The
 * OK and Help buttons get no click listener here; the show listener receives the layout, the
 * dialog and the fragment.
 */
package app.dialog;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function4;
import app.channel.InputController;
import app.collections2.CollectionsKt;
import app.data.ScoppyHelper;
import app.data.TypeMatcher;
import app.expr.ExprNode;
import app.expr.ExprType;
import app.expr.MathExpressionSet;
import app.expr.TitledExpr;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import app.scoppy.ui.ScoppyMenuHelper;
import xyz.zenlenex.scoppy.R;

public final class MathOperandSettingsDialog extends DialogFragment {
    public static final ChannelAction companion = new ChannelAction(7, 0);

    /**
     * Source choices are every source type except CHANNEL_MATH1, with CONST shown as "Constant".
     */
    public final ArrayList<TitledExpr> sourceItems;
    public final ArrayList<TitledExpr> functionItems;

    /**
     * Static, so it is shared by every instance and cleared in onDestroy so that no callback
     * outlives the dialog.
     */
    public static Function4 operandCallback;
    /**
     * These defaults stay in place when operandIndex has no mapping in onCreateDialog.
     */
    public ExprNode sourceConfig = MathExpressionSet.ONE_NODE;
    public ExprNode functionConfig = MathExpressionSet.NONE_NODE;

    /**
     * Values 1 to 3 select a pair of stored expressions; any other value leaves both spinners
     * unpopulated.
     */
    public static int operandIndex;
    /**
     * MathChannelClickListener writes this while holding the companion's lock.
     */
    public static int channelId = 4;
    public static String channelName = "???";
    public static MathExpressionSet mathConfigs = ScoppyMenuHelper.createExpressionSet();

    public MathOperandSettingsDialog() {
        ArrayList<ExprType> sourceTypes = ExprType.sourceTypes;
        // collectionSizeOrDefault only presizes the list, with 10 used when the size is unknown.
        ArrayList<TitledExpr> sourceList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sourceTypes, 10));
        for (ExprType type : sourceTypes) {
            sourceList.add(type == ExprType.CONST ? new TitledExpr(type, "Constant") : new TitledExpr(type, type.label));
        }
        // CHANNEL_MATH1 is not offered as a source
        ArrayList<TitledExpr> filtered = new ArrayList<>();
        for (TitledExpr item : sourceList) {
            if (item.type != ExprType.CHANNEL_MATH1) {
                filtered.add(item);
            }
        }
        sourceItems = filtered;
        ArrayList<ExprType> functionTypes = ExprType.unaryTypes;
        ArrayList<TitledExpr> functionList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(functionTypes, 10));
        for (ExprType type : functionTypes) {
            functionList.add(new TitledExpr(type, type.label));
        }
        functionItems = functionList;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        // Clearing the shared callback here means a later commit with no new listener notifies
        // nothing.
        operandCallback = null;
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater;
        View customLayout;
        FragmentActivity fragmentActivity = getActivity();
        // A detached fragment cannot build the dialog.
        if (fragmentActivity == null)
            throw new IllegalStateException("Activity cannot be null");
        Application application = fragmentActivity.getApplication();
        AndroidLogger sgViewModel = ScoppyHelper.createScopeViewModel(application);
        ScopeController.companion.getScoppy(sgViewModel);
        InputController.uiPoster.getCalibration(sgViewModel);

        layoutInflater = requireActivity().getLayoutInflater();
        // The layout is inflated with a null parent because the AlertDialog supplies its container
        // through setView.
        customLayout = layoutInflater.inflate(R.layout.math_operand_settings, null);

        ExprNode operandNode = null;
        // Source nodes map as operand 1 to expr2, 2 to expr4 and 3 to expr6; function nodes map to
        // expr1, expr3 and expr5.
        switch (operandIndex) {
            case 1:
                operandNode = mathConfigs.expr2;
                break;
            case 2:
                operandNode = mathConfigs.expr4;
                break;
            case 3:
                operandNode = mathConfigs.expr6;
                break;
        }
        if (operandNode != null) {
            // The spinners and the extra row work on sourceConfig, which is replaced here with
            // operandNode.copy() instead of referring to the mathConfigs field directly.
            sourceConfig = operandNode.copy();
            ExprNode functionNode = null;
            switch (operandIndex) {
                case 1:
                    functionNode = mathConfigs.expr1;
                    break;
                case 2:
                    functionNode = mathConfigs.expr3;
                    break;
                case 3:
                    functionNode = mathConfigs.expr5;
                    break;
            }
            // The spinners get adapters and listeners only when both nodes are found.
            if (functionNode != null) {
                functionConfig = functionNode.copy();
                ArrayList<TitledExpr> sourceItems = this.sourceItems;
                Spinner spinner = customLayout.findViewById(R.id.math_operand_settings_source_type_spinner);
                spinner.setAdapter(new ArrayAdapter(
                        customLayout.getContext(), R.layout.subhead_spinner_dropdown_item, sourceItems)
                );
                // select the first matching entry, or the first entry if none matches
                TypeMatcher sourceMatcher = new TypeMatcher(2, this);
                // For items [A, B, C] where only C matches, i ends at 2, and when nothing matches
                // the loop resets i to 0.
                Iterator iterator = sourceItems.iterator();
                int i = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        i = 0;
                        break;
                    }
                    if ((Boolean) sourceMatcher.matches(iterator.next())) {
                        break;
                    }
                    i++;
                }
                spinner.setSelection(i);
                // Kind 1 marks the source spinner and kind 0 the function spinner.
                spinner.setOnItemSelectedListener(new SpinnerSelectionListener(sourceItems, this, customLayout, 1));
                // Run once now so that the extra row matches the initial source before any
                // selection event.
                updateExtraRow(customLayout);

                ArrayList<TitledExpr> functionItems = this.functionItems;
                Spinner spinner2 = customLayout.findViewById(R.id.math_operand_settings_function_spinner);
                spinner2.setAdapter(new ArrayAdapter(
                        customLayout.getContext(), R.layout.subhead_spinner_dropdown_item, functionItems)
                );
                ExprType functionType = functionConfig.type;
                // The function matcher compares against the current function type, while the
                // source matcher above is given the fragment itself.
                TypeMatcher functionMatcher = new TypeMatcher(1, functionType);
                Iterator iterator2 = functionItems.iterator();
                int i2 = 0;
                while (true) {
                    if (!iterator2.hasNext()) {
                        i2 = 0;
                        break;
                    }
                    if ((Boolean) functionMatcher.matches(iterator2.next())) {
                        break;
                    }
                    i2++;
                }
                spinner2.setSelection(i2);
                spinner2.setOnItemSelectedListener(new SpinnerSelectionListener(functionItems, this, customLayout, 0));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setView(customLayout);
        // For example, operand 2 of a channel named "M1" gets the title "Math Settings - M1 -
        // Operand 2".
        StringBuilder builder2 = new StringBuilder();
        builder2.append("Math Settings - ");
        builder2.append(channelName);
        builder2.append(" - Operand ");
        builder2.append(operandIndex);
        builder.setTitle(builder2.toString());
        builder.setNegativeButton("Cancel", new DialogCancelListener(9));
        // Passing null still creates the OK and Help buttons.
        builder.setPositiveButton("OK", null);
        builder.setNeutralButton("Help", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(1, customLayout, dialog, this));

        return dialog;
    }

    /**
     * Shows the extra row only for constant source types and fills it from sourceConfig.value, so
     * 2.5 appears as "2.5". The visibility values 0 and 8 are View.VISIBLE and View.GONE.
     */
    public final void updateExtraRow(View view) {
        boolean isConst = sourceConfig.type.constant;
        EditText extraEdittext = view.findViewById(R.id.math_operand_settings_source_extra_edittext);
        TableRow extraRow = (TableRow) view.findViewById(R.id.math_operand_settings_source_extra_row);
        if (isConst) {
            extraEdittext.setText("" + sourceConfig.value);
        }
        extraRow.setVisibility(isConst ? 0 : 8);
    }
}
