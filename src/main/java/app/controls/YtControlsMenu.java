/*
 * Binds the right-hand scope control panel to its layout views, wires their tap, long-press and
 * hold-to-repeat handlers, and keeps their visibility, labels, check states and colors in step
 * with scope and device state. initViews must run after the layout is inflated: it looks up every
 * view, attaches handlers, subscribes five listeners, then calls update once. update is the single
 * refresh path; it picks a layout branch by device mode and then calls updateRunButtons,
 * updateVertChannels and updateTriggerControls. reset removes the same listeners and the tab
 * listener and cancels the stored repeaters. The FFT spinners are built lazily, only once per
 * instance.
 */
package app.controls;

import app.channel.Channel;
import app.channel.ChannelDispatcher;
import app.channel.ChannelId;
import app.channel.ChannelRef;
import app.channel.InputController;
import app.channel.NamedId;
import app.channel.TriggerEdge;
import app.collections2.CollectionsKt;
import app.common.Pair;
import app.constraints.ScopeHub;
import app.device.SharedHelper;
import app.device.TaggedValue;
import app.dialog.CheckedChangeListener;
import app.scope.AcquisitionMode;
import app.session.DelayedTapHandler;
import app.spectrum.SpectrumSettings;
import app.tabs.TabSelectionListener;
import app.tasks.DispatchTask;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * Extends BaseMenu, whose scope, device and constructor flags this class reads but does not
 * declare.
 */
public final class YtControlsMenu extends BaseMenu {
	public View fftSettingsTable;
	public ToggleButton runButton;
	public ToggleButton singleButton;
	public View triggerModeRow;
	public TextView triggerChannelSelectorView2;
	public TextView triggerChannelSelectorView1;
	public TabLayout tabLayout;
	public ToggleButton noneButton;
	public ToggleButton autoButton;
	public ToggleButton normalButton;
	public View triggerLevelRow;
	public TextView vertMathChannelSelectorView1;
	public View triggerTypeRow;
	public AppCompatButton triggerLevelLessButton;
	public AppCompatButton triggerLevelDetailButton;
	public AppCompatButton triggerLevelMoreButton;
	public ToggleButton triggerRisingEdgeToggleButton;
	public ToggleButton triggerFallingEdgeToggleButton;
	public TextView triggerSummaryText;
	public ImageButton triggerConfigButton;
	public View triggerConfigRow;
	public TextView vertChannelSelectorView2;
	public TextView vertChannelSelectorView1;
	public View triggerHorzSeparator;
	public View triggerChannelRow;
	public View vertMathChannelRow;
	public View vertHorzSeparator;
	public AppCompatButton vertScaleLessButton;
	public AppCompatButton vertScaleDetailButton;
	public AppCompatButton vertScaleMoreButton;
	public AppCompatButton vertPosLessButton;
	public AppCompatButton vertPosDetailButton;
	public AppCompatButton vertPosMoreButton;
	public AppCompatButton horzPosLessButton;
	public AppCompatButton horzPosDetailButton;
	public AppCompatButton horzPosMoreButton;
	public AppCompatButton horzScaleLessButton;
	public AppCompatButton horzScaleDetailButton;
	public AppCompatButton horzScaleMoreButton;
	public View cursorsRow;
	public View cursorsHorzSeparator;
	/**
	 * Set the first time update runs in device mode 2, so the FFT spinners and checkbox listener
	 * are created once; later refreshes only re-check the checkbox.
	 */
	public boolean fftSettingsBuilt;
	public CheckBox fftYtDisplayCheckbox;
	public View collapseButton;
	/**
	 * Keys 0 and 1 each map to a trigger channel selector; updateTriggerControls shows, hides and
	 * colors each entry by its key.
	 */
	public Map<ChannelId, TextView> triggerChannelSelectors;
	/**
	 * Keys 0, 1, 4 and 5 map to the four vertical selectors; 4 and 5 sit in vertMathChannelRow,
	 * whose visibility follows the math range list.
	 */
	public Map<ChannelId, TextView> vertChannelSelectors;

	public final ScopeActivity activity;

