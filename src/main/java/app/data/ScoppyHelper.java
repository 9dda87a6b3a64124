/*
 * Turns knob steps and button presses into changes on a ScopeController, starts and times
 * acquisitions, tracks the billing sync flags and applies remote config lines. Most scope helpers
 * branch on the device mode: in mode 2 they act on the spectrum renderer's range, level and
 * per-division values, and otherwise on the current input range, offset or timebase. Billing state
 * lives in static BillingGlobals fields, which are only changed while holding the BillingGlobals
 * class lock; a listener is posted when the combined flag flips. Config text is fetched, split
 * into lines and stored in preferences by prefix. Later the stored entries are matched against the
 * device's board id or chip id. Leveled logging through a lazily created singleton and tab
 * indicator geometry make up the rest.
 */
package app.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.internal.ViewUtils;
import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.billing.PremiumStore;
import app.billing.PurchasesCallback;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.ProbeScale;
import app.channel.RangeTable;
import app.collections2.CollectionsKt;
import app.util.Check;
import app.device.DeviceInfo;
import app.device.InputBase;
import app.device.SharedHelper;
import app.dialog.UnsupportedVersionDialog;
import app.billing.ComponentSupplier;
import androidx.fragment.app.FragmentActivity;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import app.scope.AbortPromptTask;
import app.scope.AndroidLogger;
import app.scope.ConnectionState;
import app.scope.FinishActivityTask;
import app.scope.FloatFrequency;
import app.scope.SampleRateErrorTask;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import app.session.EventQueue;
import app.session.PreferenceStore;
import app.spectrum.TraceBuffer;
import app.spectrum.SpectrumSettings;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import util.BackgroundExecutor;
import app.util.Logger;
import app.util.SocketResult;
import app.util.TextCodec;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * Receives billing callbacks and is the holder for the instance-level logging and sync methods;
 * everything else here is static.
 */
public class ScoppyHelper implements PurchasesUpdatedListener, PurchasesCallback {
    /**
     * Set lazily by getInstance; the public field can also be replaced directly.
     */
    public static ScoppyHelper instance;
    /**
     * Compared against Android's Log priorities (DEBUG 3, INFO 4, WARN 5, ERROR 6), so a message
     * is written when its priority is at least this value.
     */
    public int logLevel;

    public ScoppyHelper(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    }

    @Override
    public void onPurchasesLoaded(List purchases) {
        // A null list leaves the premium state untouched.
        if (purchases == null) return;
        // The purchase refresh is moved to the main thread, so it never runs on the billing
        // callback's thread.
        SharedHelper.runOnMainThread(() -> PremiumStore.refreshPurchases(purchases));
    }

    /**
     * In spectrum mode the range becomes 0 to half the renderer's offset. An offset of 1000 gives
     * 0..500. A zero offset leaves the range as it is; other modes reset the timebase to
     * SettingsStore.oneSecondNs.
     */
    public static void centerVertical(ScopeController s) {
        if (s.device.getMode() == 2) {
            SpectrumSettings spectrum = s.renderer;
            FloatFrequency min;
            FloatFrequency max;
            // The offset is read under the renderer's lock, but setRange is called after the lock
            // is released, so the renderer is not held while it updates.
            synchronized (spectrum) {
                float offset = spectrum.offset;
                if (!(offset == 0f)) {
                    min = new FloatFrequency(0.0f);
                    max = new FloatFrequency(offset / 2);
                } else {
                    min = null;
                    max = null;
                }
            }

            if (min != null && max != null)
                spectrum.setRange(min.value, max.value);
        } else {
            s.setTimebase(SettingsStore.oneSecondNs);
        }
    }

    /**
     * Spectrum mode recomputes the level for the current scale type before zooming out. Other
     * modes zero the offset of the current range, and a missing range is ignored.
     */
    public static void resetZoom(ScopeController s) {
        if (s.device.getMode() == 2) {
            SpectrumSettings spectrum = s.renderer;
            spectrum.computeLevel(spectrum.scaleType);
            spectrum.zoomOut();
        } else {
            Channel range = InputController.uiPoster.getCalibration(s.host).getCurrentRange();
            if (range != null)
                range.setOffset(0);
        }
    }

    /**
     * The new scale is the range table's maximum in millionths divided by three, so about a third
     * of the full range per step. A max of 5.0 gives |5e6 / 3| = 1666666.
     */
    public static void autoVoltageScale(ScopeController s) {
        if (s.device.getMode() == 2) {
            SpectrumSettings spectrum = s.renderer;
            spectrum.computePerDiv(spectrum.scaleType);
            spectrum.zoomOut();
        } else {
            InputController inputCtrl = InputController.uiPoster.getCalibration(s.host);
            Channel range = inputCtrl.getCurrentRange();
            if (range != null) {
                int mode = range.group;
                // A group of -1 means the range has no group, so its own mode selects the table
                // entry.
                if (mode == -1) {
                    mode = range.mode;
                }

                ProbeScale owner = range.owner;
                RangeTable table = range.type;

                int calculated = Math.abs((int) (table.getRange(owner, mode).max * 1E06F / 3));
                // A result below 1, from a maximum under about 3e-6 in size or of zero, falls back
                // to 1000000.
                if (calculated < 1)
                    calculated = 1000000;

                range.setScale(calculated);
            }
        }
    }

