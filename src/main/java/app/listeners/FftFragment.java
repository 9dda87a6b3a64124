/*
 * Hosts the FFT screen: a fragment that inflates its layout, wires the compute button and keeps
 * six badge objects tied to a scope controller. bindScope adds two listeners, one on the
 * calibration controller found through InputController.uiPoster and one on the controller's
 * renderer, then rebuilds the badges and updates them. onDestroy removes the same two listener
 * instances from the current scope and drops the badges. rebuildFeeds switches the renderer on
 * with a derived range the first time it finds it off, and refreshOverlays reruns the badge
 * updates.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.channel.InputController;
import app.device.SharedHelper;
import app.device.TaggedValue;
import app.diagnostics.FftBadge;
import app.diagnostics.VertBadge;
import app.util.Check;
import app.render.ScopeFragment;
import app.scope.ScopeController;
import app.sheet.EventDispatcher;
import app.spectrum.SpectrumSettings;

import xyz.zenlenex.scoppy.R;

public final class FftFragment extends ScopeFragment {
    /**
     * Added to the renderer in bindScope and removed in onDestroy; the same instance must be
     * passed both times for removal to find it.
     */
    public final EventDispatcher recordObserver = new EventDispatcher(2, this);
    public final TaggedValue scoppyObserver = new TaggedValue(1, this);
    public VertBadge pulseFeed;
    public FftBadge peakFeed;
    public FftBadge waveFeed;
    public FftBadge levelFeed;
    public FftBadge spectrumFeed;
    public FftBadge histogramFeed;

    public FftFragment() {
        super(R.layout.fft_host_fragment);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Check.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the layout has a Button with this id; if the view is missing,
        // findViewById returns null and setOnClickListener throws NullPointerException.
        Button button = (Button) view.findViewById(R.id.fft_compute_button);
        button.setOnClickListener(new ViewClickHandler(0, this));
    }

    @Override
    public final void releaseOverlays() {
        pulseFeed = null;
        peakFeed = null;
        waveFeed = null;
        levelFeed = null;
        spectrumFeed = null;
        histogramFeed = null;
    }

    @Override
    public final void bindScope(ScopeController scoppy) {
        Check.checkParameterIsNotNull(scoppy, "scoppy");
        SharedHelper helper = InputController.uiPoster;
        helper.getCalibration(scoppy.host).addListener(scoppyObserver);
        EventDispatcher observer = recordObserver;
        scoppy.renderer.addListener(observer);
        // Order matters: the badges must exist before stopFeeds runs, because it only updates the
        // non-null ones.
        rebuildFeeds(scoppy);
        stopFeeds();
    }

    @Override
    public final void pauseOverlays() {
    }

    public final void rebuildFeeds(ScopeController scoppy) {
        // Clearing first means that if the fragment is detached and getActivity is null, the
        // method returns with no badges left over from an earlier scope.
        pulseFeed = null;
        waveFeed = null;
        peakFeed = null;
        levelFeed = null;
        spectrumFeed = null;
        histogramFeed = null;

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SpectrumSettings renderer = scoppy.renderer;
        renderer.getClass();
        // Only a call that finds the renderer disabled sets its range and refreshes it; later
        // calls keep whatever range is already set.
        if (!(renderer.enabled)) {
            renderer.enabled = true;
            SharedHelper helper = InputController.uiPoster;
            InputController controller = helper.getCalibration(scoppy.host);
            long ns = controller.getActiveMode().getTimeoutNanos();
            // This is float arithmetic: a timeout of 1,000,000 ns gives 1E12 / 1E6 / 2 = 500000. A
            // zero timeout yields Infinity rather than an exception.
            renderer.setRangeMax(1E12F / ns / 2);
            renderer.refresh();
        }
        this.pulseFeed = new VertBadge(activity, scoppy);
        this.waveFeed = new FftBadge(activity, scoppy, 3);
        this.peakFeed = new FftBadge(activity, scoppy, 4);
        this.levelFeed = new FftBadge(activity, scoppy, 0);
        this.spectrumFeed = new FftBadge(activity, scoppy, 2);
        this.histogramFeed = new FftBadge(activity, scoppy, 1);
    }

    /**
     * Calls update on each badge that exists, skipping any that are still null after
     * releaseOverlays or after a rebuild that ran while detached.
     */
    public final void stopFeeds() {
        VertBadge badge;
        badge = pulseFeed;
        if (badge != null) {
            badge.update();
        }
        FftBadge badge2 = waveFeed;
        if (badge2 != null) {
            badge2.update();
        }
        FftBadge badge3 = peakFeed;
        if (badge3 != null) {
            badge3.update();
        }
        FftBadge badge4 = levelFeed;
        if (badge4 != null) {
            badge4.update();
        }
        FftBadge badge5 = spectrumFeed;
        if (badge5 != null) {
            badge5.update();
        }
        FftBadge badge6 = histogramFeed;
        if (badge6 != null) {
            badge6.update();
        }
    }

    @Override
    public final void refreshOverlays() {
        stopFeeds();
    }

    @Override
    public final void onDestroy() {
        // currentScope comes from ScopeFragment. The calibration controller is looked up again by
        // host, and currentScope is cleared only after both listeners are removed.
        ScopeController scope = currentScope;
        if (scope != null) {
            SharedHelper helper = InputController.uiPoster;
            InputController controller = helper.getCalibration(scope.host);
            EventDispatcher observer = recordObserver;
            SpectrumSettings renderer = scope.renderer;
            controller.removeListener(scoppyObserver);
            renderer.removeListener(observer);
        }
        releaseOverlays();
        currentScope = null;
        super.onDestroy();
    }

    public static final int DEFAULT_TAB = 0;
}