	/**
	 * Hold-to-repeat handlers, kept so reset can cancel pending repeats and drop them.
	 */
	public DelayedTapHandler vertScaleLessRepeater;
	public DelayedTapHandler vertScaleMoreRepeater;
	public DelayedTapHandler triggerLevelLessRepeater;
	public DelayedTapHandler triggerLevelMoreRepeater;
	public DelayedTapHandler horzScaleLessRepeater;
	public DelayedTapHandler horzScaleMoreRepeater;
	public DelayedTapHandler vertPosLessRepeater;
	public DelayedTapHandler vertPosMoreRepeater;

	// background of selectors that are not highlighted (translucent white)
	public final int dimmedBackgroundColor;
	/**
	 * initViews overwrites this with the button's current text color before its first update.
	 */
	public int defaultTextColor;


	public YtControlsMenu(
			final ScopeActivity activity,
			final ScopeHub menuManager,
			boolean expanded) {
		// BaseMenu receives the hub and the expanded flag; the scope and device fields read below
		// come from there.
		super(menuManager, expanded);
		this.activity = activity;
		dimmedBackgroundColor = 872415231;
		// Used by updateChannelSelectors for non-highlighted selectors; it only takes a real color
		// once initViews runs.
		defaultTextColor = 15;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.rhs_yt_controls_menu;
	}

