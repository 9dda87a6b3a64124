/*
 * Shows the scope's GL surface with overlay views for run status, cursor and each input channel,
 * bound to whichever ScopeController the base class delivers. bindScope creates the two overlays
 * and, when the view exists, buildChannelOverlays pairs channels of the active input mode with
 * slot views: four analog slots, or eight logic-analyser slots on a secondary device.
 * refreshOverlays runs on start and after each bind, attaching the overlays and registering their
 * listeners. pauseOverlays removes the listeners but keeps the objects, and releaseOverlays also
 * clears the three overlay fields that all these methods share.
 */
package app.render;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.device.InputBase;
import app.device.TaggedValue;
import app.diagnostics.ChannelOverlay;
import app.diagnostics.CursorOverlay;
import app.diagnostics.RunStatusOverlay;
import app.scope.ConnectionState;
import app.scope.ScopeController;
import app.sheet.SlideSheetBase;
import app.util.Check;
import kotlin.collections.CollectionsKt;
import xyz.zenlenex.scoppy.R;

public final class ChannelOverlayFragment extends GlSurfaceFragment {
    public static final int DEFAULT_MODE;
    /**
     * Null until bindScope; attached in refreshOverlays, and detached in pauseOverlays, in
     * releaseOverlays and before a rebind.
     */
    public RunStatusOverlay cursorOverlay;
    /**
     * Null until bindScope; its updateListener joins the timebase control in refreshOverlays, and
     * unbind is called on pause, on release and before a rebind.
     */
    public CursorOverlay gridOverlay;
    /**
     * ChannelOverlay entries in slot order; null before the first build and after releaseOverlays,
     * so refreshOverlays then skips channels.
     */
    public ArrayList    channelOverlays;
    /**
     * Added to the InputController on each bindScope and removed in onDestroy.
     */
    public final TaggedValue scopeListener;

    static {
        DEFAULT_MODE = 0;
    }

    public ChannelOverlayFragment() {
        super(xyz.zenlenex.scoppy.R.layout.fragment_open_gl_yt_linear,
                xyz.zenlenex.scoppy.R.id.scope_gl_surface_view_main);
        this.scopeListener = new TaggedValue(6, this);
    }

    /**
     * Does what pauseOverlays does but also sets all three fields to null, so a later
     * refreshOverlays has nothing to attach until bindScope runs again.
     */
    @Override
    public final void releaseOverlays() {
        final CursorOverlay gridOverlay = this.gridOverlay;
        if (gridOverlay != null) {
            gridOverlay.unbind();
        }
        final ArrayList channelOverlays = this.channelOverlays;
        if (channelOverlays != null) {
            final Iterator iterator = channelOverlays.iterator();
            while (iterator.hasNext()) {
                final ChannelOverlay channelOverlay = (ChannelOverlay)iterator.next();
                channelOverlay.channel.baseState.removeListener(channelOverlay.channelListener);
                channelOverlay.channel.removeListener(channelOverlay.stateListener);
            }
        }
        this.channelOverlays = null;
        this.gridOverlay = null;
        final RunStatusOverlay cursorOverlay = this.cursorOverlay;
        if (cursorOverlay != null) {
            cursorOverlay.detach();
        }
        this.cursorOverlay = null;
    }

    /**
     * Runs for each scope the base class observes. Channel overlays need the fragment view, since
     * their slots are views in it, so they are built only when that view exists. The closing
     * refreshOverlays attaches everything at once instead of waiting for the next onStart.
     */
    @Override
    public final void bindScope(final ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        final InputController context = InputController.uiPoster.getCalibration(scoppy.host);
        // A second bind replaces the overlays: the old ones let go of the scope first.
        if (this.cursorOverlay != null) {
            this.cursorOverlay.detach();
        }
        if (this.gridOverlay != null) {
            this.gridOverlay.unbind();
        }
        this.cursorOverlay = new RunStatusOverlay(this.requireActivity(), scoppy, context.getActiveMode());
        this.gridOverlay   = new CursorOverlay(this.requireActivity(), scoppy);
        final View view = this.getView();
        if (view != null) {
            this.buildChannelOverlays(scoppy, context, view);
        }
        // This listener is removed again in onDestroy().
        context.addListener(this.scopeListener);
        this.refreshOverlays();
    }

