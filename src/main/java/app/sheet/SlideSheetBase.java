/*
 * Base for sheets that show two start slots and two end slots. Subclasses decide in update how
 * enabled toggles and where the slots go. applyState attaches the sheet when it is enabled and
 * either dragging or expanded, and detaches it otherwise. getStartSlots and getEndSlots return
 * their arrays only while enabled and the matching flag are both set, and null otherwise. The flag
 * setters and isEnabled synchronize on the instance.
 */
package app.sheet;

import app.session.EventQueue;

import app.scope.ScopeController;

import app.util.Check;

public abstract class SlideSheetBase extends EventQueue {
    public boolean enabled;
    public boolean toggled = true;
    public boolean dragging;
    public boolean expanded;
    public final Slot[] startSlots;
    public final Slot[] endSlots;

    public SlideSheetBase() {
        super();
        // Start slots get indices 0 and 1 and are marked visible; end slots get indices 2 and 3
        // and are not.
        Slot[] starts = new Slot[2];
        for (int index = 0; index < 2; index++) {
            starts[index] = new Slot(index, true);
        }
        startSlots = starts;
        Slot[] ends = new Slot[2];
        for (int index = 0; index < 2; index++) {
            ends[index] = new Slot(index + 2, false);
        }
        endSlots = ends;
        // Defaults that stay in place until a subclass update moves the slots.
        startSlots[0].offset = 100.0f;
        startSlots[1].offset = 200.0f;
        endSlots[0].offset = -1.0f;
        endSlots[1].offset = 1.0f;
    }

    public abstract float computeStartValue(ScopeController scoppy, int index);

    public abstract float computeEndValue(ScopeController scoppy, int index);

    public abstract void attach(ScopeController scoppy);

    public abstract void detach(ScopeController scoppy);

    public abstract void update(ScopeController scoppy);

    /** Asks for a redraw after the slots changed or the selection was dropped. */
    public abstract void onStop();

    public synchronized final void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Both update methods call this after changing their flags, so listener registration follows
     * the new state.
     */
    public final void applyState(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        if (this.enabled && (this.enabled && (dragging || expanded))) {
            attach(scoppy);
        }
        else {
            detach(scoppy);
        }
    }

    public synchronized final boolean isEnabled() {
        return this.enabled;
    }

    public final Slot[] getEndSlots() {
        // Callers must handle null, which means the end slots are hidden.
        if (this.enabled && expanded) {
            return endSlots;
        }
        return null;
    }

    public final Slot[] getStartSlots() {
        if (this.enabled && dragging) {
            return startSlots;
        }
        return null;
    }

    public synchronized final void toggle() {
        toggled = !toggled;
    }

    public synchronized final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