	@Override
	public final void initViews() {
		// Every view must be found here before the listeners and update below touch it, since
		// update dereferences these fields without null checks.
		collapseButton = activity.findViewById(R.id.rhs_collapse_btn);
		runButton = activity.findViewById(R.id.run_mode_run_btn);
		singleButton = activity.findViewById(R.id.run_mode_single_btn);

		noneButton = activity.findViewById(R.id.trig_mode_none);
		autoButton = activity.findViewById(R.id.trig_mode_auto);
		normalButton = activity.findViewById(R.id.trig_mode_normal);

		tabLayout = activity.findViewById(R.id.rhs_ctl_tablayout);
		triggerChannelSelectorView1 = activity.findViewById(R.id.trigger_channel_selector_1);
		triggerChannelSelectorView2 = activity.findViewById(R.id.trigger_channel_selector_2);
		// Both maps are built from the views just found, so their entries are the same objects as
		// the named fields.
		triggerChannelSelectors = CollectionsKt.mapOf(new Pair[]{
				new Pair(new ChannelId(0), triggerChannelSelectorView1),
				new Pair(new ChannelId(1), triggerChannelSelectorView2)
		});

		triggerLevelLessButton = activity.findViewById(R.id.trigger_level_less_btn);
		triggerLevelDetailButton = activity.findViewById(R.id.trigger_level_detail_btn);
		triggerLevelMoreButton = activity.findViewById(R.id.trigger_level_more_btn);
		triggerRisingEdgeToggleButton = activity.findViewById(R.id.trig_type_rising);
		triggerFallingEdgeToggleButton = activity.findViewById(R.id.trig_type_falling);
		triggerSummaryText = activity.findViewById(R.id.rhs_ctl_trig_config_summary);
		triggerConfigButton = activity.findViewById(R.id.rhs_ctl_trig_config_button);

		triggerChannelRow = activity.findViewById(R.id.rhs_ctl_trigger_channel_row);
		triggerModeRow = activity.findViewById(R.id.rhs_ctl_trigger_mode_row);
		triggerLevelRow = activity.findViewById(R.id.rhs_ctl_trigger_level_row);
		triggerConfigRow = activity.findViewById(R.id.rhs_ctl_trigger_config_row);
		triggerTypeRow = activity.findViewById(R.id.rhs_ctl_trigger_type_row);
		triggerHorzSeparator = activity.findViewById(R.id.trigger_horz_sep);

		vertChannelSelectorView1 = activity.findViewById(R.id.vert_channel_selector_1);
		vertChannelSelectorView2 = activity.findViewById(R.id.vert_channel_selector_2);
		vertMathChannelRow = activity.findViewById(R.id.rhs_ctl_vertical_ch_selector_row2);
		vertMathChannelSelectorView1 = activity.findViewById(R.id.vert_channel_selector_3);
		// The fourth selector is only reachable through vertChannelSelectors, under key 5.
		TextView vertMathChannelSelectorView2 = activity.findViewById(R.id.vert_channel_selector_4);
		vertChannelSelectors = CollectionsKt.mapOf(new Pair[]{
				new Pair(new ChannelId(0), vertChannelSelectorView1),
				new Pair(new ChannelId(1), vertChannelSelectorView2),
				new Pair(new ChannelId(4), vertMathChannelSelectorView1),
				new Pair(new ChannelId(5), vertMathChannelSelectorView2)
		});
		vertScaleLessButton = activity.findViewById(R.id.vert_scale_less_btn);
		vertScaleDetailButton = activity.findViewById(R.id.vert_scale_detail_btn);
		vertScaleMoreButton = activity.findViewById(R.id.vert_scale_more_btn);
		vertPosLessButton = activity.findViewById(R.id.vert_pos_less_btn);
		vertPosDetailButton = activity.findViewById(R.id.vert_pos_detail_btn);
		vertPosMoreButton = activity.findViewById(R.id.vert_pos_more_btn);
		vertHorzSeparator = activity.findViewById(R.id.vertical_horz_sep);

		horzPosLessButton = activity.findViewById(R.id.horz_pos_less_btn);
		horzPosDetailButton = activity.findViewById(R.id.horz_pos_detail_btn);
		horzPosMoreButton = activity.findViewById(R.id.horz_pos_more_btn);
		horzScaleLessButton = activity.findViewById(R.id.horz_scale_less_btn);
		horzScaleDetailButton = activity.findViewById(R.id.horz_scale_detail_btn);
		horzScaleMoreButton = activity.findViewById(R.id.horz_scale_more_btn);

		fftSettingsTable = activity.findViewById(R.id.rhs_ctl_fft_settings_table);
		cursorsRow = activity.findViewById(R.id.rhs_fft_cursor_row);
		Button cursorButton = activity.findViewById(R.id.rhs_ctl_cursor_button);
		// Each MenuClickListener receives this menu and an integer code that picks the action it
		// runs.
		cursorButton.setOnClickListener(new MenuClickListener(this, 0));
		cursorsHorzSeparator = activity.findViewById(R.id.cursor_horz_sep);
		collapseButton.setOnClickListener(new MenuClickListener(this, 7));

		runButton.setOnClickListener(new MenuClickListener(this, 8));
		singleButton.setOnClickListener(new MenuClickListener(this, 9));

		// addOnTabSelectedListener keeps a repeated initViews from adding the tab listener twice. reset removes
		// it again.
		tabLayout.addOnTabSelectedListener(tabSelectionListener);

		noneButton.setOnClickListener(new MenuClickListener(this, 10));
		autoButton.setOnClickListener(new MenuClickListener(this, 11));
		normalButton.setOnClickListener(new MenuClickListener(this, 12));

		for (final var entry : triggerChannelSelectors.entrySet()) {
			// Each selector's listener receives its own map entry, so the tapped view and its
			// ChannelId travel together; code 0 marks trigger selectors and code 1 marks vertical
			// ones.
			entry.getValue().setOnClickListener(new DialogClickListener(this, 0, entry));
		}
		// Trigger and vertical repeaters use 0L and 6; the horizontal ones use 160L and 4.
		triggerLevelLessRepeater = new DelayedTapHandler(triggerLevelLessButton, 0L, new ActionTask(this, 27), 6);
		triggerLevelDetailButton.setOnClickListener(new MenuClickListener(this, 13));
		triggerLevelDetailButton.setOnLongClickListener(new MenuLongClickListener(this, 4));
		triggerLevelMoreRepeater = new DelayedTapHandler(triggerLevelMoreButton, 0L, new ActionTask(this, 2), 6);
		// A secondary device gets a summary text and a config button in place of the rising and
		// falling edge toggles; updateTriggerControls uses the same test to choose which controls
		// to refresh.
		if (scope.device.isSecondary()) {
			triggerSummaryText.setVisibility(View.VISIBLE);
			triggerConfigButton.setVisibility(View.VISIBLE);
			triggerConfigButton.setOnClickListener(new MenuClickListener(this, 14));
		} else {
			triggerRisingEdgeToggleButton.setOnClickListener(new MenuClickListener(this, 1));
			triggerFallingEdgeToggleButton.setOnClickListener(new MenuClickListener(this, 2));
		}

		vertScaleLessRepeater = new DelayedTapHandler(vertScaleLessButton, 0L, new ActionTask(this, 6), 6);
		vertScaleDetailButton.setOnClickListener(new MenuClickListener(this, 3));
		vertScaleDetailButton.setOnLongClickListener(new MenuLongClickListener(this, 0));
		vertScaleMoreRepeater = new DelayedTapHandler(vertScaleMoreButton, 0L, new ActionTask(this, 9), 6);
		vertPosLessRepeater = new DelayedTapHandler(vertPosLessButton, 0L, new ActionTask(this, 11), 6);
		vertPosDetailButton.setOnLongClickListener(new MenuLongClickListener(this, 1));

		vertPosDetailButton.setOnClickListener(new MenuClickListener(this, 4));
		vertPosMoreRepeater = new DelayedTapHandler(vertPosMoreButton, 0L, new ActionTask(this, 14), 6);
		horzScaleLessRepeater = new DelayedTapHandler(horzScaleLessButton, 160L, new ActionTask(this, 16), 4);
		horzScaleDetailButton.setOnClickListener(new MenuClickListener(this, 5));
		horzScaleDetailButton.setOnLongClickListener(new MenuLongClickListener(this, 2));
		horzScaleMoreRepeater = new DelayedTapHandler(horzScaleMoreButton, 160L, new ActionTask(this, 19), 4);
		// The two horizontal position repeaters are not kept in fields, so reset does not cancel
		// them.
		new DelayedTapHandler(horzPosLessButton, 160L, new ActionTask(this, 21), 4);
		horzPosDetailButton.setOnClickListener(new MenuClickListener(this, 6));
		horzPosDetailButton.setOnLongClickListener(new MenuLongClickListener(this, 3));
		new DelayedTapHandler(horzPosMoreButton, 160L, new ActionTask(this, 24), 4);
		// Reads the theme text color from an inflated button; it must come before update so
		// non-highlighted selectors get this color, not the constructor value.
		defaultTextColor = horzScaleMoreButton.getCurrentTextColor();

		for (final var selector : vertChannelSelectors.entrySet()) {
			selector.getValue().setOnClickListener(new DialogClickListener(this, 1, selector));
		}

		// Each of the five listener fields is added to its source here and removed from the same
		// source in reset, so the final field instances must stay the same objects.
		scope.commandQueue.addListener(displayListener);
		scope.modeQueue.addListener(channelListener);
		scope.channelConfig.addListener(triggerListener);
		device.addListener(settingsListener);
		scope.device.addListener(runModeListener);

		// Brings every control in line with current state before any listener fires.
		update();
	}

