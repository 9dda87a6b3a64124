/*
 * Runs the scope screen. onCreate sets the layout, adds billing listeners, chooses the ad image's
 * visibility, schedules delayed tasks, registers a create-document launcher and observes the
 * ViewFactory view model, whose controller arrives through bindScope. bindScope attaches listeners
 * to that controller, hands it to the waveform view, builds the overlay hub, menu and sampler,
 * fills the fragment containers and starts polling. onStart restarts polling, onStop cancels it,
 * and onResume rechecks entitlements and calls refreshAdVisibility. onDestroy removes the
 * listeners and clears each field that bindScope set.
 */
package xyz.zenlenex.scoppy.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.billing.BillingManager;
import app.billing.ComponentSupplier;
import app.billing.PremiumStore;

import callbacks.IndexedCallback;

import app.channel.AcquisitionProgress;
import app.channel.CompositeHelper;
import app.channel.InputController;

import app.util.Check;

import app.constraints.ScopeHub;

import app.controls.BaseMenu;
import app.controls.MainMenu;

import app.data.ScoppyHelper;

import app.device.InputBase;
import app.device.SharedHelper;
import app.device.TaggedValue;

import app.diagnostics.TopUiOverlay;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.listeners.ScopeCallback;
import app.listeners.ScopeListener;
import app.listeners.ScopeTask;
import app.listeners.ToggleTracksLambda;
import app.listeners.ViewClickHandler;
import app.listeners.ViewModelLambda;

import app.render.ViewFactory;
import render.ViewModelTask;

import app.scope.ConnectionState;
import app.scope.ScopeController;

import app.session.EventQueue;

import app.text.TextCheck;

import util.BackgroundExecutor;

import java.util.concurrent.TimeUnit;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.view.WavePointRecordView;

