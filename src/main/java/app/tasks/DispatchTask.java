/*
 * Runs one deferred action chosen by an integer kind. The constructor stores an untyped target and
 * argument, and run casts both to whatever that kind expects, so a mismatched pair fails with
 * ClassCastException only when the task runs. Most kinds rebuild or refresh fragments, overlays
 * and badges for the input controller's active mode, and attach listeners only when the owner's
 * lifecycle is at least STARTED. Other kinds persist a channel's voltage ranges to settings, write
 * to the USB diagnostics log, open a USB device, finish a JobService job, rethrow a strict-mode
 * violation or register the USB broadcast receiver.
 */
package app.tasks;

import app.channel.Bounds;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.RangeTable;
import app.device.DeviceSession;
import app.device.InputBase;
import app.diagnostics.ChannelBadge;
import app.diagnostics.ChannelOverlay;
import app.diagnostics.InputTypeBadge;
import app.diagnostics.RunStatusOverlay;
import app.diagnostics.TopUiOverlay;
import app.controls.YtControlsMenu;
import app.dialog.AccessPointPickerFragment;
import app.dialog.VoltageRangeDialogFragment;
import app.listeners.FftFragment;
import app.listeners.WaveformHostFragment;
import app.render.ChannelOverlayFragment;
import app.render.PeakLabelAppender;
import app.render.XyFragment;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.Settings;
import app.scope.SettingsStore;
import app.sheet.DragSheet;
import app.sheet.SlideSheetBase;
import app.spectrum.TraceBuffer;
import app.data.ScoppyHelper;
import app.usb.serial.UsbSerialManager;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;

import app.util.Check;

import java.util.ArrayList;
import java.util.Iterator;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;
import xyz.zenlenex.scoppy.ui.opengl.FftGLFragment;
import xyz.zenlenex.usb.UsbDiagnosticsActivity;