	@Override
	public final void reset() {
		// Removal mirrors initViews and uses the same final listener instances, so each source
		// drops exactly what was added.
		scope.commandQueue.removeListener(displayListener);
		scope.modeQueue.removeListener(channelListener);
		scope.channelConfig.removeListener(triggerListener);
		scope.device.removeListener(runModeListener);
		device.removeListener(settingsListener);

		tabLayout.removeOnTabSelectedListener(tabSelectionListener);

		// The null checks let reset run before initViews or more than once; each repeater is
		// cancelled before its field is cleared.
		if (triggerLevelLessRepeater != null) triggerLevelLessRepeater.cancelPending();
		triggerLevelLessRepeater = null;
		if (triggerLevelMoreRepeater != null) triggerLevelMoreRepeater.cancelPending();
		triggerLevelMoreRepeater = null;
		if (vertScaleLessRepeater != null) vertScaleLessRepeater.cancelPending();
		vertScaleLessRepeater = null;
		if (vertScaleMoreRepeater != null) vertScaleMoreRepeater.cancelPending();
		vertScaleMoreRepeater = null;
		if (vertPosLessRepeater != null) vertPosLessRepeater.cancelPending();
		vertPosLessRepeater = null;
		if (vertPosMoreRepeater != null) vertPosMoreRepeater.cancelPending();
		vertPosMoreRepeater = null;
		if (horzScaleLessRepeater != null) horzScaleLessRepeater.cancelPending();
		horzScaleLessRepeater = null;
		if (horzScaleMoreRepeater != null) horzScaleMoreRepeater.cancelPending();
		horzScaleMoreRepeater = null;
	}