    /**
     * Works out how long one capture will take from the sample count and timebase, then picks what
     * to do by that duration in seconds. At 50 or more an error task runs and nothing is started.
     * From 11 to 49 the user is warned, or asked to confirm when a fragment context exists. From 5
     * to 10 the capture is scheduled. At 4 or less mode 3 is set at once.
     */
    public static void startAcquisition(ScopeController s, FragmentActivity fragmentContext, CompoundButton button) {
        ScopeBase host = s.host;
        InputController inputController = InputController.uiPoster.getCalibration(host);
        InputBase device = inputController.getActiveMode();

        DeviceInfo managedDevice = DeviceInfo.lock.getFefConfig(host);
        int protocolVersion = managedDevice.getFirmwareVersion();

        int frontendChannels;
        // Frontend type 2 counts as one channel; otherwise only visible ranges of the active
        // mode's index are counted.
        if (s.resolveFrontendType() == 2) {
            frontendChannels = 1;
        } else {
            ArrayList channels = inputController.getAOrCRanges(device.index);
            ArrayList visibleChannels = new ArrayList<>();
            for (Object channel : channels) {
                if (((Channel) channel).isVisible()) {
                    visibleChannels.add(channel);
                }
            }
            frontendChannels = visibleChannels.size();
        }
        // With no visible channel the count is raised to 1, so the divisions below always have a
        // non-zero divisor.
        int numChannels = frontendChannels > 0 ? frontendChannels : 1;

        int triggerPosition = s.getTriggerPosition();
        // The trigger position is a power-of-two exponent: 10 gives 1024 samples, and zero or
        // negative gives 100000.
        int samples = triggerPosition <= 0 ? 100000 : (int) Math.pow(2.0, triggerPosition);
        int totalSamples = numChannels * samples;
        // The total over all channels is capped at 100000. For example, 3 channels with 100000
        // samples each gives 300000, so samples drops to 33333 per channel.
        if (totalSamples > 100000) {
            samples = 100000 / numChannels;
        }

        // A non-zero time offset is divided by 1000 and kept at least 1. For example, 5000000
        // becomes 5000.
        long scopeTimebase = s.getTimeOffset();
        if (scopeTimebase == 0) {
            long sampleRate = s.getSnapshot().screenSpan;
            long samplesLong = samples;
            // The snapshot's screenSpan must be non-zero, or this long division throws. With 1000
            // samples and a screenSpan of 1e9, the result is 1e15 / 1e9 / 5 = 200000. The product
            // stays inside a long because samples is at most 100000.
            scopeTimebase = 1000000000000L * samplesLong / sampleRate / 5;
            // A rate below 1 Hz is raised, so the division below never is by zero.
            if (scopeTimebase == 0 || samplesLong / scopeTimebase > 10L) {
                scopeTimebase = Math.max(samplesLong / 10L, 1L);
            }
        } else
            scopeTimebase = Math.max(scopeTimebase / 1000, 1L);

        // Integer division, so 1000 samples at 200000 gives 0 seconds and takes the immediate
        // path. 100000 samples at 5000 gives 20 seconds and takes the warning path.
        long durationSeconds = samples / scopeTimebase;
        if (durationSeconds >= 50) {
            SharedHelper.runOnMainThread(new SampleRateErrorTask(button, s, durationSeconds));
        } else {
            if (durationSeconds > 10) {
                float seconds = durationSeconds;
                // The pre- and post-trigger times split the duration by the pre-trigger
                // percentage. 20 seconds at 25% gives 5.0 and 15.0.
                String msg = "Warning\nAquisition will take at least " + durationSeconds + " seconds" + "\nPre trig. aquisition time=" + s.getPreTriggerPercent() * seconds / 100.0f + " secs" + "\nPost trig. aquisition time=" + seconds * (100 - s.getPreTriggerPercent()) / 100.0f + " secs.";
                if (fragmentContext != null) {
                    // The prompt task takes over scheduling, so this method returns without
                    // starting anything itself.
                    SharedHelper.runOnMainThread(new AbortPromptTask(button, fragmentContext, msg, s, device, durationSeconds, protocolVersion));
                    return;
                }
                // Without a fragment the warning is only posted, and the capture is still
                // scheduled below.
                s.stateStore.post(0, msg);
            } else if (durationSeconds <= 4) {
                // Short captures skip the delayed switch. Devices below protocol 17 are put
                // straight into mode 3 alongside the controller.
                if (protocolVersion < 17)
                    device.setMode(3);
                s.setMode(3);
                return;
            }
            // The computed duration is what scheduleAcquisition receives as its timebase argument.
            scheduleAcquisition(s, device, durationSeconds, protocolVersion);
        }
    }

