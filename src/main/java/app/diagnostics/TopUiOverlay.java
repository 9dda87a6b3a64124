package app.diagnostics;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.device.InputBase;
import app.device.SharedHelper;
import app.scope.MilliFrequency;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.session.EventListener;
import app.sheet.EventDispatcher;
import app.task.FrameJob;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

/**
 * Top bar of the scope screen: sample rate, record length (points) and time/div. A tap opens the
 * sample rate menu, the record length menu or the timebase slider (ControlClickListener kinds
 * 0, 1, 2); a long press on the first two goes back to the automatic sample rate.
 */
public final class TopUiOverlay {
    public final FragmentActivity activity;
    public final ScopeController scoppy;
    public final InputBase input;
    public final TextView sampleRateView;
    @Nullable
    public final TextView ptsView;
    @Nullable
    public final TextView timebaseView;
    /**
     * Record length menu item id to length code. Codes are powers of two (n gives 2^n samples,
     * 0 = default); single-shot items add 100 to the code, which becomes the trigger position,
     * run-mode items are the buffer count.
     */
    public final Map<Integer, Integer> recordLengthMap;
    public final EventDispatcher inputListener;
    public final EventListener scopeListener;

    public TopUiOverlay(FragmentActivity activity, ScopeController scoppy, InputBase input) {
        Check.checkNotNullParameter(activity, "activity");
        Check.checkNotNullParameter(scoppy, "scoppy");
        Check.checkNotNullParameter(input, "input");
        this.activity = activity;
        this.scoppy = scoppy;
        this.input = input;
        this.sampleRateView = activity.findViewById(R.id.topui_sample_rate);
        this.ptsView = activity.findViewById(R.id.topui_pts);
        this.timebaseView = activity.findViewById(R.id.topui_timebase);

        Map<Integer, Integer> map = new LinkedHashMap<>();
        map.put(R.id.record_length_menu_single_default, 100);
        map.put(R.id.record_length_menu_single_1k, 110);
        map.put(R.id.record_length_menu_single_2k, 111);
        map.put(R.id.record_length_menu_single_4k, 112);
        map.put(R.id.record_length_menu_single_8k, 113);
        map.put(R.id.record_length_menu_single_16k, 114);
        map.put(R.id.record_length_menu_single_32k, 115);
        map.put(R.id.record_length_menu_single_64k, 116);
        map.put(R.id.record_length_menu_run_default, 0);
        map.put(R.id.record_length_menu_run_1k, 10);
        map.put(R.id.record_length_menu_run_2k, 11);
        map.put(R.id.record_length_menu_run_4k, 12);
        map.put(R.id.record_length_menu_run_8k, 13);
        map.put(R.id.record_length_menu_run_16k, 14);
        this.recordLengthMap = map;

        sampleRateView.setOnClickListener(new ControlClickListener(this, 0));
        sampleRateView.setOnLongClickListener(new ControlLongClickListener(this, 0));
        if (ptsView != null) {
            ptsView.setOnClickListener(new ControlClickListener(this, 1));
            ptsView.setOnLongClickListener(new ControlLongClickListener(this, 1));
        }
        if (timebaseView != null) {
            timebaseView.setOnClickListener(new ControlClickListener(this, 2));
        }

        // EventDispatcher kind 4 refreshes when the input reports a change while paused or active.
        this.inputListener = new EventDispatcher(4, this);
        this.scopeListener = new EventListener() {
            @Override
            public void onEvent(int flags, Object source) {
                refresh();
            }
        };
        input.dispatcher.addListener(inputListener);
        // messageQueue carries the sample rate (10) and record length (13) changes, eventQueue
        // the timebase (1).
        scoppy.messageQueue.addListener(scopeListener);
        scoppy.eventQueue.addListener(scopeListener);
        refresh();
    }

    /** Removes the listeners; ScopeActivity and DispatchTask call it before dropping the overlay. */
    public final void reset() {
        input.dispatcher.removeListener(inputListener);
        scoppy.messageQueue.removeListener(scopeListener);
        scoppy.eventQueue.removeListener(scopeListener);
    }

    /** Goes back to the automatic sample rate (a rate of 0). */
    public final void scheduleSample() {
        SharedHelper.postSafely(new SampleRateTask(this, new FrameJob(), 1));
    }

    /** Updates at once on the main thread, otherwise posts the update to it. */
    public final void refresh() {
        SharedHelper.runOnMainThread(this::update);
    }

    public final void update() {
        // A fixed rate is stored in mHz; 0 means the rate follows the timebase, shown from the
        // input's sample interval (ps) when it has one.
        long fixedRate = scoppy.getTimeOffset();
        String rateText;
        if (fixedRate != 0) {
            rateText = MilliFrequency.formatScaled(fixedRate, "S/s");
        } else if (input.hasWindow()) {
            rateText = MilliFrequency.formatScaled(TimeUtils.toPeriod(input.getTimeoutNanos()), "S/s");
        } else {
            rateText = "- S/s";
        }
        sampleRateView.setText(rateText);

        TextView ptsView = this.ptsView;
        if (ptsView != null) {
            // Single shot: 2^triggerPosition, 100000 by default; run mode: 2^bufferCount, 16384
            // by default (the limits ScoppyHelper and InputChannel use).
            int points;
            if (scoppy.getMode() == 3) {
                int code = scoppy.getTriggerPosition();
                points = code <= 0 ? 100000 : (int) Math.pow(2.0, code);
            } else {
                int code = scoppy.getBufferCount();
                points = code <= 0 ? 16384 : (int) Math.pow(2.0, code);
            }
            ptsView.setText(points + " pts");
        }

        TextView timebaseView = this.timebaseView;
        if (timebaseView != null) {
            timebaseView.setText(TimeUtils.formatTime(scoppy.getTimebase()) + "/div");
        }
    }
}