	/**
	 * Field initializers run after the BaseMenu constructor but before initViews, so these
	 * listeners exist when initViews registers them.
	 */
	public final ChannelDispatcher runModeListener = new ChannelDispatcher(7, this);
	public final TabSelectionListener tabSelectionListener = new TabSelectionListener(this);

	public final ResultHandler displayListener = new ResultHandler(this, 0);
	public final TaggedValue settingsListener = new TaggedValue(4, this);
	public final ResultHandler channelListener = new ResultHandler(this, 1);
	public final ResultHandler triggerListener = new ResultHandler(this, 2);

	@Override
	public final void update() {
		// -1 means the tab strip is hidden and no tab should be forced.
		int tabIndex = -1;
		// Tabs show only for an active primary device; mode 2 selects tab 1 and any other mode
		// selects tab 0.
		if (scope.device.isActive() && scope.device.isPrimary()) {
			tabLayout.setVisibility(View.VISIBLE);
			if (scope.device.getMode() == 2) {
				tabLayout.selectTab(tabLayout.getTabAt(1));
				tabIndex = 1; // FFT
			} else {
				tabLayout.selectTab(tabLayout.getTabAt(0));
				tabIndex = 0;
			}
		} else {
			tabLayout.setVisibility(View.GONE);
		}
		// Selects the computed tab again if the strip still reports a different position after the
		// first selectTab.
		if (tabIndex != -1 && tabIndex != tabLayout.getSelectedTabPosition()) {
			tabLayout.selectTab(tabLayout.getTabAt(tabIndex));
		}

		// mode 2 shows the FFT controls instead of the trigger controls
		if (scope.device.getMode() == 2) {
			// In mode 2 the horizontal and vertical buttons are relabelled and every trigger row
			// is hidden while the cursor row and FFT table are shown.
			horzScaleDetailButton.setText("SPAN");
			horzPosDetailButton.setText("CENTER");
			vertChannelSelectorView1.setVisibility(View.GONE);
			vertChannelSelectorView2.setVisibility(View.GONE);
			vertMathChannelRow.setVisibility(View.GONE);
			vertScaleDetailButton.setText("SCALE");
			vertHorzSeparator.setVisibility(View.VISIBLE);
			triggerChannelRow.setVisibility(View.GONE);
			triggerModeRow.setVisibility(View.GONE);
			triggerLevelRow.setVisibility(View.GONE);
			triggerTypeRow.setVisibility(View.GONE);
			triggerConfigRow.setVisibility(View.GONE);
			triggerHorzSeparator.setVisibility(View.GONE);
			cursorsRow.setVisibility(View.VISIBLE);
			cursorsHorzSeparator.setVisibility(View.VISIBLE);
			fftSettingsTable.setVisibility(View.VISIBLE);

			if (!fftSettingsBuilt) {
				// The channel spinner has one entry per range from getARanges plus a final
				// combined entry; with two ranges that gives entries 0, 1 and 2, with 2 being the
				// combined one.
				final var aChannels = device.getARanges(device.getCurrentType());
				final var rates = new ChannelRef[aChannels.size() + 1];
				int panelChannel = -1;
				for (int i = 0; i < rates.length; i++) {
					if (i < aChannels.size()) {
						final var chan = (Channel) aChannels.get(i);
						int channel = scope.renderer.getChannel();
						// The preselected entry is the range whose channelIndex equals the
						// renderer channel while renderer mode is 0, or the combined entry while
						// renderer mode is 2. If neither matches, panelChannel stays -1 and no
						// selection is set.
						if (scope.renderer.getMode() == 0 && channel == chan.channelIndex) {
							panelChannel = i;
						}
						chan.isVisible();
						rates[i] = new ChannelRef(chan.getShortName(), chan, 0, 4);
					} else {
						if (scope.renderer.getMode() == 2) {
							panelChannel = i;
						}
						// last entry selects both channels together
						rates[i] = new ChannelRef("CH1 + CH2", null, 2, 2);
					}
				}
				Spinner channelSpinner = activity.findViewById(R.id.rhs_ctl_fft_channel_spinner);
				// The adapter lists the ChannelRef objects by their string form;
				// ItemSelectedListener receives the adapter, the renderer and a code (0 channel, 1
				// window, 2 unit) naming the spinner.
				var channelAdapter = new ArrayAdapter<ChannelRef>(activity, R.layout.control_menu_spinner_item, rates);
				channelSpinner.setAdapter(channelAdapter);
				// Selection is set before the listener is attached.
				if (panelChannel != -1) channelSpinner.setSelection(panelChannel);
				channelSpinner.setOnItemSelectedListener(new ItemSelectedListener(channelAdapter, scope.renderer, 0));
				NamedId[] windows = new NamedId[SpectrumSettings.WINDOW_NAMES.length];
				int sWindow = -1;
				for (int winIndex = 0; winIndex < windows.length; winIndex++) {
					// The window entry is matched by index against getSampleCount(), the window id
					// its listener writes. If nothing matches, no selection is set.
					if (scope.renderer.getSampleCount() == winIndex) {
						sWindow = winIndex;
					}
					windows[winIndex] = new NamedId(SpectrumSettings.WINDOW_NAMES[winIndex], winIndex);
				}

				Spinner fftWindowSpinner = activity.findViewById(R.id.rhs_ctl_fft_window_spinner);
				var windowAdapter = new ArrayAdapter<NamedId>(activity, R.layout.control_menu_spinner_item, windows);
				fftWindowSpinner.setAdapter(windowAdapter);
				if (sWindow != -1) fftWindowSpinner.setSelection(sWindow);
				fftWindowSpinner.setOnItemSelectedListener(new ItemSelectedListener(windowAdapter, scope.renderer, 1));

				NamedId[] units = new NamedId[SpectrumSettings.UNIT_NAMES.length];
				int sUnit = -1;
				for (int i = 0; i < units.length; i++) {
					// The unit entry is matched by index against getScaleType(), the unit its listener
					// writes.
					if (scope.renderer.getScaleType() == i) {
						sUnit = i;
					}

					units[i] = new NamedId(SpectrumSettings.UNIT_NAMES[i], i);
				}
				Spinner unitSpinner = activity.findViewById(R.id.rhs_ctl_fft_vertical_units_spinner);
				var unitAdapter = new ArrayAdapter<NamedId>(activity, R.layout.control_menu_spinner_item, units);
				unitSpinner.setAdapter(unitAdapter);
				if (sUnit != -1) unitSpinner.setSelection(sUnit);
				unitSpinner.setOnItemSelectedListener(new ItemSelectedListener(unitAdapter, scope.renderer, 2));

				fftYtDisplayCheckbox = fftSettingsTable.findViewById(R.id.rhs_ctl_fft_yt_disply_checkbox);
				fftYtDisplayCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(1, this));

				fftSettingsBuilt = true;
			}
			// Runs on every mode-2 refresh, built or not, so the checkbox follows the device's
			// primary state.
			fftYtDisplayCheckbox.setChecked(scope.device.isPrimary());
		} else {
			horzScaleDetailButton.setText("TIME/DIV");
			horzPosDetailButton.setText("POSITION");
			vertScaleDetailButton.setText("VOLTS/DIV");
			triggerChannelRow.setVisibility(View.VISIBLE);
			triggerModeRow.setVisibility(View.VISIBLE);
			cursorsHorzSeparator.setVisibility(View.GONE);
			fftSettingsTable.setVisibility(View.GONE);

			// Mode 3 hides the vertical selector and scale rows and the trigger level, type and
			// channel selectors, leaving only the trigger config row in the trigger section.
			if (scope.device.getMode() == 3) {
				activity.findViewById(R.id.rhs_ctl_vertical_ch_selector_row1).setVisibility(View.GONE);
				activity.findViewById(R.id.rhs_ctl_vertical_ch_selector_row2).setVisibility(View.GONE);
				activity.findViewById(R.id.rhs_ctl_vertical_row2).setVisibility(View.GONE);
				activity.findViewById(R.id.rhs_ctl_vertical_row3).setVisibility(View.GONE);
				vertHorzSeparator.setVisibility(View.GONE);
				vertMathChannelRow.setVisibility(View.GONE);
				triggerLevelRow.setVisibility(View.GONE);
				triggerConfigRow.setVisibility(View.VISIBLE);
				triggerTypeRow.setVisibility(View.GONE);
				triggerChannelSelectorView1.setVisibility(View.GONE);
				triggerChannelSelectorView2.setVisibility(View.GONE);
				triggerHorzSeparator.setVisibility(View.VISIBLE);
				cursorsRow.setVisibility(View.VISIBLE);
			} else {
				// Other non-FFT modes restore the rows that modes 2 and 3 hide, so switching back
				// from either mode shows them again.
				vertChannelSelectorView1.setVisibility(View.VISIBLE);
				vertChannelSelectorView2.setVisibility(View.VISIBLE);
				vertHorzSeparator.setVisibility(View.VISIBLE);
				vertMathChannelRow.setVisibility(View.VISIBLE);
				triggerLevelRow.setVisibility(View.VISIBLE);
				triggerConfigRow.setVisibility(View.GONE);
				triggerTypeRow.setVisibility(View.VISIBLE);
				triggerHorzSeparator.setVisibility(View.VISIBLE);
				triggerChannelSelectorView1.setVisibility(View.VISIBLE);
				triggerChannelSelectorView2.setVisibility(View.VISIBLE);
				cursorsRow.setVisibility(View.VISIBLE);
			}
		}