    /**
     * For devices below protocol 17 the device goes to mode 2 now and to mode 3 after the
     * pre-trigger share of the duration. The controller is set to mode 3 on every protocol.
     */
    public static void scheduleAcquisition(ScopeController s, InputBase device, long scopeTimebase, int protocolVersion) {
        if (protocolVersion < 17) {
            float fPreDelay = (float) scopeTimebase * s.getPreTriggerPercent() / 100.0f;
            // A duration of 20 at a pre-trigger of 25% gives 5 seconds, so the switch is scheduled
            // 5000 ms later on the background executor.
            BackgroundExecutor.executor.schedule(() -> device.setMode(3), (long) (fPreDelay * 1000), TimeUnit.MILLISECONDS);
            device.setMode(2);
        }
        s.setMode(3);
    }

    public static String truncateTitle(String input) {
        int codePointCount = input.length();
        String prefix = "";
        String truncated = input;
        // Length counts UTF-16 chars, so input of 20 or more chars is cut to its first 20, and
        // shorter input is returned whole. A null input throws.
        if (codePointCount >= 20) {
            truncated = input.substring(0, 20);
        }

        return prefix + truncated;
    }

    /**
     * Gives the rectangle the tab indicator should cover for a view. A null view gives an all-zero
     * rectangle.
     */
    public static RectF getTabViewBounds(TabLayout layout, View view) {
        if (view == null) {
            return new RectF();
        } else if (!layout.isTabIndicatorFullWidth() && view instanceof TabLayout.TabView) {
            // When the indicator is not full width it is centred on the tab and sized to the tab's
            // visible content, with a minimum width of 24 dp.
            TabLayout.TabView tabView = (TabLayout.TabView) view;
            int contentWidth = getContentWidth(tabView);
            int contentHeight = getContentHeight(tabView);
            int minimumWidth = (int) ViewUtils.dpToPx(tabView.getContext(), 24);
            int contentWidthOrMin = contentWidth;
            if (contentWidth < minimumWidth) {
                contentWidthOrMin = minimumWidth;
            }

            int left = tabView.getLeft();
            int center = (tabView.getRight() + left) / 2;
            int top = tabView.getTop();
            int centerY = (tabView.getBottom() + top) / 2;
            int halfMinWidth = contentWidthOrMin / 2;
            int rectTop = centerY - contentHeight / 2;
            int rectBottom = center / 2 + centerY;
            return new RectF((float) (center - halfMinWidth), (float) rectTop, (float) (halfMinWidth + center), (float) rectBottom);
        } else {
            // Full-width indicators, and views that are not TabViews, use the view's own layout
            // bounds.
            return new RectF((float) view.getLeft(), (float) view.getTop(), (float) view.getRight(), (float) view.getBottom());
        }
    }

