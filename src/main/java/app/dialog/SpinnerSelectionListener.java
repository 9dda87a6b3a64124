/*
 * Handles a spinner pick in MathOperandSettingsDialog by copying the chosen TitledExpr's type into
 * one of the dialog's ExprNode configurations. Mode 0 writes owner.functionConfig. Any other mode
 * writes owner.sourceConfig and then calls updateExtraRow with the stored view. A position outside
 * items shows a "Please select an operator" toast. A valid position with a null adapter view shows
 * "Internal error 1" instead.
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
import app.session.ToastHelper;

import app.util.Check;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	public final List items;
	public final View view;
	public final MathOperandSettingsDialog owner;
	public final int mode;

	@Override
	public void onItemSelected(AdapterView nil, View selectedItemView, int position, long id) {
		switch (mode) {
			case 0: {
				String message = "Internal error 1";
				int index;
				// -1 is AdapterView.INVALID_POSITION, and getLastIndex is size minus one. An empty
				// list therefore rejects every position, including 0.
				if ((position != -1) && ((0 <= (index = position)) && (index <= kotlin.collections.CollectionsKt.getLastIndex(items)))) {
					// getId returns an int, and boxing makes it non-null, so this test passes
					// exactly when the adapter view is not null.
					if ((nil != null ? nil.getId() : null)!= null) {
						Object op = items.get(position);
						// Every element of items must be a TitledExpr, or this cast throws
						// ClassCastException.
						TitledExpr op2 = (TitledExpr)op;
						ExprNode node = owner.functionConfig;
						ExprType ty = op2.type;
						node.getClass();
						Check.checkNotNullParameter(ty, "<set-?>");
						node.type = ty;
						return;
					}
				} else {
					message = "Please select an operator";
				}
				MathOperandSettingsDialog operatorDialog = owner;
				ChannelAction companion = MathOperandSettingsDialog.companion;
				operatorDialog.getClass();
				ToastHelper.show(view.getContext(), message);
				break;
			}
			default: {
				String message = "Internal error 1";
				int index;
				if ((position != -1) && ((0 <= (index = position)) && (index <= kotlin.collections.CollectionsKt.getLastIndex(items)))) {
					if ((nil != null ? nil.getId() : null)!= null) {
						Object var = items.get(position);
						TitledExpr option = (TitledExpr)var;
						ExprNode node = owner.sourceConfig;
						ExprType ty = option.type;
						node.getClass();
						Check.checkNotNullParameter(ty, "<set-?>");
						node.type = ty;
						// Runs only in source mode, after node.type has already been assigned the
						// new type.
						owner.updateExtraRow(view);
						return;
					}
				} else {
					message = "Please select an operator";
				}
				MathOperandSettingsDialog mathOperandSettingsDialog = owner;
				ChannelAction companion = MathOperandSettingsDialog.companion;
				mathOperandSettingsDialog.getClass();
				ToastHelper.show(view.getContext(), message);
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
		/* no-op */
	}

	/**
	 * Parameters arrive as list, owner, view, mode, which is not the field order.
	 */
	public SpinnerSelectionListener(ArrayList list, MathOperandSettingsDialog owner, View view, int mode) {
		this.mode = mode;
		this.items = list;
		this.owner = owner;
		this.view = view;
	}
}