		updateRunButtons();

		int currentType = device.getCurrentType();
		// 8 is View.GONE; the single-shot button is removed from layout for type 204 and shown for
		// any other type.
		singleButton.setVisibility(currentType == 204 ? 8 : View.VISIBLE);

		// Both helpers below act only in device modes 0 and 1, so in modes 2 and 3 the selectors
		// keep whatever state they last had.
		updateVertChannels();

		updateTriggerControls();
	}

	/**
	 * Posts an ActionTask carrying newMode through postSafely, then queues a DispatchTask for ch0
	 * on the main thread; the two run separately, not in a fixed joint order.
	 */
	public final void pushSettings(AcquisitionMode newMode, InputController ch0) {
		SharedHelper.postSafely(new app.channel.ActionTask(
				this, 3,
				newMode
		));
		SharedHelper.runOnMainThread(new DispatchTask(ch0, 12, this));
	}

	public final void updateVertChannels() {
		// Visible selectors come from getAOrCRangeIds, the math row from getCRangeIds, and the
		// highlight from resolveRangeId for the current type.
		if (scope.device.getMode() == 0 || scope.device.getMode() == 1) {
			final int currentType = device.getCurrentType();
			final ChannelId currentRangeId = device.resolveRangeId(currentType);
			final ArrayList<ChannelId> rangeIds = device.getAOrCRangeIds(currentType);
			final ArrayList<ChannelId> mathRangeIds = device.getCRangeIds(currentType);
			updateChannelSelectors(vertChannelSelectors, currentType, rangeIds, mathRangeIds, currentRangeId);
		}
	}

	/**
	 * Shared by the vertical and trigger selector maps; each call also sets vertMathChannelRow
	 * from mathRangeIds, so a trigger refresh can change that row too.
	 */
	public final void updateChannelSelectors(
			final Map<ChannelId, TextView> selectorMap,
			final int currentMode, final ArrayList<ChannelId> rangeIds,
			final ArrayList<ChannelId> mathRangeIds, final ChannelId highlight
	) {
		vertMathChannelRow.setVisibility(mathRangeIds.isEmpty() ? 8 : View.VISIBLE);
		for (final var selector : selectorMap.entrySet()) {
			// Membership uses a new ChannelId built from the key value, so it relies on ChannelId
			// equality. Missing ids become INVISIBLE rather than GONE, so the other selectors keep
			// their positions.
			if (!rangeIds.contains(new ChannelId(selector.getKey().value))) {
				selector.getValue().setVisibility(View.INVISIBLE);
			} else {
				final float[] rgba = device.getOrCreateRange(currentMode, selector.getKey().value).color;
				// Range colors are floats in 0 to 1, scaled to 0 to 255 and truncated; for example
				// {1, 0.5, 0, 1} gives argb(255, 255, 127, 0), since 127.5 truncates to 127.
				int color = Color.argb((int) (255 * rgba[3]), (int) (255 * rgba[0]), (int) (255 * rgba[1]), (int) (255 * rgba[2]));
				// The instanceof test also makes a null highlight leave every selector
				// unhighlighted.
				boolean active = highlight instanceof ChannelId && selector.getKey().value == highlight.value;
				if (active) {
					// Only the highlighted selector takes its channel color with black text; the
					// others revert to the dimmed background and defaultTextColor.
					selector.getValue().setBackgroundColor(color);
					selector.getValue().setTextColor(Color.BLACK);
				} else {
					selector.getValue().setBackgroundColor(dimmedBackgroundColor);
					selector.getValue().setTextColor(defaultTextColor);
				}

				selector.getValue().setVisibility(View.VISIBLE);
			}
		}
	}

	public final void updateRunButtons() {
		// Scope mode 1 checks only run, mode 3 checks both run and single, and any other mode
		// clears both.
		if (scope.getMode() == 1) {
			runButton.setChecked(true);
			singleButton.setChecked(false);
		} else if (scope.getMode() == 3) {
			runButton.setChecked(true);
			singleButton.setChecked(true);
		} else {
			runButton.setChecked(false);
			singleButton.setChecked(false);
		}
	}

	public final void updateTriggerControls() {
		TriggerEdge edge;
		if (scope.device.isSecondary()) {
			// Secondary devices show a text summary made of the range short name at the trigger
			// position and the edge label.
			var r = device.getRange(scope.channelConfig.getPosition());
			triggerSummaryText.setText(r.getShortName() + ", " + scope.channelConfig.getEdge().label);
			// The pre-trigger percentage is appended only when it differs from 50. For
			// example, 30 appends ", 30%".
			if (scope.getPreTriggerPercent() != 50) {
				triggerSummaryText.append(", " + scope.getPreTriggerPercent() + '%');
			}
		} else {
			edge = scope.channelConfig.getEdge();
			// The two toggles are always set as a pair; any edge other than FALLING_EDGE counts as
			// rising, so exactly one toggle ends checked.
			triggerRisingEdgeToggleButton.setChecked(edge != TriggerEdge.FALLING_EDGE);
			triggerFallingEdgeToggleButton.setChecked(edge == TriggerEdge.FALLING_EDGE);
		}

		// All three are cleared first so only the mode matching the ordinal ends checked; an
		// ordinal outside 0 to 2 leaves all three unchecked.
		noneButton.setChecked(false);
		autoButton.setChecked(false);
		normalButton.setChecked(false);

		switch (scope.getSampleMode().ordinal()) {
			case 0:
				noneButton.setChecked(true);
				break;
			case 1:
				autoButton.setChecked(true);
				break;
			case 2:
				normalButton.setChecked(true);
				break;
		}

		if (scope.device.getMode() == 0 || scope.device.getMode() == 1) {
			final int currentType = device.getCurrentType();
			final ArrayList<ChannelId> rangeIds = device.getARangeIds(currentType);
			final ArrayList<ChannelId> rangeIds2 = device.getCRangeIds(currentType);
			// The trigger highlight is the channelConfig position as a ChannelId, while visibility
			// comes from getARangeIds; getCRangeIds again drives vertMathChannelRow.
			updateChannelSelectors(triggerChannelSelectors, currentType, rangeIds, rangeIds2, new ChannelId(scope.channelConfig.getPosition()));
		}
	}
}
