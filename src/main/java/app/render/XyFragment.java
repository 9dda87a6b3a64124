/*
 * Sets up the XY panel: a draw-mode spinner, X and Y channel spinners preset from the renderer's
 * current channels, a YT switch and a close button. It then shows an error line for each channel
 * that is hidden or disabled. The input controller is looked up through the application's scope
 * view model each time it is needed. onDestroy looks it up again to remove the channelListener
 * added in onViewCreated.
 */
package app.render;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.channel.Channel;
import app.channel.InputController;
import app.data.ScoppyHelper;
import app.device.TaggedValue;
import app.dialog.CheckedChangeListener;
import app.dialog.SpinnerSelectedListener;
import app.util.Check;
import app.listeners.ViewClickHandler;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.R;

import java.util.Iterator;
import java.util.List;

/**
 * The XY view panel. channelListener is registered in onViewCreated and must be removed in onDestroy(), or
 * the controller keeps a reference to this fragment.
 */
public final class XyFragment extends GlSurfaceFragment {
    public final TaggedValue channelListener = new TaggedValue(5,this);
    public static final int DEFAULT_CHANNEL = 0;
    public XyFragment() {
        super(R.layout.fragment_open_gl_xy, R.id.scope_gl_surface_view_xy);
    }

    /**
     * The X channel index is read under the glHelper lock and the Y index without it. Each error
     * text is hidden only when its channel is both visible and enabled; otherwise it names the
     * channel.
     */
    public static void showChannelErrors(InputController inputController, View view) {
        int xChannel;
        synchronized (SpectrumRenderer.glHelper) {
            xChannel = SpectrumRenderer.scaleMode;
        }
        Channel xInput = inputController.getRange(xChannel);

        TextView xChannelError = (TextView) view.findViewById(R.id.xy_x_ch_error);

        if (xInput.isVisible() && xInput.isEnabled()) {
            xChannelError.setVisibility(View.GONE);
        } else {
            xChannelError.setText(xInput.getShortName() + " is not enabled. Cannot display XY.");
            xChannelError.setVisibility(View.VISIBLE);
        }

        Channel yInput = inputController.getRange(SpectrumRenderer.sampleStep);

        TextView yChannelError = (TextView) view.findViewById(R.id.xy_y_ch_error);
        if (yInput.isVisible() && yInput.isEnabled()) {
            yChannelError.setVisibility(View.GONE);
        } else {
            yChannelError.setText(yInput.getShortName() + " is not enabled. Cannot display XY.");
            yChannelError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Check.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Application application = requireActivity().getApplication();
        Check.checkNotNullValue(application, "requireActivity().application");
        AndroidLogger provider = ScoppyHelper.createScopeViewModel(application);
        InputController inputController = InputController.uiPoster.getCalibration(provider);
        inputController.addListener(this.channelListener);

        XyDrawMode[] xyDM = XyDrawMode.values();

        Spinner spinner = (Spinner) view.findViewById(R.id.xy_draw_mode_spinner);
        ArrayAdapter<XyDrawMode> spinAdapt = new ArrayAdapter(view.getContext(), R.layout.subhead_spinner_dropdown_item, xyDM);
        spinner.setAdapter(spinAdapt);
        spinner.setOnItemSelectedListener(new XyDrawModeListener(xyDM));

        // X channel
        int xCh;
        // The X preset is read under the same lock as in showChannelErrors before it is passed to
        // the spinner.
        synchronized (SpectrumRenderer.glHelper) {
            xCh = SpectrumRenderer.scaleMode;
        }
        setupChannelSpinner(view, R.id.xy_x_ch_spinner,  xCh);

        // y channel
        setupChannelSpinner(view, R.id.xy_y_ch_spinner,  SpectrumRenderer.sampleStep);
        ScopeController sm = ScopeController.companion.getScoppy(provider);

        SwitchCompat xytSwitch = (SwitchCompat) view.findViewById(R.id.xy_yt_switch);

        // The switch starts from the device's primary flag, and its listener receives this
        // fragment.
        xytSwitch.setChecked(sm.device.isPrimary());
        xytSwitch.setOnCheckedChangeListener(new CheckedChangeListener(2, this));
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.xy_close_button);
        closeButton.setOnClickListener(new ViewClickHandler(13, this));

        // The error lines reflect the channel state at the time the view is created.
        this.showChannelErrors(inputController, view);
    }

    /**
     * Resolves the controller the same way onViewCreated does, through the application's scope
     * view model. requireActivity means the fragment must be attached.
     */
    public final InputController getScope() {
        Application app = this.requireActivity().getApplication();
        Check.checkNotNullValue(app, "requireActivity().application");
        AndroidLogger provider = ScoppyHelper.createScopeViewModel(app);
        InputController inputController = InputController.uiPoster.getCalibration(provider);
        return inputController;
    }

    /**
     * The adapter lists every ChannelType, and selectedIndex is matched against each entry's code,
     * not its position in the list.
     */
    public final void setupChannelSpinner(View view, int spinnerId, int selectedIndex) {
        List channelsList = kotlin.collections.ArraysKt.toList(ChannelType.values());
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        ArrayAdapter adapter = new ArrayAdapter(view.getContext(), R.layout.subhead_spinner_dropdown_item, channelsList);
        spinner.setAdapter(adapter);

        // first entry whose channel matches, else the first entry
        int position = 0;
        int i = 0;
        Iterator iterator = channelsList.iterator();
        while (iterator.hasNext()) {
            ChannelType channel = (ChannelType)iterator.next();
            Check.checkNotNullParameter(channel, "it");
            if (channel.code == selectedIndex) {
                position = i;
                break;
            }
            i++;
        }

        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener(channelsList, this, view, 4));
    }

    @Override
    public final void onDestroy() {
        this.getScope().removeListener(this.channelListener);
        super.onDestroy();
    }

}
