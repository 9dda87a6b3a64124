/*
 * Shows a dialog for editing the two math channels, MA1 and MA2 (channel indices 4 and 5). Each
 * channel is built from up to three operands joined by two operator spinners. onCreateDialog
 * inflates the layout and keeps it in rootView. onStart then loads each channel's expression set
 * and on/off state into operandStates and enabledStates, and binds every widget from those two
 * maps. Spinner, switch and operand-button listeners, and the static setOperandValue, write back
 * into the same maps and refresh the row visibility and summary text. The maps are always queried
 * with freshly built ChannelId keys, so lookups depend on ChannelId comparing by value.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.collections2.CollectionsKt;
import app.billing.AppContextProvider;
import app.data.TypeMatcher;
import app.data.ScoppyHelper;
import app.diagnostics.DialogCancelListener;
import androidx.appcompat.app.AlertDialog;
import app.expr.ExprNode;
import app.expr.ExprType;
import app.expr.Expression;
import app.expr.MathExpressionSet;
import app.expr.TitledExpr;
import app.session.ToastHelper;
import app.task.DeviceSelection;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import app.common.Pair;
import xyz.zenlenex.scoppy.R;

public final class MathSettingsFragment extends DialogFragment {

    /**
     * Null until onCreateDialog inflates the layout; onStart and setOperandValue skip all view
     * work while it is null.
     */
    public View rootView;

    /**
     * Spinner entries in a fixed order: every unary type, then every binary type, then UNARYNONE,
     * each titled with its label; setupOperatorSpinner selects positions in this list.
     */
    public final ArrayList<TitledExpr> operatorChoices;
    /**
     * Per-channel expression state keyed by channel 4 or 5 and filled in onStart; every binder
     * returns early or falls back for a channel missing here.
     */
    public final LinkedHashMap<ChannelId, MathExpressionSet> operandStates=new LinkedHashMap<>();
    /**
     * True only when the channel was both enabled and visible at onStart; a missing entry reads as
     * off in both the summary and the switch.
     */
    public final LinkedHashMap<ChannelId, Boolean> enabledStates = new LinkedHashMap<>();
    /**
     * A single listener instance shared by both on/off switches.
     */
    public final CheckedChangeListener switchListener;
    /**
     * Maps each on/off switch view id to the math channel it toggles; bindSwitch ignores any id
     * that is not listed here.
     */
    public final Map<Integer,ChannelId>  switchIds;
    public static final ChannelAction COMPANION = new ChannelAction(8, 0);

    public int channelIndex=0;
    public MathSettingsFragment() {
        super();
        new LinkedHashMap<>();

        // The list is assembled back to front: binaryTypes plus UNARYNONE first, then unaryTypes
        // in front of that, giving unary, binary, none.
        List unaryList=  kotlin.collections.CollectionsKt.listOf(ExprType.UNARYNONE);
        ArrayList binaryPlus=(ArrayList) kotlin.collections.CollectionsKt.plus(ExprType.binaryTypes,unaryList);
        ArrayList mathTypes=(ArrayList) kotlin.collections.CollectionsKt.plus(ExprType.unaryTypes,binaryPlus);
        ArrayList<TitledExpr> tmp=new ArrayList<>(CollectionsKt.collectionSizeOrDefault(mathTypes,10));
        for (Object o : mathTypes) {
            ExprType mathType=(ExprType)o;
            tmp.add(new TitledExpr(mathType,mathType.label));
        }
        this.operatorChoices=tmp;
        this.switchListener=new CheckedChangeListener(0, this);
        this.switchIds= CollectionsKt.mapOf(
                        new Pair(R.id.math_settings_ma1_offon_button, new ChannelId(4)),
                        new Pair(R.id.math_settings_ma2_offon_button, new ChannelId(5))
        );


    }

    /**
     * Runs on every start of the dialog and reloads both channels from the InputController, so it
     * overwrites whatever the maps held before.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Application application=this.requireActivity().getApplication();
        AndroidLogger scope=ScoppyHelper.createScopeViewModel(application);
        ScopeController controller = ScopeController.companion.getScoppy(scope);
        View root=this.rootView;
        // Skipped if onCreateDialog has not run yet; the phone adjustment below still applies
        // either way.
        if(root!=null  ) {
            InputController inputs=InputController.uiPoster.getCalibration(controller.host);
            Channel ma1Range=inputs.getRange(4);
            Channel ma2Range=inputs.getRange(5);

            Map<ChannelId, MathExpressionSet> map1 = this.operandStates;
            map1.put(new ChannelId(4), ma1Range.getConfig().copy());
            Map<ChannelId, Boolean> enabledMap1 = this.enabledStates;
            // A channel counts as on only if it is both enabled and visible.
            enabledMap1.put(new ChannelId(4), ma1Range.isEnabled() && ma1Range.isVisible());
            map1.put(new ChannelId(5), ma2Range.getConfig().copy());
            enabledMap1.put(new ChannelId(5), ma2Range.isEnabled() && ma2Range.isVisible());
            this.channelIndex= ma1Range.kind;
            //MA1
            TextView ma1ChNameView=root.findViewById(R.id.math_settings_ma1_ch_name);
            ma1ChNameView.setText(ma1Range.getShortName());
            ma1ChNameView.setBackgroundColor(ma1Range.colorArgb);
            ma1ChNameView.setTextColor(Color.BLACK);
            //MA2
            TextView ma2ChNameView=root.findViewById(R.id.math_settings_ma2_ch_name);
            ma2ChNameView.setText(ma2Range.getShortName());
            ma2ChNameView.setBackgroundColor(ma2Range.colorArgb);
            ma2ChNameView.setTextColor(Color.BLACK);
            // The maps must be filled above before these calls, because each binder below reads
            // operandStates or enabledStates and does nothing or falls back when an entry is
            // missing.
            updateRowVisibility(root, 4);
            updateRowVisibility(root, 5);
            // Both operator spinners of a channel share the same kind, 4 or 5;
            // getOperatorForSpinner then uses the spinner id to pick expr7 or expr8.
            this.setupOperatorSpinner(root,4, R.id.math_settings_ma1_operator12_spinner);
            this.setupOperatorSpinner(root,4, R.id.math_settings_ma1_operator23_spinner);
            this.setupOperatorSpinner(root,5, R.id.math_settings_ma2_operator12_spinner);
            this.setupOperatorSpinner(root,5, R.id.math_settings_ma2_operator23_spinner);
            this.setupUnitSpinner(root, R.id.math_settings_ma1_unit_spinner);
            this.setupUnitSpinner(root, R.id.math_settings_ma2_unit_spinner);
            this.bindOperandRow(root, ma1Range, 1, R.id.math_settings_ma1_operand1_summary, R.id.math_settings_ma1_operand1_button);
            this.bindOperandRow(root, ma1Range, 2, R.id.math_settings_ma1_operand2_summary, R.id.math_settings_ma1_operand2_button);
            this.bindOperandRow(root, ma1Range, 3, R.id.math_settings_ma1_operand3_summary, R.id.math_settings_ma1_operand3_button);
            this.bindOperandRow(root, ma2Range, 1, R.id.math_settings_ma2_operand1_summary, R.id.math_settings_ma2_operand1_button);
            this.bindOperandRow(root, ma2Range, 2, R.id.math_settings_ma2_operand2_summary, R.id.math_settings_ma2_operand2_button);
            this.bindOperandRow(root, ma2Range, 3, R.id.math_settings_ma2_operand3_summary, R.id.math_settings_ma2_operand3_button);
            this.bindSwitch(root, R.id.math_settings_ma1_offon_button);
            this.bindSwitch(root, R.id.math_settings_ma2_offon_button);
            // Passing the channel here sets the summary background to its colour; later refreshes
            // pass null and keep that colour.
            updateExpressionSummary(root, 4, ma1Range);
            updateExpressionSummary(root, 5, ma2Range);
        }

        // Runs whether or not the views were bound above.
        if(!getResources().getBoolean(R.bool.isTablet)){
            AppContextProvider.adjustForPhone(this);
        }
    }

    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState) {
        Activity activity=getActivity();
        if(activity==null)
            throw new IllegalStateException("Activity cannot be null");

        Application application=activity.getApplication();
        AndroidLogger scope=ScoppyHelper.createScopeViewModel(application);
        ScopeController controller = ScopeController.companion.getScoppy(scope);

        LayoutInflater inflater=this.requireActivity().getLayoutInflater();
 // Inflated without a parent because AlertDialog attaches it through setView.
 View view=inflater.inflate(R.layout.maths_settings_dlg_frag,null);
        this.rootView=view;

        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle("Math Settings");
        builder.setNegativeButton("Cancel", new DialogCancelListener(10));
        // OK and Help get no click handler here; the dialog, view and controller are handed to
        // DialogShowListener4, which is attached for when the dialog is shown.
        builder.setPositiveButton("OK", null);
        builder.setNeutralButton("Help", null);
        final AlertDialog dialog= builder.create();
        dialog.setOnShowListener(new DialogShowListener4(dialog, this,view,controller,2));
        return dialog;
    }

    @Override
    public final void onDestroy() {
        // The shared static operand listener is cleared only when it equals a callback built for
        // this fragment, so a listener set by anything else stays in place.
        if (new OperandChangeCallback(1, this).equals(MathOperandSettingsDialog.operandCallback)) {
            MathOperandSettingsDialog.companion.setOperandListener(null);
        }
        // marks the lifecycle callback as handled
        super.onDestroy();
    }
    /**
     * Returns the operator node behind an operator spinner: the 12 spinner reads expr7 and the 23
     * spinner reads expr8, of channel 4 for MA1 or 5 for MA2. An unknown id, or a channel without
     * state, gives null, which setupOperatorSpinner turns into ADD.
     */
    public final ExprNode getOperatorForSpinner(int id){
        ExprNode result = null;
        int ma1Operator12Spinner= R.id.math_settings_ma1_operator12_spinner;
        if(id !=  ma1Operator12Spinner){
            if ( id== R.id.math_settings_ma1_operator23_spinner) {
                MathExpressionSet set=this.operandStates.get(new ChannelId(4));
                if(set!=null) result=set.expr8;
            }
            else if ( id ==R.id.math_settings_ma2_operator12_spinner){
                MathExpressionSet set=this.operandStates.get(new ChannelId(5));
                if(set!=null) result=set.expr7;
            }
            else if ( id==R.id.math_settings_ma2_operator23_spinner) {
                MathExpressionSet set=this.operandStates.get(new ChannelId(5));
                if(set!=null) result=set.expr8;
            }
    }
        else{
            MathExpressionSet set=this.operandStates.get(new ChannelId(4));
            if(set!=null) result=set.expr7;}
    return result;    }

    /**
     * Fills one operand summary from describe(operandIndex) and wires its edit button. It returns
     * before touching the button when the channel has no state, so in that case the button gets no
     * listener.
     */
    public final void bindOperandRow(View rootView, Channel kind, int operandIndex, int summaryId,int buttonId) {
        TextView view=rootView.findViewById(summaryId);
        ChannelId key=new ChannelId(kind.channelIndex);
        MathExpressionSet state=this.operandStates.get(key);
        if (state==null) return;

        view.setText(state.describe(operandIndex));
        ImageButton buttonView=(ImageButton)rootView.findViewById(buttonId);
        buttonView.setOnClickListener(new MathChannelClickListener(kind, state, operandIndex, this));
    }

    /**
     * Stores a new operand pair, then refreshes that operand's summary and the channel's full
     * expression. Operand 1 writes expr2/expr1, operand 2 writes expr4/expr3 and operand 3 writes
     * expr6/expr5, with the left operand always in the even field. Any channel other than 4 uses
     * the MA2 views; for example channel 5 with operand 2 sets expr4/expr3 and updates the MA2
     * operand 2 summary.
     */
    public static final void setOperandValue(MathSettingsFragment fragment, ExprNode leftOperand, ExprNode rightOperand, int channelIndex, int operandIndex) {
        ChannelId key=new ChannelId(channelIndex);
        MathExpressionSet state=fragment.operandStates.get(key);

        if(state==null) return;

        final int summaryId;
        boolean isCh1=channelIndex==4;
        if(operandIndex ==1) {
            state.expr2=leftOperand;
            state.expr1=rightOperand;
            summaryId=isCh1? R.id.math_settings_ma1_operand1_summary: R.id.math_settings_ma2_operand1_summary;
        }else if(operandIndex==2){
            state.expr4=leftOperand;
            state.expr3=rightOperand;
            summaryId=isCh1 ? R.id.math_settings_ma1_operand2_summary: R.id.math_settings_ma2_operand2_summary;}
        else if(operandIndex==3){
            state.expr6=leftOperand;
            state.expr5=rightOperand;
            summaryId=isCh1 ? R.id.math_settings_ma1_operand3_summary :  R.id.math_settings_ma2_operand3_summary;}
        else{
            // Any other index stores nothing but still refreshes the operand 1 summary, using
            // describe with the given index.
            summaryId=isCh1 ? R.id.math_settings_ma1_operand1_summary : R.id.math_settings_ma2_operand1_summary;
        }

        View root=fragment.rootView;
        if(root!=null){
            ((TextView)root.findViewById(summaryId)).setText(state.describe(operandIndex));
            // A null range leaves the summary background as onStart set it.
            fragment.updateExpressionSummary(root,channelIndex,null);
        }


    }

    /**
     * Shows msg through ToastHelper, using the context of the given view.
     */
    public static final void showToast(MathSettingsFragment fragment, View view, String msg) {
        ToastHelper.show(view.getContext(),msg);
    }

    public final void setupOperatorSpinner(View rootView,int kind,  int spinnerId) {
        ArrayList operators=this.operatorChoices;
        Spinner spinner=(Spinner)rootView.findViewById(spinnerId);
        spinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.subhead_spinner_dropdown_item,operators));

        DeviceSelection selection=new DeviceSelection();
        ExprNode expt=getOperatorForSpinner(spinnerId);
        // The current operator type, or ADD when there is none, is what the matcher compares the
        // spinner entries against.
        selection.value = expt!=null ? expt.type : null;

        if(selection.value==null){
            selection.value= ExprType.ADD;}

        TypeMatcher matchesOperator = new TypeMatcher(3, selection);
        // index of the first matching operator, 0 when none matches
        int checkedIndex=0;
        int index=0;
        Iterator iterator=operators.iterator();
        while(iterator.hasNext()){
            if((Boolean)matchesOperator.matches(iterator.next())){
                checkedIndex=index;
                break;
            }
            index++;
        }
        spinner.setSelection(checkedIndex);

        // The listener receives the same list the adapter shows, so a selected position indexes
        // operatorChoices directly.
        spinner.setOnItemSelectedListener( new OperatorSelectedListener(operators,this, rootView, kind));
    }

    public final void setupUnitSpinner(View rootView, int spinnerId) {
        UnitSymbol[] enumValues=UnitSymbol.values();

        Spinner spinner=(Spinner)rootView.findViewById(spinnerId);
        spinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.subhead_spinner_dropdown_item, enumValues));

        // The spinner always starts at UnitSymbol index 1 rather than at any stored unit, so the
        // enum needs at least two values.
        int defaultIndex = 1;
        spinner.setSelection(defaultIndex);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener(enumValues,this,rootView, 0));

    }

    /**
     * Rebuilds the one-line expression for a channel. For example, channel 5 while switched off
     * shows "MA2 = " followed by its terms joined by spaces, then " (OFF)". Channel 4 uses the MA1
     * view and label, channel 5 the MA2 ones.
     */
    public final void updateExpressionSummary(View rootView, int channelIndex, Channel range) {
        ChannelId key=new ChannelId(channelIndex);
        MathExpressionSet model=this.operandStates.get(key);
        if (model==null) return;

        int summaryId;
        boolean isCh1=channelIndex==4;
        String channelLabel;
        if(isCh1){
            summaryId=R.id.math_settings_ma1_expression_summary;
            channelLabel="MA1";
        }else{
            summaryId=(channelIndex==5)?R.id.math_settings_ma2_expression_summary : R.id.math_settings_ma1_expression_summary;
            channelLabel="MA2";
        }
        TextView summaryView=(TextView)rootView.findViewById(summaryId);

        synchronized (model){
            model.dirty=true;
        }

        Expression expr=model.buildExpression();
        String joinedExpression=expr.toExpression(" ",false);
        String fullText=channelLabel + " = " +joinedExpression;
        // Only an explicit TRUE counts as on; a missing or false entry appends " (OFF)".
        String text=Boolean.TRUE.equals(enabledStates.get(new ChannelId(channelIndex)))?fullText : fullText+" (OFF)";

            summaryView.setText(text);
            if(range!= null)
                {summaryView.setBackgroundColor(range.colorArgb);}
    }
    /**
     * Sets an on/off switch from enabledStates, defaulting to off, and then attaches the shared
     * listener.
     */
    public final void bindSwitch(View root, int channelId) {
       Integer srcValue=Integer.valueOf(channelId);
       ChannelId destValue=this.switchIds.get(srcValue);
       if(destValue!=null) {
            SwitchCompat switchCompat=(SwitchCompat)root.findViewById(channelId);

        boolean v = enabledStates.get(new ChannelId(destValue.value)) != null ? enabledStates.get(new ChannelId(destValue.value)) : false;
                // The switch is checked before the listener is attached, so restoring the stored
                // state is not reported to switchListener as a change.
                switchCompat.setChecked(v);
                switchCompat.setOnCheckedChangeListener(this.switchListener);


        }
    }

    /**
     * Only channels 4 and 5 have these rows; any other index changes nothing.
     */
    public final void updateRowVisibility(View rootView, int channelIndex) {

        if(channelIndex==4){
            int operand2Id=R.id.math_settings_ma1_operand2_wrapper;
            int operatorId=R.id.math_settings_ma1_operator23_spinner;
            int operand3Id=R.id.math_settings_ma1_operand3_wrapper;
            applyRowVisibility(rootView,channelIndex,operand2Id,operatorId,operand3Id);
    }else{
            if(channelIndex==5){
                int operand2Id=R.id.math_settings_ma2_operand2_wrapper;
                int operatorId=R.id.math_settings_ma2_operator23_spinner;
                int operand3Id= R.id.math_settings_ma2_operand3_wrapper;
                this.applyRowVisibility(rootView, channelIndex, operand2Id, operatorId, operand3Id);
            }
        }
    }

    /**
     * Shows operand 2 and the second operator spinner only when the first operator (expr7) is
     * binary, and operand 3 only when the second operator (expr8) is binary as well.
     */
    public final void applyRowVisibility(View rootView,int channelIndex, int operand2Id, int operatorId, int operand3Id) {
        ChannelId key=new ChannelId(channelIndex);
        MathExpressionSet set=this.operandStates.get(key);
        if(set==null) return;
        // Example: when expr7 is unary, operand 2 and its spinner become GONE while operand 3 is
        // INVISIBLE and keeps its space in the layout.
        int operand3Visible=View.INVISIBLE;
        int operand2Visible;
        if(set.expr7.type.isBinary()){
            operand2Visible=View.VISIBLE;
            if(set.expr8.type.isBinary()){
                operand3Visible=View.VISIBLE;
            }
    }else{
            operand2Visible=View.GONE;
        }
       rootView.findViewById(operand2Id).setVisibility(operand2Visible);
       rootView.findViewById(operatorId).setVisibility(operand2Visible);
       rootView.findViewById(operand3Id).setVisibility(operand3Visible);
    }

}