    /**
     * Brings every overlay back in step with the scope: listeners are added before loadSettings,
     * updateVisibility and update read the current state, so a change made between the two still
     * reaches a listener.
     */
    @Override
    public final void refreshOverlays() {
        final RunStatusOverlay cursorOverlay = this.cursorOverlay;
        if (cursorOverlay != null) {
            cursorOverlay.attach();
        }
        final CursorOverlay gridOverlay = this.gridOverlay;
        if (gridOverlay != null) {
            final ScopeController scoppy = gridOverlay.scoppy;
            scoppy.timebaseControl.addListener(gridOverlay.updateListener);
            // n2 becomes 1 only while the timebase control is enabled and is either dragging or
            // expanded. Example: enabled, not dragging and expanded gives visibility 0
            // (View.VISIBLE); disabled gives 8 (View.GONE) whatever the other flags are.
            int n2;
            final int n = n2 = 0;
            if (scoppy.timebaseControl.enabled) {
                final SlideSheetBase timebaseControl = scoppy.timebaseControl;
                n2 = n;
                if (timebaseControl.dragging) {
                    n2 = 1;
                } else {
                    n2 = n;
                    if (timebaseControl.expanded) {
                        n2 = 1;
                    }
                }
            }
            int visibility;
            if (n2 != 0) {
                visibility = 0;
            }
            else {
                visibility = 8;
            }
            gridOverlay.label.setVisibility(visibility);
            gridOverlay.update();
        }
        final ArrayList channelOverlays = this.channelOverlays;
        if (channelOverlays != null) {
            final Iterator iterator = channelOverlays.iterator();
            while (iterator.hasNext()) {
                final ChannelOverlay channelOverlay = (ChannelOverlay)iterator.next();
                final Channel channel = channelOverlay.channel;
                channel.baseState.addListener(channelOverlay.channelListener);
                channel.addListener(channelOverlay.stateListener);
                channelOverlay.loadSettings();
                channelOverlay.updateVisibility();
                channelOverlay.update();
            }
        }
    }

    /**
     * Undoes the registrations of refreshOverlays but keeps the overlay objects, so the
     * refreshOverlays in the next onStart can reattach the same ones.
     */
    @Override
    public final void pauseOverlays() {
        final ArrayList channelOverlays = this.channelOverlays;
        if (channelOverlays != null) {
            final Iterator iterator = channelOverlays.iterator();
            while (iterator.hasNext()) {
                final ChannelOverlay channelOverlay = (ChannelOverlay)iterator.next();
                channelOverlay.channel.baseState.removeListener(channelOverlay.channelListener);
                channelOverlay.channel.removeListener(channelOverlay.stateListener);
            }
        }
        final CursorOverlay gridOverlay = this.gridOverlay;
        if (gridOverlay != null) {
            gridOverlay.unbind();
        }
        final RunStatusOverlay cursorOverlay = this.cursorOverlay;
        if (cursorOverlay != null) {
            cursorOverlay.detach();
        }
    }

