/*
 * Routes result callbacks to one owner. The kind fixed at construction decides both the branch
 * taken and the types that target and event are cast to. Kinds 0 and 2, and any value outside 1 to
 * 6, go on to dispatchEvent with a SpectrumSettings event. Kinds 1 and 3 to 6 repost a queue or
 * refresh an overlay, a trigger badge or a menu. Each branch checks the event argument through
 * Check before using it.
 */
package app.sheet;

import app.device.InputBase;
import app.device.SharedHelper;

import app.listeners.FftFragment;

import app.diagnostics.ChannelOverlay;
import app.diagnostics.TopUiOverlay;
import app.diagnostics.TriggerBadge;

import app.controls.MainMenu;

import app.render.TraceGlRenderer;

import util.BackgroundExecutor;

import app.session.EventQueue;
import app.session.ResultListener;

import app.scope.ScopeController;

import app.channel.Channel;
import app.channel.TriggerState;

import app.spectrum.SpectrumSettings;

import app.util.Check;

import java.util.concurrent.ScheduledExecutorService;

public final class EventDispatcher implements ResultListener {
    /**
     * Must match the actual type of target. A mismatch only surfaces as a ClassCastException when
     * an event arrives.
     */
    public final int kind;
    public final Object target;

    public EventDispatcher(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object event) {
        Object owner;
        owner = this.target;

        switch (kind) {
            case 0:
                dispatchEvent((SpectrumSettings) event);
                return;
            case 1:
                Check.checkNotNullParameter(event, "t");
                EventQueue queue = (EventQueue) owner;
                // The owning queue posts itself as the event.
                queue.post(queue);
                return;
            case 2:
                dispatchEvent((SpectrumSettings) event);
                return;
            case 3:
                Check.checkNotNullParameter((Channel) event, "t");

                // Schedules an update only when the overlay's root view reports visibility 0; any
                // other visibility drops the event.
                if (((ChannelOverlay) owner).rootView.getVisibility() == 0) {
                    (((ChannelOverlay) owner)).scheduleUpdate();
                    return;
                }
                return;
            case 4:
                Check.checkNotNullParameter(((InputBase) event), "t");

                // The top overlay refreshes only when the input reports paused or active.
                if (((InputBase) event).isPaused() || ((InputBase) event).isActive()) {
                    (((TopUiOverlay) owner)).refresh();
                    return;
                }
                return;
            case 5:
                Check.checkNotNullParameter((TriggerState) event, "trigger");
                Channel channel = ((TriggerBadge) owner).activeSubscription;

                // When the trigger position differs from the subscribed channel's index, the old
                // sample listener is removed and subscribe runs again. A null subscription skips
                // the switch, and the badge update is scheduled in every case.
                if (channel != null && ((TriggerState) event).getPosition() != channel.channelIndex) {
                    channel.removeListener(((TriggerBadge) owner).sampleListener);
                    ((TriggerBadge) owner).subscribe();
                }
                (((TriggerBadge) owner)).scheduleUpdate();
                return;
            case 6:
                // The controller event is only checked; the menu refresh does not use it.
                Check.checkNotNullParameter((ScopeController) event, "t");
                (((MainMenu) owner)).scheduleUpdate();
                return;
            default:
                dispatchEvent((SpectrumSettings) event);
                return;
        }
    }

    /**
     * Second stage for the SpectrumSettings kinds. It switches on kind again: kind 0 expects a
     * DragSheet, kind 2 an FftFragment, and every other kind a TraceGlRenderer.
     */
    public final void dispatchEvent(SpectrumSettings t) {
        switch (kind) {
            case 0:
                Check.checkNotNullParameter(t, "t");
                // null check on the owning sheet
                ((DragSheet) this.target).getClass();
                SharedHelper.featureQ = true;
                return;

            case 2:
                Check.checkNotNullParameter(t, "t");
                // reading the field makes sure the executor is initialised
                ScheduledExecutorService scheduler = BackgroundExecutor.scheduler;
                FftFragment fragment = (FftFragment) this.target;
                // The fragment is captured in a lambda and handed to SharedHelper.runOnMainThread,
                // not stopped on the calling thread.
                SharedHelper.runOnMainThread(() -> fragment.stopFeeds());
                return;

            default:
                Check.checkNotNullParameter(t, "t");
                ((TraceGlRenderer) this.target).updateProjection(t);
                SharedHelper.instanceSeven.setFeatureP(true);
                return;
        }
    }
}
