/*
 * Adapts one EventListener callback to many different receivers. The kind, fixed at construction,
 * chooses the route and what target is cast to; flags is the event code the source posted. Kinds 0
 * and 2 to 4 treat the source as a Channel and go through dispatchChannel. Kinds 5, 6 and 8 upward
 * treat it as a SlideSheetBase and go through dispatchEvent, while kinds 1 and 7 are handled
 * inline. View work is wrapped in a task for SharedHelper.runOnMainThread; the other updates run
 * on the calling thread.
 */
package app.channel;

import app.controls.YtControlsMenu;
import app.device.InputChannel;
import app.device.InputBase;
import app.device.TaggedValue;
import app.device.SharedHelper;
import app.diagnostics.ChannelBadge;
import app.diagnostics.ChannelOverlay;
import app.diagnostics.CursorOverlay;
import app.diagnostics.RunStatusOverlay;
import app.session.EventQueue;
import app.render.XyFragment;
import app.scope.ConnectionState;
import app.scope.ScopeController;
import app.session.EventListener;
import app.sheet.DragSheet;
import app.sheet.SelectSheet;
import app.sheet.SlideSheetBase;
import app.tasks.CallbackTask;
import app.tasks.DispatchTask;
import app.util.Check;
import xyz.zenlenex.scoppy.ui.opengl.FftGLFragment;

import android.view.View;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelDispatcher implements EventListener {
    public final int kind;
    public final Object target;

    public ChannelDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 4 reaches dispatchChannel's default branch, and kind 8 and above reach dispatchEvent's
     * default branch.
     */
    @Override
    public void onEvent(final int flags, final Object source) {
        switch (kind) {
            case 0: dispatchChannel((Channel) source, flags); break;
            case 1: {
                Check.requireNonNull((ScopeController) source, "t");
                final SelectSheet bs = (SelectSheet) target;
                // Re-posts event 1 on the sheet's own queue, ignoring the incoming flags.
                bs.post(1, bs);
                break;
            }
            case 2: dispatchChannel((Channel) source, flags); break;
            case 3: dispatchChannel((Channel) source, flags); break;
            case 4: dispatchChannel((Channel) source, flags); break;
            case 5: dispatchEvent((SlideSheetBase) source, flags); break;
            case 6: dispatchEvent((SlideSheetBase) source, flags); break;
            case 7: {
                Check.requireNonNull((ConnectionState) source, "t");
                ((YtControlsMenu) target).scheduleUpdate();
                break;
            }
            default: dispatchEvent((SlideSheetBase) source, flags); break;
        }
    }

    public void dispatchChannel(final Channel source, final int flags) {
        switch (kind) {
            case 0: {
                Check.requireNonNull(source, "t");
                final EventQueue dispatcher = (InputController) target;
                // A CopyOnWriteArrayList iterator walks a snapshot, so listeners added or removed
                // during this loop are not seen in this pass.
                final Iterator iterator = ((CopyOnWriteArrayList) dispatcher.listeners).iterator();
                while (iterator.hasNext()) {
                    final TaggedValue layer = (TaggedValue) iterator.next();
                    // Layers of type 5 get a main-thread redraw for any code. Layers of type 0
                    // refresh their channels only for event 1, and other types are skipped.
                    switch (layer.type) {
                        case 5:
                            final XyFragment fragment = (XyFragment) layer.payload;
                            final View view = fragment.getView();
                            // Only posts the redraw while the fragment has a view.
                            if (view != null) {
                                SharedHelper.runOnMainThread(new DispatchTask(fragment, 15, view));
                            }
                            break;
                        case 0:
                            if (flags == 1) {
                                final InputBase inputDevice = (InputBase) layer.payload;
                                inputDevice.updateChannels(ScopeController.companion.getScoppy(inputDevice.context));
                            }
                            break;
                    }
                }
                break;
            }
            case 2: {
                Check.requireNonNull(source, "t");
                // Trace by code: 1 does nothing, and 2 updates matrices then notifies the input. 4
                // recalculates first and then does the same. Any other code, such as 3 or 5, only
                // updates matrices and returns before the notification.
                if (flags != 1) {
                    final InputChannel device = (InputChannel) target;
                    if (flags != 2) {
                        if (flags != 4) {
                            device.updateMatrices();
                            return;
                        }
                        device.recalculate();
                    }
                    device.updateMatrices();
                    device.input.onChannelChanged(source);
                }
                break;
            }
            case 3: {
                Check.requireNonNull(source, "t");
                ((ChannelBadge) target).scheduleUpdate();
                break;
            }
            default: {
                Check.requireNonNull(source, "t");
                // Only codes 1 and 6 reach the overlay, and the callback task carries the code
                // with it.
                if (flags == 1 || flags == 6) {
                    final ChannelOverlay dispatcher = (ChannelOverlay) target;
                    SharedHelper.runOnMainThread(new CallbackTask(flags, dispatcher));
                }
                break;
            }
        }
    }

    public void dispatchEvent(final SlideSheetBase source, final int flags) {
        switch (kind) {
            case 5: {
                Check.requireNonNull(source, "t");
                final CursorOverlay dispatcher = (CursorOverlay) target;
                // Code 0 defers the refresh to the main thread; any other code refreshes at once
                // on the calling thread.
                if (flags == 0) {
                    SharedHelper.runOnMainThread(new Runnable() {
                        public final void run() {
                            dispatcher.refresh();
                        }
                    });
                } else {
                    ((CursorOverlay) target).refresh();
                }
                break;
            }
            case 6: {
                Check.requireNonNull(source, "t");
                // Unlike kind 5, any code other than 0 is dropped.
                if (flags == 0) {
                    final RunStatusOverlay dispatcher = (RunStatusOverlay) target;
                    SharedHelper.runOnMainThread((new Runnable() {
                        public final void run() {
                            dispatcher.refresh();
                        }
                    }));
                }
                break;
            }
            default: {
                Check.requireNonNull(source, "t");
                // Sources other than DragSheet are ignored, whatever the code.
                if (source instanceof DragSheet) {
                    final FftGLFragment dispatcher = (FftGLFragment) target;
                    SharedHelper.runOnMainThread((new DispatchTask(dispatcher, 13, source)));
                }
                break;
            }
        }
    }
}