    /**
     * Rebuilds channelOverlays from scratch. The old entries lose their listeners first, then slot
     * view ids are chosen for the device kind. One ChannelOverlay is then made per channel id in
     * ascending id order, for as many channels as there are slots.
     */
    public final void buildChannelOverlays(final ScopeController scoppy, final InputController inputController, final View view) {
        final ArrayList existing = this.channelOverlays;
        if (existing != null) {
            for (Iterator iterator = existing.iterator(); iterator.hasNext();) {
                final ChannelOverlay channelOverlay = (ChannelOverlay)iterator.next();
                channelOverlay.channel.baseState.removeListener(channelOverlay.channelListener);
                channelOverlay.channel.removeListener(channelOverlay.stateListener);
            }
        }
        this.channelOverlays = null;
        // A mutable copy, because the secondary branch clears it and refills it with
        // logic-analyser slot ids.
        final List collection = new ArrayList(Arrays.asList(new Integer[] {R.id.channel_overlay_1, R.id.channel_overlay_2, R.id.channel_overlay_3, R.id.channel_overlay_4 }));
        final InputBase activeMode = inputController.getActiveMode();
        final boolean secondary = scoppy.device.isSecondary();
        final int index = activeMode.index;
        ArrayList rangeIds;
        // On a secondary device the four analog slot views are removed and the logic-analyser
        // wrapper is inflated. The findViewById guard makes this happen once per view, so a rebind
        // does not inflate the wrapper twice.
        if (secondary) {
            final ViewGroup viewGroup = (ViewGroup)view.findViewById(R.id.surface_view_wrapper);
            if (viewGroup.findViewById(R.id.channel_overlay_wrapper_logic_analyser_layout_id) == null) {
                for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
                    viewGroup.removeView(view.findViewById(((Number)iterator.next()).intValue()));
                }
                LayoutInflater inflater = this.getLayoutInflater();
                inflater.inflate(R.layout.channel_overlay_wrapper_logic_analyser, viewGroup);
            }
            final Integer[] array = { R.id.channel_overlay_la_1, R.id.channel_overlay_la_2, R.id.channel_overlay_la_3, R.id.channel_overlay_la_4, R.id.channel_overlay_la_5, R.id.channel_overlay_la_6, R.id.channel_overlay_la_7, R.id.channel_overlay_la_8 };
            collection.clear();
            rangeIds = inputController.getBRangeIds(index);
            final Iterator iterator = rangeIds.iterator();
            while (iterator.hasNext()) {
                // Ids 6 through 13 map to the eight logic-analyser slots, in the order
                // getBRangeIds returns them; other ids get no slot. Example: id 8 gives n = 2 and
                // slot channel_overlay_la_3, while id 14 gives 8 and is skipped.
                final int n = ((ChannelId)iterator.next()).value - 6;
                if (n >= 0 && n <= 7) {
                    collection.add(array[n]);
                }
            }
            // The cursor overlay is moved beside the new wrapper: rule 9 is
            // RelativeLayout.ALIGN_PARENT_LEFT and rule 1 is RIGHT_OF.
            final ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.cursor_overlay).getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)layoutParams;
                layoutParams2.removeRule(9);
                layoutParams2.addRule(1, R.id.channel_overlay_wrapper_logic_analyser_layout_id);
            }
        }
        else {
            // In the analog layout the cursor overlay's start and left margins are zeroed, and
            // channels come from getAOrCRangeIds.
            final ViewGroup.LayoutParams layoutParams3 = view.findViewById(R.id.cursor_overlay).getLayoutParams();
            if (layoutParams3 instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams)layoutParams3;
                layoutParams4.setMarginStart(0);
                layoutParams4.leftMargin = 0;
            }
            rangeIds = inputController.getAOrCRangeIds(index);
        }
        collection.size();
        this.channelOverlays = new ArrayList();
        final Comparator<ChannelId> comparatorHelper = Comparator.comparingInt(channelId -> channelId.value);
        int n2 = 0;
        final Iterator iterator2 = CollectionsKt.sortedWith((Iterable<ChannelId>) rangeIds, comparatorHelper).iterator();
        while (iterator2.hasNext()) {
            final int value = ((ChannelId)iterator2.next()).value;
            // Stops once every slot is used, so surplus channels are ignored. getLastIndex is -1
            // for an empty slot list, so no overlay is built then.
            if (n2 > CollectionsKt.getLastIndex(collection)) {
                break;
            }
            final ConnectionState device = scoppy.device;
            boolean paused;
            // paused is read under the device's monitor. A paused device gets its slot view hidden
            // with View.GONE and no overlay, yet n2 still advances so later channels keep their
            // own slots.
            synchronized (device) {
                paused = device.paused;
            }
            if (!paused) {
                final Channel orCreateRange = inputController.getOrCreateRange(index, value);
                final ArrayList channelOverlays = this.channelOverlays;
                if (channelOverlays != null) {
                    channelOverlays.add(new ChannelOverlay(this.requireActivity(), scoppy, orCreateRange, ((Number)collection.get(n2)).intValue()));
                }
            }
            else {
                view.findViewById(((Number)collection.get(n2)).intValue()).setVisibility(View.GONE);
            }
            ++n2;
        }
    }

    /**
     * Removes scopeListener from the InputController of the last bound scope. If no scope was ever
     * delivered, currentScope is null and nothing is removed.
     */
    @Override
    public final void onDestroy() {
        final ScopeController currentScope = this.currentScope;
        if (currentScope != null) {
            InputController.uiPoster.getCalibration(currentScope.host).removeListener(this.scopeListener);
        }
        super.onDestroy();
    }
}