    // The width and height spanned by a tab's visible children (its text, icon or custom view).
    private static int getContentWidth(ViewGroup tabView) {
        // The first visible child seeds both edges; with no visible child both stay 0 and the span
        // is 0, which the 24 dp minimum then widens.
        boolean initialized = false;
        int left = 0;
        int right = 0;
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View child = tabView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                left = initialized ? Math.min(left, child.getLeft()) : child.getLeft();
                right = initialized ? Math.max(right, child.getRight()) : child.getRight();
                initialized = true;
            }
        }
        return right - left;
    }

    private static int getContentHeight(ViewGroup tabView) {
        boolean initialized = false;
        int top = 0;
        int bottom = 0;
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View child = tabView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                top = initialized ? Math.min(top, child.getTop()) : child.getTop();
                bottom = initialized ? Math.max(bottom, child.getBottom()) : child.getBottom();
                initialized = true;
            }
        }
        return bottom - top;
    }

    /**
     * Builds a PreferenceStore over the default preferences on each call, but only the first
     * call's store is kept in the shared SettingsStore. Each AndroidLogger returned wraps that one
     * shared instance.
     */
    public static AndroidLogger createScopeViewModel(Application androidApp) {
        SharedHelper lock = SettingsStore.helper;
        SharedPreferences prefs = Check.defaultPreferences(androidApp);
        PreferenceStore store = new PreferenceStore(prefs);
        SettingsStore sharedInstance = SettingsStore.sharedInstance;
        if (sharedInstance == null) {
            synchronized (lock) {
                // The field is read again inside the lock so two threads that both saw null cannot
                // each create a store.
                sharedInstance = SettingsStore.sharedInstance;
                if (sharedInstance == null) {
                    sharedInstance = new SettingsStore(store);
                    SettingsStore.sharedInstance = sharedInstance;
                }
            }
        }
        return new AndroidLogger(androidApp, sharedInstance);
    }

    /**
     * The method is synchronized, so the first caller creates the instance at level 3, which lets
     * debug and higher messages through.
     */
    public static synchronized ScoppyHelper getInstance() {
        if (instance == null)
            instance = new ScoppyHelper(3);
        return instance;
    }

    public void logInfo(String tag, String msg, Throwable... throwable) {
        // Only the first throwable is passed to Log; any further ones are ignored.
        if (this.logLevel <= 4)
            if (throwable.length >= 1)
                Log.i(tag, msg, throwable[0]);
            else
                Log.i(tag, msg);
    }

    public void logDebug(String tag, String msg, Throwable... throwable) {
        if (this.logLevel <= 3)
            if (throwable.length >= 1)
                Log.d(tag, msg, throwable[0]);
            else
                Log.d(tag, msg);
    }

    public void logWarning(String tag, String msg, Throwable... throwable) {
        if (this.logLevel <= 5)
            if (throwable.length >= 1)
                Log.w(tag, msg, throwable[0]);
            else
                Log.w(tag, msg);
    }

    public void logError(String tag, String msg, Throwable... throwable) {
        if (this.logLevel <= 6)
            if (throwable.length >= 1)
                Log.e(tag, msg, throwable[0]);
            else
                Log.e(tag, msg);
    }

    /**
     * Returns true when the current range has hit its limit in the direction stepped: a scale of
     * at least 1000000000 when steps is below 1, or at most 10 otherwise. The spectrum path and a
     * missing range always return false.
     */
    public static boolean adjustVoltageStep(ScopeController s, int steps) {
        int mode = s.device.getMode();
        boolean limitReached = true;
        if (mode == 2) {
            SpectrumSettings spectrum = s.renderer;
            // Per-division values are converted to whole millionths before the clamp helper and
            // back afterwards, so 0.5 becomes 500000 and any precision below 1e-6 is dropped.
            if (steps < 1) {
                float perDiv = spectrum.getPerDiv();
                float scale = 1000000;
                spectrum.setPerDiv(SharedHelper.clampUpper((int) (perDiv * scale), 100000000) / scale);
            } else {
                float perDiv = spectrum.getPerDiv();
                float scale = 1000000;
                spectrum.setPerDiv(SharedHelper.clampLower((int) (perDiv * scale), 1000) / scale);
            }
        } else {
            Channel range = InputController.uiPoster.getCalibration(s.host).getCurrentRange();
            if (range != null) {
                // The step count is negated, so negative steps run the upper clamp and positive
                // steps run the lower clamp, once per step. Zero steps runs neither loop.
                int count = steps * -1;
                if (count > 0) {
                    for (int step = 0; step < count; step++) {
                        range.setScale(SharedHelper.clampUpper(range.rawValue, 1000000000));
                    }
                } else {
                    if (count < 0) {
                        count = -count;
                    }
                    for (int step = 0; step < count; step++) {
                        range.setScale(SharedHelper.clampLower(range.rawValue, 10));
                    }
                }

                int currentScale = range.getScale();
                if (steps < 1 ? currentScale >= 1000000000 : currentScale <= 10) {
                    return limitReached;
                }
            }
        }

        return false;
    }

    /**
     * In spectrum mode a positive step zooms by 0.01. Any other step shifts the range down by 1%
     * of its span, so 0..100 becomes -1..99.
     */
    public static void adjustVerticalScale(ScopeController s, int steps) {
        if (s.device.getMode() == 2) {
            SpectrumSettings spectrum = s.renderer;
            if (steps > 0) {
                spectrum.zoom(0.01f);
            } else {
                float newMin;
                float newMax;
                synchronized (spectrum) {
                    float rangeMin = spectrum.rangeMin;
                    float rangeMax = spectrum.rangeMax;
                    float shift = (rangeMax - rangeMin) * -0.01f;
                    newMin = rangeMin + shift;
                    newMax = rangeMax + shift;
                }
                spectrum.setRange(newMin, newMax);
            }
        } else {
            // The offset change grows as |steps|^1.5 times 10, keeping the sign, and is truncated
            // to int. Step 1 gives 10, 4 gives 80, and -2 gives -28.
            float magnitude = (float) Math.pow((float) Math.abs(steps), 1.5f);
            float signed = magnitude;
            if (steps < 0) {
                signed = magnitude * -1.0f;
            }

            s.setOffset(s.getOffset() + (int) (10 * signed));
        }

    }

    /**
     * In spectrum mode a positive step zooms out. Any other step narrows the range to 90% of its
     * span around the same middle, so 0..100 becomes 5..95.
     */
    public static void adjustTimeScale(ScopeController s, int steps) {
        if (s.device.getMode() == 2) {
            SpectrumSettings spectrum = s.renderer;
            if (steps > 0) {
                spectrum.zoomOut();
            } else {
                float newMin;
                float newMax;
                synchronized (spectrum) {
                    float rangeMax = spectrum.rangeMax;
                    float rangeMin = spectrum.rangeMin;
                    float half = 2;
                    float middle = (rangeMax + rangeMin) / half;
                    float halfSpan = (rangeMax - rangeMin) * 0.9f / half;
                    newMin = middle - halfSpan;
                    newMax = middle + halfSpan;
                }

                spectrum.setRange(newMin, newMax);
            }
        } else {
            long timebase = s.getTimebase();
            // A timebase of 2000 gives exponent 3 and decade 1000, so the index is 27 + 1 = 28.
            // One step up gives 29, which maps back to 2 * 1000 + 1000 = 3000. From 9000 a step up
            // gives index 36, which is 10000.
            int exponent = (int) Math.log10(timebase);
            long decade = (long) Math.pow(10.0, exponent);
            // index of the timebase on a 1..9 x 10^n ladder
            int index = (decade == 0L ? 50 : (int) (exponent * 9 + (timebase - decade) / decade)) + steps;
            // Division by 9 picks the decade and the remainder the mantissa; the time is (mantissa
            // + 1) times that decade.
            int newExponent = index / 9;
            int mantissa = index % 9;
            long newDecade = (long) Math.pow(10.0, newExponent);
            s.setTimebase(mantissa * newDecade + newDecade);
        }

    }

    public static void adjustVerticalOffset(ScopeController s, int steps) {
        if (s.device.getMode() == 2) {
            SpectrumSettings spectrum = s.renderer;
            float level;
            synchronized (spectrum) {
                float current = spectrum.getLevel();
                // The level moves by a twentieth of a division per step. With a per-division value
                // of 10, three steps add 1.5.
                level = spectrum.getPerDiv() * steps / 20.0f + current;
            }
            spectrum.setLevel(level);
        } else {
            Channel range = InputController.uiPoster.getCalibration(s.host).getCurrentRange();
            if (range != null) {
                // Outside spectrum mode each step moves the current range's offset by 5, and a
                // missing range is ignored.
                range.setOffset(steps * 5 + range.offset);
            }
        }

    }

    public static void resetTrigger(ScopeController s) {
        if (s.device.getMode() == 2) {
            SpectrumSettings spectrum = s.renderer;
            TraceBuffer buffer = spectrum.traceBuffer;
            float value;

            synchronized (buffer) {
                // An empty trace buffer yields NaN so the check below leaves the centre unchanged;
                // otherwise the first sample is read while the buffer is locked.
                if (buffer.pointCount < 1) {
                    value = Float.NaN;
                } else {
                    value = buffer.samples[0].value;
                }
            }

            // Only a finite first sample becomes the new centre.
            if (!Float.isInfinite(value) && !Float.isNaN(value)) {
                spectrum.setCenter(value);
            }
        } else {
            s.setOffset(0);
        }

    }

    /**
     * Recomputes the combined sync flag and returns it. A listener is posted only when the flag
     * changes.
     */
    public static boolean updateSyncState(Context context, boolean hasPendingPurchase) {
        boolean newState = PremiumStore.hasPremium(context, hasPendingPurchase);
        boolean changedState;
        synchronized (BillingGlobals.class) {
            boolean oldState = BillingGlobals.reconnecting;
            // The flag is true when billing is both enabled and connected, or when the premium
            // check passes. Enabled and not connected with no premium gives false.
            boolean newState0 = BillingGlobals.enabled && BillingGlobals.connected || newState;
            BillingGlobals.reconnecting = newState0;
            changedState = oldState != newState0;
        }
        if (changedState)
            SharedHelper.postSafely(ComponentSupplier.ZERO_INSTANCE);
        // The returned flag is read after the lock is released, so another thread may have changed
        // it since it was set here.
        return BillingGlobals.reconnecting;
    }

    public static boolean refreshSyncState(ScoppyHelper s, Context context, int flags) {
        // Bit 0 of flags drops the context, so updateSyncFlag's 3 always passes null. The helper
        // argument is not used.
        if ((flags & 1) != 0) {
            context = null;
        }
        return updateSyncState(context, false);
    }

    public void updateSyncFlag(DeviceInfo fx) {
        synchronized (BillingGlobals.class) {
            // Connected needs firmware 10 or later, billing enabled and the plus variant; failing
            // any one clears it.
            BillingGlobals.connected = fx.getFirmwareVersion() >= 10 && BillingGlobals.enabled && fx.isVariantPlus();
        }
        // The combined flag is recomputed straight away so listeners see the new connected state.
        refreshSyncState(this, null, 3);
    }

    public static void sendSyncStatus(DeviceInfo fx, int extraCode) {
        TextCodec.getInstance();
        String baseUrl = Objects.toString(TextCodec.decode(""), "");
        // Twelve values fill the placeholders of the decoded format string in order: a file name,
        // the number 1030, the device flags and the board details, and the caller's extra code.
        Object[] args = new Object[12];
        args[0] = "sync.txt";
        args[1] = 1030;
        args[2] = fx.isVariantPlus() ? 1 : 0;
        boolean c;
        // The ready flag is read while holding the device object's lock, which is the lock it is
        // guarded by elsewhere in this file.
        synchronized (fx) {
            c = fx.ready;
        }
        args[3] = c ? 1 : 0;
        args[4] = fx.status;
        args[5] = fx.getExtraFlags();
        args[6] = fx.getFirmwareVersion();
        args[7] = fx.getBoardType();
        args[8] = fx.getRevision();
        args[9] = fx.getChipId();
        args[10] = fx.formatBoardId(true);
        args[11] = extraCode;

        String url = String.format(baseUrl, args);
        // The request result is not used; 100 is the limit passed to openUrl.
        Check.openUrl(Uri.parse(url), 100, Charsets.UTF_8);
    }

    /**
     * The fast path returns an existing controller without locking. The slow path locks this
     * helper and checks again, then builds the controller with connection state 3 in app mode 2,
     * or 0 otherwise.
     */
    public ScopeController getScoppy(ScopeBase scopeInstance) {
        ScopeController scopeController = ScopeController.instance;

        if (scopeController != null) {
            return scopeController;
        }

        ScopeController scopeController2;
        synchronized (this) {
            ConnectionState connectionState;

            if (((SettingsStore) scopeInstance.settings).getAppMode() == 2) {
                connectionState = new ConnectionState(3);
            } else {
                connectionState = new ConnectionState(0);
            }

            // The connection state is built before this check, so it is discarded when another
            // thread created the controller first.
            scopeController2 = ScopeController.instance;
            if (scopeController2 == null) {
                scopeController2 = new ScopeController(scopeInstance, connectionState);
                ScopeController.instance = scopeController2;
            }

            // The current calibration is applied on every slow-path call, including when the
            // controller was created by another thread.
            scopeController2.applyChannel(InputController.uiPoster.getCalibration(scopeInstance));
        }
        return scopeController2;
    }

    /**
     * Returns the body of a 2xx response and null for any other status, so callers must handle
     * null.
     */
    public static String fetchConfigText(Context context) {
        TextCodec.getInstance();
        String baseUrl = Objects.toString(TextCodec.decode(""), "");
        boolean premium = PremiumStore.hasPremium(context, false);
        Object[] args = new Object[] { "config.txt", 1030, premium ? 1 : 0, 0, 0 };
        String url = String.format(baseUrl, args);
        // Premium state goes into the query, and 5000 is the limit passed to openUrl.
        SocketResult result = Check.openUrl(Uri.parse(url), 5000, Charsets.UTF_8);
        if (result.status >= 200 && result.status < 300) {
            String body;
            synchronized (result) {
                body = result.body;
            }
            return body;
        }
        return null;
    }

    /**
     * Applies one stored block-list entry to the device and returns the board id it was checked
     * against. Empty entries and those under 10 chars return the given activeBible unchanged,
     * which may be null.
     */
    public static String processBibleEntry(ScopeController s, DeviceInfo fx, String bibleEntry, String activeBible) {
        if (!(bibleEntry.length() == 0) && bibleEntry.length() >= 10) {
            String activeBibleFinal = activeBible;
            // A null activeBible is replaced with the device's formatted board id, and that value
            // is returned for reuse.
            if (activeBible == null) {
                activeBibleFinal = fx.formatBoardId(true);
            }
            List parts = StringsKt.split(bibleEntry, new char[]{}, false, 0);
            // The second part must exist, or get(1) throws. It is split on commas and each id is
            // trimmed, so "a, b" matches both a and b.
            Iterable entries = StringsKt.split((CharSequence) parts.get(1), new char[]{','}, false, 0);
            Collection serializedVersions = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                serializedVersions.add(StringsKt.trim((CharSequence) (String) iterator.next()).toString());
            }
            HashSet serializedVersionSet = new HashSet(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(serializedVersions, 12)));
            kotlin.collections.CollectionsKt.toCollection((Iterable) serializedVersions, (Collection) serializedVersionSet);
            // A board id not in the list ends processing with no change to the device.
            if (!serializedVersionSet.contains(activeBibleFinal)) {
                return activeBibleFinal;
            }
            String nextBible = null;
            // An optional third part carries a message to show.
            if (parts.size() >= 3) {
                nextBible = (String) parts.get(2);
            }
            String directive = (String) parts.get(0);
            EventQueue telemetry = s.stateStore;
            // BIBLNP clears the plus variant, sets status 1 and recomputes the connected flag
            // through the shared helper. A message is posted as event 0 only when non-blank.
            if (Check.sameText(directive, "BIBLNP")) {
                fx.clearVariantPlus();
                fx.status = 1;
                BillingGlobals.logger.updateSyncFlag(fx);
                if (nextBible != null && !StringsKt.isBlank(nextBible)) {
                    telemetry.post(0, nextBible);
                }
            } else if (Check.sameText(directive, "BIBLE")) {
                // BIBLE only posts: event 2 with a non-blank message, else event 3 with no text.
                if (nextBible != null && !StringsKt.isBlank(nextBible)) {
                    telemetry.post(2, nextBible);
                } else {
                    telemetry.post(3, "");
                }
            }
            return activeBibleFinal;
        } else {
            return activeBible;
        }
    }

    /**
     * Works like processBibleEntry but matches the device's chip id as a decimal string. It
     * returns nothing, and a chip id not listed leaves everything unchanged.
     */
    public static void processMbleEntry(ScopeController s, DeviceInfo fx, String mbleEntry) {
        if (!(mbleEntry.length() == 0) && mbleEntry.length() >= 10) {
            List parts = StringsKt.split(mbleEntry, new char[]{}, false, 0);
            Iterable entries = StringsKt.split((CharSequence) parts.get(1), new char[]{','}, false, 0);
            Collection deviceMatches = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                deviceMatches.add(StringsKt.trim((CharSequence) (String) iterator.next()).toString());
            }
            HashSet unavailableNotices = new HashSet(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(deviceMatches, 12)));
            kotlin.collections.CollectionsKt.toCollection((Iterable) deviceMatches, (Collection) unavailableNotices);
            if (unavailableNotices.contains(String.valueOf(fx.getChipId()))) {
                String nextGate = null;
                if (parts.size() >= 3) {
                    nextGate = (String) parts.get(2);
                }
                String gate = (String) parts.get(0);
                EventQueue telemetry = s.stateStore;
                if (Check.sameText(gate, "")) {
                    fx.clearVariantPlus();
                    fx.status = 2;
                    // On this path status is set to 2, which tells it apart from the BIBLNP path's
                    // 1.
                    BillingGlobals.logger.updateSyncFlag(fx);
                    if (nextGate != null && !StringsKt.isBlank(nextGate)) {
                        telemetry.post(0, nextGate);
                    }
                }
                else if (Check.sameText(gate, "MBLE")) {
                    // MBLE only posts: event 2 with a non-blank message, else event 3 with no
                    // text.
                    if (nextGate != null && !StringsKt.isBlank(nextGate)) {
                        telemetry.post(2, nextGate);
                    } else {
                        telemetry.post(3, "");
                    }
                }
            }
        }
    }

    /**
     * The board id worked out by the first entry is passed to the second, so both are checked
     * against the same id. If the first entry is too short it passes null on, and the second call
     * computes its own.
     */
    public static void processBibleConfig(ScopeController s, DeviceInfo fx) {
        ScopeBase host = s.host;
        String activeBibleFinal = null;
        activeBibleFinal = processBibleEntry(s, fx, ((SettingsStore) host.settings).prefs.getString("bible"), activeBibleFinal);
        processBibleEntry(s, fx, ((SettingsStore) host.settings).prefs.getString("biblnp"), activeBibleFinal);
    }

    /**
     * Both stored entries are checked against the same chip id, each on its own.
     */
    public static void processDataSources(ScopeController s, DeviceInfo fx) {
        ScopeBase host = s.host;
        processMbleEntry(s, fx, ((SettingsStore) host.settings).prefs.getString("mble"));
        processMbleEntry(s, fx, ((SettingsStore) host.settings).prefs.getString(""));
    }

    /**
     * Each line is trimmed and handled in order. Any Exception, such as a bad number in a version
     * expression, is logged at level 6 and stops the rest of the text. Errors that are not
     * Exceptions propagate.
     */
    public static void processConfig(ScopeActivity activity, ScopeBase scopeBase, String config) {
        try {
            // A null config throws inside the try and is logged like any other failure.
            final BufferedReader reader = new BufferedReader(new StringReader(config));
            Throwable error = null;
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    processConfigLine(activity, scopeBase, StringsKt.trim((CharSequence) line).toString());
                }
            } catch (Throwable e) {
                // The failure is kept so closeReader can handle it together with any error from
                // closing.
                error = e;
                throw e;
            } finally {
                Check.closeReader(reader, error);
            }
        } catch (Exception e) {
            Logger.log("", 6, e, "processConfig");
        }
    }

    /**
     * Lines starting with '#' are skipped. Entry lines are stored whole in preferences under a key
     * chosen by their prefix, for processBibleConfig and processDataSources to read later. Command
     * lines are checked against the version and then run.
     */
    public static void processConfigLine(final ScopeActivity activity, ScopeBase scopeBase, String line) {
        if (StringsKt.startsWith(line, '#', false)) return;
        if (line.startsWith("BIBLNP")) {
            ((SettingsStore) scopeBase.settings).prefs.putString("biblnp", line);
        } else if (line.startsWith("BIBLE")) {
            ((SettingsStore) scopeBase.settings).prefs.putString("bible", line);
        } else if (line.startsWith("")) {
            ((SettingsStore) scopeBase.settings).prefs.putString("", line);
        } else if (line.startsWith("MBLE")) {
            ((SettingsStore) scopeBase.settings).prefs.putString("mble", line);
        } else if (line.startsWith("") && line.length() >= 5) {
            // Splits into at most three parts: command, version expression, and an optional
            // message that keeps any further delimiters.
            List parts = StringsKt.split(line, new char[]{}, true, 3);
            // Lines with only a command are ignored.
            if (parts.size() >= 2) {
                String cmd = StringsKt.trim((CharSequence) (String) parts.get(0)).toString();
                String expr = StringsKt.trim((CharSequence) (String) parts.get(1)).toString();
                String message = null;
                if (parts.size() >= 3) {
                    message = StringsKt.trim((CharSequence) (String) parts.get(2)).toString();
                }
                // check the app version against '<N', '>N', '*' or 'N'
                boolean matches = false;
                if (expr.charAt(0) == '<') { // below
                    // With 1030 here, "<1040" and ">1000" both match, as does "1030". An
                    // expression starting with any other char never matches, and an empty one
                    // throws.
                    matches = 1030 < Integer.parseInt(expr.substring(1));
                } else if (expr.charAt(0) == '>') { // above
                    matches = 1030 > Integer.parseInt(expr.substring(1));
                } else if (expr.charAt(0) == '*') { // always
                    matches = true;
                } else if (Character.isDigit(expr.charAt(0))) { // equal
                    matches = 1030 == Integer.parseInt(expr);
                }
                if (!matches) return;
                // The controller is created on demand, so a matching command can be the first
                // thing that builds it.
                final ScopeController s = ScopeController.companion.getScoppy(scopeBase);
                // The switch dispatches on the hash, and each case then checks equals, so a
                // different command with the same hash returns without acting.
                int hashCode = cmd.hashCode();
                EventQueue telemetry = s.stateStore;
                FinishActivityTask finishTask;
                long delay;
                switch (hashCode) {
                    case 2021269: {
                        if (!cmd.equals("AVEE")) {
                            return;
                        }
                        // Blank messages are not posted; the activity is still finished 5 seconds
                        // later with finish type 0.
                        if (message != null && !StringsKt.isBlank(message)) {
                            telemetry.post(1, message);
                        }
                        finishTask = new FinishActivityTask(activity, 0);
                        delay = 5000L;
                        break;
                    }
                    case 2021525:
                        if (!cmd.equals("") || message == null || StringsKt.isBlank(message)) {
                            return;
                        }
                        telemetry.post(1, message);
                        return;
                    case 2021559: {
                        if (!cmd.equals("")) {
                            return;
                        }
                        // Turning billing off makes the combined sync flag depend on premium
                        // alone, and updateSyncState tells listeners if it changed.
                        BillingGlobals.enabled = false;
                        updateSyncState(null, false);
                        if (message != null && !StringsKt.isBlank(message)) {
                            telemetry.post(1, message);
                            return;
                        }
                        return;
                    }
                    case 2021703: {
                        if (!cmd.equals("AVSE")) {
                            return;
                        }
                        UnsupportedVersionDialog dialog = new UnsupportedVersionDialog();
                        // processConfig runs on the background executor; the dialog is shown on the main thread.
                        SharedHelper.runOnMainThread(() -> dialog.show(activity.getSupportFragmentManager(), "AppUpdateDialogFragment"));
                        // After the update dialog the activity is finished 10 seconds later with
                        // finish type 1.
                        finishTask = new FinishActivityTask(activity, 1);
                        delay = 10000L;
                        break;
                    }
                    case 2021717: {
                        if (!cmd.equals("AVSS")) {
                            return;
                        }
                        UnsupportedVersionDialog dialog = new UnsupportedVersionDialog();
                        // Shows the update dialog only, with no finish scheduled.
                        SharedHelper.runOnMainThread(() -> dialog.show(activity.getSupportFragmentManager(), "AppUpdateDialogFragment"));
                        return;
                    }
                    default:
                        return;
                }
                // Only the AVEE and AVSE cases reach this point; every other case returns before
                // it.
                BackgroundExecutor.mainHandler.postDelayed(finishTask, delay);
            }
        }
    }

    /**
     * Moves the indicator between the two tabs' bounds by fraction, where 0 is the start tab and 1
     * is the end tab.
     */
    public void drawTabIndicator(TabLayout layout, View startView, View endView, float fraction, Drawable drawable) {
        RectF startBounds = getTabViewBounds(layout, startView);
        RectF endBounds = getTabViewBounds(layout, endView);
        // A left edge of 0 and 100 at a fraction of 0.25 gives 25; the right edge is blended the
        // same way.
        int left = AnimationUtils.lerp((int) startBounds.left, (int) endBounds.left, fraction);
        // The drawable keeps its current top and bottom; only the horizontal edges change.
        int top = drawable.getBounds().top;
        int right = AnimationUtils.lerp((int) startBounds.right, (int) endBounds.right, fraction);
        drawable.setBounds(left, top, right, drawable.getBounds().bottom);
    }

    /**
     * 19 and 20 fall between the two kept spans and become 8. Since 8 is above every threshold the
     * log methods test, a helper built with 8 writes nothing.
     */
    public ScoppyHelper(int logLevel, int ignored) {
        // only the known kinds are kept, anything else falls back to 8
        this((logLevel >= 9 && logLevel <= 18) || (logLevel >= 21 && logLevel <= 29) ? logLevel : 8);
    }
}
