/*
 * Builds the logic-analyser trigger dialog with three spinners: channel, edge and pre-trigger
 * percentage. For each spinner, a label list is built in step with a value list (channel ids, edge
 * constants, map keys), so spinner position i always refers to value i. The stored trigger
 * settings are preselected by indexOf; when a value is absent, the spinner keeps its first entry.
 * TriggerSetupRunnable later turns the chosen channel position back into a channel by calling
 * getBRanges again, so both places depend on the same channel order.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.billing.AppContextProvider;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.TriggerEdge;
import app.channel.TriggerState;
import app.data.ScoppyHelper;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.collections2.CollectionsKt;

import xyz.zenlenex.scoppy.R;

public final class TriggerDialogFragment extends DialogFragment {

    public static final ChannelAction Companion = new ChannelAction(5, 0);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        AndroidLogger ctx = ScoppyHelper.createScopeViewModel(activity.getApplication());
        ScopeController config = ScopeController.companion.getScoppy(ctx);
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.logic_analyser_trigger_config, null);

        // The controller is looked up from the scope's host. Its getBRanges for the current type
        // gives the channels offered here.
        final InputController controller = InputController.uiPoster.getCalibration(config.host);
        final List<Channel> channelOrder = controller.getBRanges(controller.getCurrentType());
        ArrayList<String> shortName = new ArrayList<>(
                CollectionsKt.collectionSizeOrDefault(channelOrder, 10));
        for (final Channel item : channelOrder) {
            shortName.add(item.getShortName());
        }
        final ArrayList<ChannelId> channelList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channelOrder, 10));
        for (final Channel item2 : channelOrder) {
            // Each channel index is wrapped in a ChannelId so the stored position, wrapped the
            // same way below, can be found with indexOf through ChannelId equality.
            channelList.add(new ChannelId(item2.channelIndex));
        }
        final Spinner channelSelection = (Spinner) customLayout.findViewById(R.id.latf_channel_spinner);
        channelSelection.setAdapter(new ArrayAdapter(customLayout.getContext(), android.R.layout.simple_spinner_dropdown_item, shortName));
        final TriggerState channelConfig = config.channelConfig;
        final int channelPosition = channelConfig.getPosition();
        // A stored channel missing from the current list gives -1, and the spinner stays on the
        // first channel.
        final int channelIndex = channelList.indexOf(new ChannelId(channelPosition));
        if (channelIndex != -1) {
            channelSelection.setSelection(channelIndex);
        }

        // The edge order fixes the spinner positions: rising at 0, falling at 1.
        final TriggerEdge[] edgeTypes = new TriggerEdge[] { TriggerEdge.RISING_EDGE, TriggerEdge.FALLING_EDGE };
        final List<TriggerEdge> typeValues = kotlin.collections.CollectionsKt.listOf(edgeTypes);
        ArrayList<String> typeName = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(typeValues, 10));
        for (final TriggerEdge item3 : typeValues) {
            typeName.add(item3.label);
        }
        final Spinner typeSelection = (Spinner) customLayout.findViewById(R.id.latf_type_spinner);
        typeSelection.setAdapter(new ArrayAdapter(customLayout.getContext(), android.R.layout.simple_spinner_dropdown_item, typeName));
        TriggerEdge triggerEdge = channelConfig.getEdge();
        // An edge other than these two gives -1 and leaves rising selected.
        final int typeIndex = typeValues.indexOf(triggerEdge);
        if (typeIndex != -1) {
            typeSelection.setSelection(typeIndex);
        }

        // The map's labels fill the spinner, while its keys are the percentages compared against
        // the stored value.
        final LinkedHashMap<Integer, String> selections = percentOptions();
        final ArrayList<String> sampleDivisionList = new ArrayList<>(selections.size());
        for (Map.Entry<Integer, String> entry : selections.entrySet()) {
            sampleDivisionList.add(entry.getValue());
        }
        final Spinner preTriggerSelectionSpinner = (Spinner) customLayout.findViewById(R.id.pre_trigger_samples_spinner);
        preTriggerSelectionSpinner.setAdapter(new ArrayAdapter(customLayout.getContext(), android.R.layout.simple_spinner_dropdown_item, sampleDivisionList));
        Set<Integer> keys = selections.keySet();
        int preTriggerPercent = config.getPreTriggerPercent();
        // The percentage is matched against the keys. For example, 50 selects position 2,
        // and a value such as 40 leaves the first option selected.
        int preTriggerPos = kotlin.collections.CollectionsKt.indexOf(keys, preTriggerPercent);
        if (preTriggerPos != -1) {
            preTriggerSelectionSpinner.setSelection(preTriggerPos);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(customLayout);
        builder.setTitle("Trigger Settings");
        builder.setNegativeButton("Cancel", new DialogCancelListener(8));
        builder.setPositiveButton("OK", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogShowListener4(alertDialog, this, customLayout, config, 1));
        return alertDialog;
    }

    /**
     * Returns a new map on each call, so callers can change it freely. Insertion order 10, 25, 50,
     * 75, 90 becomes spinner positions 0 to 4.
     */
    public static LinkedHashMap<Integer, String> percentOptions() {
        LinkedHashMap<Integer, String> options = new LinkedHashMap<>();
        options.put(10, "10%");
        options.put(25, "25%");
        options.put(50, "50%");
        options.put(75, "75%");
        options.put(90, "90%");
        return options;
    }
}
