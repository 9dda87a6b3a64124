package app.channel;

import app.controls.YtControlsMenu;
import app.device.SharedHelper;
import app.device.TaggedValue;
import app.session.EventQueue;
import app.listeners.FftFragment;
import app.listeners.WaveformHostFragment;
import app.render.ChannelOverlayFragment;
import app.tasks.DispatchTask;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifies the registered listeners after the input type has changed.
 */
public abstract class InputControllerBase extends EventQueue {

    public InputControllerBase() {
        super(1);
    }

    /**
     * Tells each listener that the input type changed. Tag 4 is refreshed on the main thread (at
     * once when called there). Tags 1, 2, 3 and any unknown tag are posted to the main thread, and tags 0 and 5 are
     * skipped.
     */
    public final void dispatchEvents(final InputController host) {
        Iterator iterator = ((CopyOnWriteArrayList) listeners).iterator();

        while (iterator.hasNext()) {
            TaggedValue listener = (TaggedValue) iterator.next();
            final Object payload = listener.payload;
            switch (listener.type) {
                case 4: {
                    ((YtControlsMenu) payload).scheduleUpdate();
                    break;
                }
                case 1: {
                    FftFragment target = (FftFragment) payload;
                    SharedHelper.runOnMainThread(new DispatchTask(host, 5, target));
                    break;
                }
                case 3: {
                    WaveformHostFragment target = (WaveformHostFragment) payload;
                    SharedHelper.runOnMainThread(new DispatchTask(host, 7, target));
                    break;
                }
                case 2: {
                    ScopeActivity target = (ScopeActivity) payload;
                    SharedHelper.runOnMainThread(new DispatchTask(host, 6, target));
                    break;
                }
                case 0:
                case 5: {
                    break;
                }
                // Any tag not listed above must carry a ChannelOverlayFragment, or the cast fails.
                default: {
                    SharedHelper.runOnMainThread(new DispatchTask(host, 16, (ChannelOverlayFragment) payload));
                    break;
                }
            }
        }
    }
}