/**
 * All three fields are final, so a thread that runs a posted task sees the values the constructor
 * stored.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Nothing here checks kind against the operand types. Each caller must pass exactly the target
     * and argument types that the matching case in run casts to, and any kind with no case, 1
     * included, runs the default branch.
     */
    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 14 lands here. The peak label is blanked and then refilled by a PeakLabelAppender while
     * the trace's monitor is held, so code that also synchronizes on this TraceBuffer cannot
     * change it mid-append. When peakOverlay is null the label work is skipped entirely.
     */
    private final void resetLabelAndRender() {
        FftGLFragment fftGLFragment = (FftGLFragment) this.target;
        TraceBuffer trace = (TraceBuffer) this.argument;
        Check.checkNotNullParameter(fftGLFragment, "this$0");
        Check.checkNotNullParameter(trace, "$t");
        TextView label = fftGLFragment.peakOverlay;
        if (label != null) {
            label.setText("");
            PeakLabelAppender appender = new PeakLabelAppender(label, fftGLFragment);
            synchronized (trace) {
                appender.invoke(trace);
                return;
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0 delivers a loaded typeface; its failure counterpart is CallbackTask kind 0.
            case 0:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 2: {
                String msg = (String) this.target;
                RuntimeException violation = (RuntimeException) this.argument;
                Check.checkNotNullParameter(violation, "$violation");
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + msg, violation);
                // Rethrowing lets the violation escape run, so it reaches whatever thread executes
                // this task instead of only being logged.
                throw violation;
            }
            case 3: {
                JobService service = (JobService) this.target;
                JobParameters parameters = (JobParameters) this.argument;
                // Passing false tells the system that the job needs no reschedule.
                service.jobFinished(parameters, false);
                return;
            }
            case 4: {
                DeviceSession session = (DeviceSession) this.target;
                Channel channel = (Channel) this.argument;
                Check.checkNotNullParameter(session, "this$0");
                Check.checkNotNullParameter(channel, "$channel");
                session.onChannelChanged(channel);
                return;
            }
            case 5: {
                InputController cm = (InputController) this.target;
                FftFragment fragment = (FftFragment) this.argument;
                Check.checkNotNullParameter(cm, "$cm");
                Check.checkNotNullParameter(fragment, "this$0");
                // The controller is looked up from the InputController's context and the feeds are
                // rebuilt against it first. Only a fragment that is at least STARTED then has its
                // feeds stopped.
                ScopeController scoppyContext = ScopeController.companion.getScoppy(cm.context);
                int tag = FftFragment.DEFAULT_TAB;
                fragment.rebuildFeeds(scoppyContext);
                if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    fragment.stopFeeds();
                    return;
                }
                return;
            }
            case 6: {
                InputController cm = (InputController) this.target;
                ScopeActivity activity = (ScopeActivity) this.argument;
                Check.checkNotNullParameter(cm, "$cm");
                Check.checkNotNullParameter(activity, "this$0");
                ScoppyHelper factory = ScopeController.companion;
                factory.getScoppy(cm.context);
                // The previous overlay is reset before its field is overwritten, because once the
                // field holds the new TopUiOverlay nothing here references the old one any more.
                TopUiOverlay topUiOverlay = activity.sampler;
                if (topUiOverlay != null) {
                    topUiOverlay.reset();
                }
                activity.sampler = null;
                ScopeController scoppyContext = factory.getScoppy(cm.context);
                InputBase active = cm.getActiveMode();
                activity.sampler = new TopUiOverlay(activity, scoppyContext, active);
                activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
                return;
            }
            case 7: {
                InputController cm = (InputController) this.target;
                WaveformHostFragment fragment = (WaveformHostFragment) this.argument;
                Check.checkNotNullParameter(cm, "$cm");
                Check.checkNotNullParameter(fragment, "this$0");
                ScopeController scoppyContext = ScopeController.companion.getScoppy(cm.context);
                int tag = WaveformHostFragment.VERSION_CODE;
                // The controller and badges are rebuilt whatever the lifecycle state; the listener
                // registration and refreshes below happen only once the fragment is at least
                // STARTED.
                fragment.updateController(cm);
                fragment.updateBadges(scoppyContext, cm);
                if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    InputTypeBadge badge = fragment.primaryController;
                    if (badge != null) {
                        badge.update();
                        // The primary badge is refreshed, subscribed to the command queue and then
                        // refreshed again, so it shows current values both before and after its
                        // observer is added.
                        badge.scoppy.commandQueue.addListener(badge.scoppyObserver);
                        badge.update();
                    }
                    // A null badge list skips the per-channel refresh, but the task still returns
                    // normally.
                    ArrayList arrayList = fragment.channelBadges;
                    if (arrayList != null) {
                        Iterator badgeIterator = arrayList.iterator();
                        while (badgeIterator.hasNext()) {
                            ((ChannelBadge) badgeIterator.next()).update();
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 8: {
                AccessPointPickerFragment fragment = (AccessPointPickerFragment) this.target;
                String status = (String) this.argument;
                Check.checkNotNullParameter(fragment, "this$0");
                Check.checkNotNullParameter(status, "$s");
                // If the picker view is gone the status is dropped. Otherwise the progress
                // indicator is hidden and the status text is shown in its place.
                View view = fragment.getPickerView();
                if (view != null) {
                    view.findViewById(R.id.access_point_picker_progress).setVisibility(View.GONE);
                    TextView statInfoTextView = (TextView) view.findViewById(R.id.access_point_picker_status_tv);
                    statInfoTextView.setVisibility(View.VISIBLE);
                    statInfoTextView.setText(status);
                    return;
                }
                return;
            }
            case 9: {
                Channel channel = (Channel) this.target;
                ScopeBase scoppyContext = (ScopeBase) this.argument;
                int indexOffset = VoltageRangeDialogFragment.DEFAULT_INDEX;
                Check.checkNotNullParameter(channel, "$channel");
                Check.checkNotNullParameter(scoppyContext, "$scoppyContext");
                channel.post(4, channel);
                // The Settings value is cast to SettingsStore for every write, so this kind
                // requires the context's settings to be that class.
                Settings se = scoppyContext.settings;
                Check.checkNotNullParameter(se, "settings");
                RangeTable type = channel.type;
                int ci = channel.channelIndex;
                // Persist each voltage range, or drop the stored one when the slot is empty.
                synchronized (type) {
                    // Exactly slots 0 to 7 are visited, so type.ranges must answer get(i) for all
                    // eight. For slot 3 the local names are "vr3min" and "vr3max", which
                    // SettingsStore.buildChannelKey then turns into stored keys.
                    for (int i = 0; i < 8; i++) {
                        Bounds vr = (Bounds) type.ranges.get(i);
                        String minKey = "vr" + i + "min";
                        String maxKey = "vr" + i + "max";
                        // A present range is written under SettingsStore.buildChannelKey(0, ...).
                        if (vr != null) {
                            float min = vr.min;
                            String minPrefKey = SettingsStore.buildChannelKey(0, ci, minKey);
                            ((SettingsStore) se).prefs.putFloat(minPrefKey, min);
                            float max = vr.max;
                            String maxPrefKey = SettingsStore.buildChannelKey(0, ci, maxKey);
                            ((SettingsStore) se).prefs.putFloat(maxPrefKey, max);
                        } else {
                            // An empty slot removes the keys a present range is written under (scope
                            // 0, which reads prefer). Each removal is its own edit and is applied on
                            // its own.
                            String minPrefKey = SettingsStore.buildChannelKey(0, ci, minKey);
                            ((SettingsStore) se).prefs.sharedPrefs.edit().remove(minPrefKey).apply();
                            String maxPrefKey = SettingsStore.buildChannelKey(0, ci, maxKey);
                            ((SettingsStore) se).prefs.sharedPrefs.edit().remove(maxPrefKey).apply();
                        }
                    }
                    // The calibrated flag is a static of RangeTable and shared by every channel.
                    // It is therefore written under the fixed key noowvr instead of a key from
                    // buildChannelKey, while the table lock is still held.
                    boolean calibrated = RangeTable.calibrated;
                    ((SettingsStore) se).prefs.putBoolean("noowvr", calibrated);
                    return;
                }
            }
            case 10: {
                UsbDiagnosticsActivity activity = (UsbDiagnosticsActivity) this.target;
                UsbDevice device = (UsbDevice) this.argument;
                Check.checkNotNullParameter(activity, "this$0");
                Check.checkNotNullParameter(device, "$device");
                // A null text view or serial manager means the property was never set. If the
                // Check helper returns, throw null raises NullPointerException, so neither path
                // returns normally.
                TextView textView = activity.mDebugTextView;
                if (textView != null) {
                    textView.append("\nOpening device: " + device.getDeviceName() + "\n");
                    UsbSerialManager easyUsbSerial = activity.mEasyUsbSerial;
                    if (easyUsbSerial != null) {
                        // The device name is logged before the device is opened, so the log shows
                        // which device was being opened even if openDevice fails.
                        easyUsbSerial.openDevice(device);
                        return;
                    } else {
                        Check.throwUninitializedPropertyAccessException("mEasyUsbSerial");
                        throw null;
                    }
                } else {
                    Check.throwUninitializedPropertyAccessException("debugTextView");
                    throw null;
                }
            }
            case 11: {
                UsbDiagnosticsActivity activity = (UsbDiagnosticsActivity) this.target;
                String message = (String) this.argument;
                Check.checkNotNullParameter(activity, "this$0");
                Check.checkNotNullParameter(message, "$msg");
                TextView textView = activity.mDebugTextView;
                if (textView != null) {
                    // Each message gets its own trailing newline, so successive kind 11 tasks add
                    // one line each, in the order they run.
                    textView.append(message + "\n");
                    return;
                } else {
                    Check.throwUninitializedPropertyAccessException("debugTextView");
                    throw null;
                }
            }
            case 12: {
                InputController cm = (InputController) this.target;
                YtControlsMenu menu = (YtControlsMenu) this.argument;
                Check.checkNotNullParameter(cm, "$cm");
                Check.checkNotNullParameter(menu, "this$0");
                // The roll-mode notice is shown only when the active mode reports isReady;
                // otherwise the task does nothing.
                if (cm.getActiveMode().isReady()) {
                    Check.showMessage(menu.activity, null, "Trigger is ignored in Roll Mode. To exit Roll Mode decrease the TIME/DIV by pressing the TIME/DIV plus (+) button.", null);
                    return;
                }
                return;
            }
            case 13: {
                FftGLFragment fftGLFragment = (FftGLFragment) this.target;
                SlideSheetBase sheet = (SlideSheetBase) this.argument;
                Check.checkNotNullParameter(fftGLFragment, "this$0");
                Check.checkNotNullParameter(sheet, "$t");
                // The argument must really be a DragSheet; any other SlideSheetBase subclass makes
                // this cast throw ClassCastException.
                DragSheet dragSheet = (DragSheet) sheet;
                int tag = FftGLFragment.DEFAULT_TAG;
                fftGLFragment.updateCursorText(dragSheet);
                return;
            }
            case 14:
                resetLabelAndRender();
                return;
            case 15: {
                XyFragment fragment = (XyFragment) this.target;
                View view = (View) this.argument;
                Check.checkNotNullParameter(fragment, "this$0");
                Check.checkNotNullParameter(view, "$it");
                int channelIndex = XyFragment.DEFAULT_CHANNEL;
                // Errors for the fragment's current scope are shown using the passed view.
                XyFragment.showChannelErrors(fragment.getScope(), view);
                return;
            }
            case 16: {
                InputController cm = (InputController) this.target;
                ChannelOverlayFragment fragment = (ChannelOverlayFragment) this.argument;
                Check.checkNotNullParameter(cm, "$cm");
                Check.checkNotNullParameter(fragment, "this$0");
                ScopeController scoppyContext = ScopeController.companion.getScoppy(cm.context);
                int tag = ChannelOverlayFragment.DEFAULT_MODE;
                // Overlays are rebuilt only while the fragment has a view. The old
                // RunStatusOverlay is detached before the field is replaced, since nothing here
                // keeps a reference to detach it later.
                View view = fragment.getView();
                if (view != null) {
                    fragment.buildChannelOverlays(scoppyContext, cm, view);
                    RunStatusOverlay runStatusOverlay = fragment.cursorOverlay;
                    if (runStatusOverlay != null) {
                        runStatusOverlay.detach();
                    }
                    fragment.cursorOverlay = new RunStatusOverlay(fragment.requireActivity(), scoppyContext, cm.getActiveMode());
                }
                // When the fragment is STARTED, each channel overlay subscribes to both its
                // channel's base state and the channel itself. It then reloads settings before
                // updating visibility, the same order CallbackTask uses for value 6, and refreshes
                // last.
                if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    ArrayList overlays = fragment.channelOverlays;
                    if (overlays != null) {
                        Iterator overlayIterator = overlays.iterator();
                        while (overlayIterator.hasNext()) {
                            ChannelOverlay overlay = (ChannelOverlay) overlayIterator.next();
                            Channel channel = overlay.channel;
                            channel.baseState.addListener(overlay.channelListener);
                            channel.addListener(overlay.stateListener);
                            overlay.loadSettings();
                            overlay.updateVisibility();
                            overlay.update();
                        }
                    }
                    // The cursor overlay is attached after the channel overlays are wired up. If
                    // the fragment had no view, the field was not replaced and still holds the
                    // earlier instance or null.
                    RunStatusOverlay runStatusOverlay = fragment.cursorOverlay;
                    if (runStatusOverlay != null) {
                        runStatusOverlay.attach();
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                UsbSerialManager easyUsbSerial = (UsbSerialManager) this.target;
                Context context = (Context) this.argument;
                // Kind 1 and every other kind without a case land here. Nothing is registered when
                // the permission receiver is null.
                if (easyUsbSerial.permissionReceiver != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                    filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                    filter.addAction("xyz.zenlenex.scoppy.USB_PERMISSION");
                    // From API 33 the receiver must say whether other apps may reach it; the app's
                    // own permission result and the system's USB broadcasts need no export.
                    if (Build.VERSION.SDK_INT >= 33) {
                        context.registerReceiver(easyUsbSerial.permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        // Below API 33 the two-argument form is used, because
                        // Context.RECEIVER_NOT_EXPORTED exists only from API 33.
                        context.registerReceiver(easyUsbSerial.permissionReceiver, filter);
                    }
                    return;
                }
                return;
            }
        }
    }
}