public final class ScopeActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * The listener fields are final and built once in the constructor, so onDestroy removes the
     * very instances that onCreate and bindScope added.
     */
    public final TaggedValue scopeListener;
    /**
     * Built in bindScope from the calibration's active mode at bind time; reset and set back to
     * null in onDestroy.
     */
    public TopUiOverlay sampler;
    public final ScopeCallback pauseListener;
    /**
     * Resolved on the first getValue(): a ViewModelProvider is built from the store and factory
     * that the two ViewModelLambda objects return, and it yields the ViewFactory instance.
     */
    public final Lazy viewModel;
    public ImageView adImageView;
    public final ScopeListener stateListener;
    public final ScopeCallback sampleListener;
    public View sampleRateView;
    /**
     * Null until bindScope receives a controller and again after onDestroy; every method here that
     * reads the field checks it for null first.
     */
    public ScopeController scoppy;
    public WavePointRecordView waveformView;
    public final ScopeListener usbListener;
    /**
     * Set in onCreate; its tertiary launcher is unregistered in onDestroy and the field is then
     * set to null.
     */
    public CompositeHelper launcherHelper;
    /**
     * Holds the menu in its holder field; refreshAdVisibility shows or hides that menu, and
     * onDestroy resets it.
     */
    public ScopeHub overlayController;

    public ScopeActivity() {
        ViewModelLambda ownerLambda = new ViewModelLambda(this, 0);
        ViewModelLambda storeLambda = new ViewModelLambda(this, 1);
        this.viewModel = LazyKt.lazy(() -> new ViewModelProvider(
                (ViewModelStore) storeLambda.invoke(),
                (ViewModelProvider.Factory) ownerLambda.invoke()
        ).get(ViewFactory.class));
        this.scopeListener = new TaggedValue(2, this);
        this.stateListener = new ScopeListener(this, 1);
        this.pauseListener = new ScopeCallback(this, 1);
        this.sampleListener = new ScopeCallback(this, 0);
        this.usbListener = new ScopeListener(this, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppContextProvider.application = getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_gl_linear);
        final ImageView imageView = findViewById(R.id.myadimage);
        imageView.setOnClickListener(new ViewClickHandler(1, this));
        Check.checkExpressionValueIsNotNull(imageView, "findViewById<ImageView>(…}\n            }\n        }");
        adImageView = imageView;
        PremiumStore.eventQueue.addListener(BillingGlobals.consumer);
        BillingGlobals.dispatcher.addListener(usbListener);
        ((ViewFactory) viewModel.getValue()).liveData.observe(this, new IndexedCallback(10, this));
        // When refreshSyncState returns true the ad stays hidden and no ad task is posted; the
        // menu is hidden later by refreshAdVisibility, which makes the same call.
        if (!ScoppyHelper.refreshSyncState(BillingGlobals.logger, getApplicationContext(),
                2)) {
            if (AppContextProvider.shouldShowAd()) {
                adImageView.setVisibility(View.VISIBLE);
                // The ad is shown now, and ScopeTask 0 runs 10 000 ms later.
                BackgroundExecutor.handler.postDelayed(
                        new ScopeTask(this, 0),
                        10000);
            } else {
                adImageView.setVisibility(View.GONE);
                // The ad is hidden, and ScopeTask 1 is delayed by the ad interval plus 30 s; for
                // an interval of 5 minutes that is 5*60*1000+30000 = 330 000 ms.
                BackgroundExecutor.handler.postDelayed(
                        new ScopeTask(this, 1),
                        AppContextProvider.getAdIntervalMinutes()*60*1000+30000);
            }
        } else {
            adImageView.setVisibility(View.GONE);
        }
        // Scheduled on both branches, 6 s after create, on the background executor rather than the
        // handler.
        BackgroundExecutor.executor.schedule(
                new ScopeTask(this, 2),
                6000, TimeUnit.MILLISECONDS);

        CompositeHelper launcher = new CompositeHelper(this);
        launcherHelper = launcher;
        ComponentActivity activity = launcher.owner;
        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is created here in onCreate and not when it is first needed.
        ActivityResultContracts.CreateDocument contract = new ActivityResultContracts.CreateDocument();
        IndexedCallback callback = new IndexedCallback(9, launcher);
        // Kept in tertiary so onDestroy can call unregister() on it.
        launcher.tertiary = activity.registerForActivityResult(contract, callback);
        View sampleRate = findViewById(R.id.topui_sample_rate);
        Check.checkExpressionValueIsNotNull(sampleRate, "findViewById(R.id.topui_sample_rate)");
        sampleRateView = sampleRate;
        ViewFactory factory = (ViewFactory) viewModel.getValue();
        SharedHelper.postSafely(new ViewModelTask(factory, 1));
    }

    /**
     * Binds the controller that the view model delivers (IndexedCallback 10): the reverse of
     * onDestroy. Live data calls this only while the activity is started, which is after onStart
     * found no controller, so polling is started here.
     */
    public final void bindScope(ScopeController scoppy) {
        Check.checkParameterIsNotNull(scoppy, "scoppy");
        // The view model posts the same controller again when the activity is created again.
        if (this.scoppy == scoppy)
            return;
        this.scoppy = scoppy;
        // onDestroy finds this object again through the same getCalibration(controller.host)
        // lookup in order to remove scopeListener.
        InputController cm = InputController.uiPoster.getCalibration(scoppy.host);
        cm.addListener(scopeListener);
        scoppy.device.addListener(sampleListener);
        scoppy.pendingQueue.addListener(stateListener);
        scoppy.stateStore.addListener(pauseListener);
        // onDestroy passes null to setScoppy on this view before it drops the field.
        WavePointRecordView waveView = findViewById(R.id.wave_point_record_view);
        waveView.setScoppy(scoppy);
        waveformView = waveView;
        ScopeHub hub = new ScopeHub(this, scoppy);
        overlayController = hub;
        // The menu's flag shows the upgrade button, as refreshAdVisibility sets it.
        hub.showMenu(new MainMenu(this, hub,
                !ScoppyHelper.refreshSyncState(BillingGlobals.logger, getApplicationContext(), 2)));
        // The sampler keeps the active mode that was current at bind time; it is not rebuilt when
        // the mode changes.
        sampler = new TopUiOverlay(this, scoppy, cm.getActiveMode());
        // Fills or empties the waveform and FFT containers to match the device's current state.
        updateWaveViews(scoppy);
        scoppy.startPolling();
    }

    @Override
    public final void onDestroy() {
        // Removed before the controller checks, because it was added in onCreate and does not
        // depend on a bound controller.
        BillingGlobals.dispatcher.removeListener(usbListener);
        ScopeController controller = scoppy;
        if (controller != null) {
            InputController.uiPoster.getCalibration(controller.host).removeListener(scopeListener);
            controller.device.removeListener(sampleListener);
        }
        // Unregistering releases the launcher's callback, which holds the CompositeHelper.
        CompositeHelper launcher = launcherHelper;
        if (launcher != null) {
            ActivityResultLauncher launcherResult = (ActivityResultLauncher) launcher.tertiary;
            if (launcherResult != null)
                launcherResult.unregister();
        }
        launcherHelper = null;
        ScopeController controller2 = scoppy;
        if (controller2 != null) {
            EventQueue pending = controller2.pendingQueue;
            if (pending != null)
                pending.removeListener(stateListener);
        }
        WavePointRecordView waveView = waveformView;
        if (waveView != null)
            waveView.setScoppy(null);
        waveformView = null;
        ScopeHub hub = overlayController;
        if (hub != null) {
            // The menu is reset and unlinked from the hub so that the hub no longer refers to it.
            TextCheck menu = (BaseMenu) hub.holder;
            if (menu != null)
                menu.reset();
            hub.holder = null;
        }
        overlayController = null;
        TopUiOverlay sampleOverlay = sampler;
        if (sampleOverlay != null)
            sampleOverlay.reset();
        sampler = null;
        ScopeController controller3 = scoppy;
        if (controller3 != null) {
            EventQueue stateHandler = controller3.stateStore;
            if (stateHandler != null)
                stateHandler.removeListener(pauseListener);
        }
        // Cleared only after every removal step above, since each of them reads scoppy to find the
        // object to detach from.
        scoppy = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Entitlements are rechecked while purchases are pending or unacknowledged, or when none
        // are known. If the billing client is not ready, the check is posted 5 s later instead.
        if (PremiumStore.pendingIds.size() > 0
                || PremiumStore.unacknowledgedIds.size() > 0
                || PremiumStore.entitlements.size() == 0) {
            if (BillingManager.getInstance().getClient().isReady())
                PremiumStore.requestEntitlementCheckIfNeeded();
            else
                BackgroundExecutor.handler.postDelayed(() -> PremiumStore.requestEntitlementCheckIfNeeded(), 5000);
        }
        // Runs on every resume, whether or not an entitlement check was requested.
        refreshAdVisibility();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ScopeController controller = scoppy;

        // When no controller is bound yet, this block and the polling call below are skipped;
        // bindScope starts polling later.
        if (controller != null) {
            AcquisitionProgress settings = controller.triggerSettings;
            if (settings != null) {
                WavePointRecordView waveView = waveformView;
                if (waveView != null)
                    waveView.updateFromParams(settings);
                // complete is cleared while holding the settings object's monitor, after the
                // waveform view has been updated from those settings.
                synchronized (settings) {
                    settings.complete = false;
                }
            }
        }
        if (AppContextProvider.showWhatsNew) {
            // Cleared first, so the block runs at most once for each time the flag is set.
            AppContextProvider.showWhatsNew = false;
            // Skipped when the version code already equals 1030; otherwise 1030 is stored before
            // the message is decided, so the stored code is read once, before the write.
            int prevVersion = AppContextProvider.getVersionCode(this);
            if (prevVersion != 1030) {
                Check.getDefaultPrefs(this)
                     .edit()
                     .putInt("pref_key_prev_app_version", 1030)
                     .apply();

                // A stored code of 0 counts as a first run: only 1030 is saved and no message
                // appears. A stored 1029, for example, shows the message.
                boolean firstRun = prevVersion == 0;
                if (!firstRun)
                    Check.showMessage(this, "New in version 1.030", "" +
                            "New Features:\n"+
                            "\n* Better feedback during single shot captures at very slow sample rates" +
                            "\n* Minor fix to the display of the current sample rate and record length" +
                            "\n* A setting to quadruple the max. sample rate of the RP2040 to 2MS/s. This requires firmware version 17 or higher." +
                            "\n\n"
                            , null);
            }
        }

        ScopeController controller3 = scoppy;
        // Read again from the field rather than reusing controller from above.
        if (controller3 != null)
            controller3.startPolling();
    }

    @Override
    public final void onStop() {
        // Posted before super.onStop runs. Stops the poll timer that onStart started; the next
        // onStart builds a new one.
        SharedHelper.postSafely(() -> {
            ScopeController controller = scoppy;
            if (controller != null) {
                InputBase input = InputController.uiPoster.getCalibration(controller.host).getActiveMode();
                if (input.pollTimer != null)
                    input.pollTimer.cancel();
                input.pollTimer = null;
            }
            // The posted block has to return a value, so it returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        super.onStop();
    }

    /**
     * Hides the ad image and the hub's menu when refreshSyncState(…, 2) is true. Otherwise it
     * shows the menu, sets the ad by shouldShowAd() and, if a controller is bound, posts
     * ToggleTracksLambda(controller, 0). adImageView is used without a null check, so this must
     * not run before onCreate has set it.
     */
    public final void refreshAdVisibility() {
        if (ScoppyHelper.refreshSyncState(BillingGlobals.logger, getApplicationContext(),
                2)) {
            adImageView.setVisibility(View.GONE);
            ScopeHub hub = overlayController;

            if (hub != null) {
                BaseMenu menu = (BaseMenu) hub.holder;
                if (menu != null)
                    menu.setVisible(false);
            }
        } else {
            if (AppContextProvider.shouldShowAd())
                adImageView.setVisibility(View.VISIBLE);
            else
                adImageView.setVisibility(View.GONE);

            ScopeHub menu = overlayController;
            if (menu != null) {
                BaseMenu menuView = (BaseMenu) menu.holder;
                if (menuView != null)
                    menuView.setVisible(true);
            }

            ScopeController controller = scoppy;
            if (controller != null)
                SharedHelper.postSafely(new ToggleTracksLambda(controller, 0));
        }
    }

    @Override
    public final void onBackPressed() {
        // From API 31 the default back handling runs; on older versions the task is moved to the
        // background instead, so the activity is not finished.
        if (Build.VERSION.SDK_INT >= 31) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Reads paused under the device's monitor. The waveform fragment is wanted when the device is
     * paused, primary or secondary, and the FFT fragment when isActive() is true; swapFragment
     * applies each choice to its container.
     */
    public final void updateWaveViews(ScopeController scoppy) {
        Check.checkParameterIsNotNull(scoppy, "scoppy");
        ConnectionState device = scoppy.device;
        boolean paused;
        synchronized (device) {
            paused = device.paused;
        }
        swapFragment(paused || device.isPrimary() || device.isSecondary(), R.id.waveform_container_view, ComponentSupplier.ONE_INSTANCE);
        swapFragment(device.isActive(), R.id.fft_container_view, new ToggleTracksLambda(scoppy, 1));
    }

    /**
     * Removes any fragment that is in the container, then adds a new one from fragmentSupplier and
     * shows the container if condition is true, or hides the container if it is false. Each true
     * call builds a new fragment, even when one was already there. A container id missing from the
     * layout makes the final setVisibility call fail.
     */
    public final void swapFragment(boolean condition, int containerViewId, Function0 fragmentSupplier) {
        View container = this.findViewById(containerViewId);
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(containerViewId);
        // Both transactions commit allowing state loss.
        if (fragment != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            Check.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }

        // 8 is View.GONE and 0, set below, is View.VISIBLE.
        int i = 8;

        if (condition) {
            Object fragmentRef = fragmentSupplier.invoke();
            FragmentManager manager = this.getSupportFragmentManager();
            Check.checkExpressionValueIsNotNull(manager, "supportFragmentManager");
            FragmentTransaction ft = manager.beginTransaction();
            ft.setReorderingAllowed(true);
            ft.add(containerViewId, (Fragment) fragmentRef);
            ft.commitAllowingStateLoss();
            i = 0;
        }
        container.setVisibility(i);
    }
}
