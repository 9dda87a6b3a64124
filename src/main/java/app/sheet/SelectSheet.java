/*
 * A slide sheet whose update call toggles it. When it is on, it places its start slots at one and
 * two thirds of the snapshot's point count past the controller offset. It picks a visible channel
 * and sets the end slots to plus and minus 1.5 times that channel's scaled value, shifted by its
 * offset. While applyState keeps it attached, it registers a ChannelDispatcher of kind 1 with the
 * controller's event queue. animateSlots pulls the start slots toward the snapshot's center, and
 * changes to the selection or slots set RenderFlags.refreshPending.
 */
package app.sheet;

import app.scope.ScopeController;

import app.channel.Channel;
import app.channel.ChannelDispatcher;
import app.channel.InputController;
import app.channel.RenderFlags;

import app.collections2.CollectionsKt;

import app.util.Check;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectSheet extends SlideSheetBase {
    /**
     * Channel index of the selection. The synchronized setter posts and flags a redraw only when
     * the index actually changes.
     */
    public int selectedIndex;
    public ChannelDispatcher animator;

    public SelectSheet() {
        super();
        this.selectedIndex = 0;
    }

    @Override
    public final void attach(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        // A null animator means not attached. The check stops repeated attach calls from adding a
        // second dispatcher to the queue.
        if (animator == null) {
            ChannelDispatcher dispatcher = new ChannelDispatcher(1, this);
            animator = dispatcher;
            scoppy.eventQueue.addListener(dispatcher);
        }
    }

    @Override
    public final void detach(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        ChannelDispatcher dispatcher = animator;
        if (dispatcher != null) {
            scoppy.eventQueue.removeListener(dispatcher);
            // Clearing the field lets a later attach register a fresh dispatcher.
            animator = null;
        }
    }

    @Override
    public final void update(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        synchronized (this) {
            enabled = (!isEnabled());
        }
        if (isEnabled()) {
            // Example: 300 points and offset 10 put the start slots at 300/3+10 = 110 and 600/3+10
            // = 210.
            startSlots[0].offset = scoppy.getSnapshot().pointCount / 3.0f + scoppy.getOffset();
            startSlots[1].offset = scoppy.getSnapshot().pointCount * 2.0f / 3.0f + scoppy.getOffset();
        }
        // On a secondary device, channel selection and end-slot placement are skipped, so the end
        // slots keep their previous offsets.
        if (isEnabled() && !scoppy.device.isSecondary()) {
            InputController controller = InputController.uiPoster.getCalibration(scoppy.host);
            ArrayList channels = controller.getAOrCRanges(controller.getCurrentType());
            Iterator iterator = channels.iterator();

            // prefer the currently selected channel if it is visible
            Channel current = null;
            while (iterator.hasNext()) {
                Channel candidate = (Channel) iterator.next();
                if (candidate.channelIndex == selectedIndex && candidate.isVisible()) {
                    current = candidate;
                    break;
                }
            }

            // otherwise fall back to the first visible channel
            if (current == null) {
                Channel firstVisible = null;
                // Only reached when the stored index has no visible channel. Adopting the first
                // visible one also posts the new selection through setSelectedIndex.
                for (Object item : channels) {
                    if (((Channel) item).isVisible()) {
                        firstVisible = (Channel) item;
                        break;
                    }
                }
                current = firstVisible;
                if (current != null) {
                    setSelectedIndex(current.channelIndex);
                }
            }

            float low;
            float high;
            if (current != null) {
                // Example: scaled value 2 and offset percent 500000 give low -3 - 0.5 = -3.5 and
                // high 3 - 0.5 = 2.5, since the offset percent is divided by one million.
                low = current.getScaledValue() * -1.5f - current.getOffsetPercent() / 1E06F;
                high = current.getScaledValue() * 1.5f - current.getOffsetPercent() / 1E06F;
            }
            else {
                // With no visible channel, the end slots fall back to -1 and 1, the same as the
                // defaults set in SlideSheetBase.
                low = -1.0f;
                high = 1.0f;
            }

            endSlots[0].offset = low;
            endSlots[1].offset = high;
        }
        if (isEnabled()) {
            setDragging(true);
            // On a secondary device the start slots can be dragged but the end slots stay hidden,
            // because getEndSlots needs expanded.
            setExpanded(!scoppy.device.isSecondary());
        }
        applyState(scoppy);
        post(0, this);
        RenderFlags.refreshPending = true;
    }

    @Override
    public final void onStop() {
        RenderFlags.refreshPending = true;
    }

    public final synchronized int getSelectedIndex() {
        return selectedIndex;
    }

    public final void animateSlots(ScopeController scoppy, long progress, long total) {
        Check.checkNotNullParameter(scoppy, "scoppy");

        boolean isDragging;
        // Reads dragging under the lock, then moves the slots outside it.
        synchronized (this) {
            isDragging = dragging;
        }
        if (isDragging) {
            int center = scoppy.getSnapshot().pointCount / 2;
            // lastIndex of the two-slot array is 1, so the loop visits both start slots; the check
            // skips the loop for an empty array.
            int last = CollectionsKt.lastIndex(startSlots);

            if (last >= 0) {
                int index = 0;
                while (true) {
                    Slot slot = startSlots[index];
                    float offset = slot.offset;
                    float middle = center;
                    // Scales each slot's distance from the center by progress/total. With center
                    // 150, offset 250, progress 1 and total 2 it becomes 100*1/2+150 = 200;
                    // progress 0 puts it at the center.
                    slot.offset = (offset - middle) * progress / total + middle;
                    if (index == last) {
                        break;
                    }
                    index++;
                }
            }
        }
        RenderFlags.refreshPending = true;
    }

    public final synchronized void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            post(0, this);
            RenderFlags.refreshPending = true;
        }
    }

    @Override
    public final float computeStartValue(ScopeController scoppy, int index) {
        return InputController.uiPoster.getCalibration(scoppy.host).getRange(selectedIndex).getScaledValue() / 40 * index;
    }

    @Override
    public final float computeEndValue(ScopeController scoppy, int index) {
        return index;
    }
}
