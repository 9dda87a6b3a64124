/*
 * Hosts the scope's waveform screen. bindScope fills child fragment containers, builds the badge
 * and overlay objects held in four fields, and registers scoppyListener with the InputController
 * found for the scope's host. The lifecycle hooks then work on those objects in pairs:
 * refreshOverlays updates them and attaches the run-status overlay and command-queue observer,
 * pauseOverlays removes just that observer and detaches that overlay, and releaseOverlays resets
 * every object and nulls its field. Each of these hooks skips null fields, and onDestroy removes
 * the listener before releasing.
 */
package app.listeners;

import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import java.util.Arrays;
import kotlin.collections.CollectionsKt;
import app.device.DeviceConnection;
import app.device.InputBase;
import app.device.TaggedValue;
import app.device.UsbSerialInput;
import app.billing.AppContextProvider;
import app.diagnostics.ChannelBadge;
import app.diagnostics.DeviceStatusItem;
import app.diagnostics.HorizontalBadge;
import app.diagnostics.InputTypeBadge;
import app.diagnostics.RunStatusOverlay;
import app.diagnostics.TriggerBadge;
import app.render.ChannelOverlayFragment;
import app.render.ScopeFragment;
import app.render.ViewFactory;
import app.render.XyFragment;
import app.scope.ConnectionState;
import app.scope.ScopeController;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Comparator;
import app.util.Check;

import java.util.ArrayList;
import java.util.List;

import xyz.zenlenex.scoppy.R;

public final class WaveformHostFragment extends ScopeFragment {
    /**
     * Listener added to the calibration InputController at the end of each bindScope, and removed
     * from the controller for currentScope's host in onDestroy.
     */
    public final TaggedValue scoppyListener = new TaggedValue(3, this);
    public InputTypeBadge primaryController;
    /**
     * Raw list of ChannelBadge, one per badge slot that updateBadges filled; null after
     * releaseOverlays and while updateBadges rebuilds it.
     */
    public ArrayList channelBadges;
    public RunStatusOverlay secondaryController;

    public TriggerBadge waveformPanel;

    public WaveformHostFragment() {
        super(R.layout.waveform_host_fragment);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Check.requireNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
    }

    /**
     * The run-status overlay is detached rather than reset. Each field is nulled, so a later
     * refresh or pause call finds nothing to act on until bindScope builds new objects.
     */
    @Override
    public final void releaseOverlays() {
        InputTypeBadge primaryController = this.primaryController;
        if (primaryController != null) {
            primaryController.reset();
        }

        this.primaryController = null;
        ArrayList channelBadges = this.channelBadges;
        if (channelBadges != null) {
            for (ChannelBadge channelBadge : (ArrayList<ChannelBadge>) channelBadges) {
                channelBadge.reset();
            }
        }

        this.channelBadges = null;
        TriggerBadge waveformPanel = this.waveformPanel;
        if (waveformPanel != null) {
            waveformPanel.reset();
        }

        this.waveformPanel = null;
        RunStatusOverlay secondaryController = this.secondaryController;
        if (secondaryController != null) {
            secondaryController.detach();
        }

        this.secondaryController = null;
    }

    @Override
    public final void bindScope(ScopeController scoppy) {
        Check.requireNotNullParameter(scoppy, "scoppy");
        // The child fragment containers are rebuilt only when no waveform panel exists and the
        // view exists, that is on the first bind or after releaseOverlays. A rebind with a live
        // panel keeps the current child fragments and only replaces the badges and overlays below.
        if (this.waveformPanel == null) {
            View root = getView();
            if (root != null) {
                ConnectionState device = scoppy.device;
                boolean secondary = (device.isPrimary() || device.isSecondary());
                boolean wasOn;
                // The paused flag is read while holding the device's monitor, and the copy in
                // wasOn decides below whether an XyFragment is shown.
                synchronized (device) {
                    wasOn = device.paused;
                }
                View churView = root.findViewById(R.id.fragment_container_view_yt);
                Fragment existingYt = getChildFragmentManager().findFragmentById(R.id.fragment_container_view_yt);
                // Any fragment already in a container is removed first, so a bind that adds a new
                // one does not leave the previous fragment in the same container.
                if (existingYt != null) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Check.requireNotNullValue(fragmentManager, "childFragmentManager");
                    FragmentTransaction tx = fragmentManager.beginTransaction();
                    tx.remove(existingYt);
                    tx.commit();
                }

                View frag = root.findViewById(R.id.fragment_container_view_xy);
                Fragment existingXy = getChildFragmentManager().findFragmentById(R.id.fragment_container_view_xy);
                if (existingXy != null) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Check.requireNotNullValue(fragmentManager, "childFragmentManager");
                    FragmentTransaction tx = fragmentManager.beginTransaction();
                    tx.remove(existingXy);
                    tx.commit();
                }

                // When the device reports either isPrimary or isSecondary, a
                // ChannelOverlayFragment fills the yt container and that container is shown.
                // Otherwise the container is hidden and stays empty, because its old fragment was
                // removed above.
                if (secondary) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Check.requireNotNullValue(fragmentManager, "childFragmentManager");
                    FragmentTransaction tx = fragmentManager.beginTransaction();
                    tx.setReorderingAllowed(true);
                    tx.add(R.id.fragment_container_view_yt, new ChannelOverlayFragment());
                    tx.commit();
                    churView.setVisibility(View.VISIBLE);
                } else {
                    churView.setVisibility(View.GONE);
                }

                if (wasOn) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Check.requireNotNullValue(fragmentManager, "childFragmentManager");
                    FragmentTransaction tx = fragmentManager.beginTransaction();
                    tx.setReorderingAllowed(true);
                    tx.add(R.id.fragment_container_view_xy, new XyFragment());
                    tx.commit();
                    frag.setVisibility(View.VISIBLE);
                } else {
                    frag.setVisibility(View.GONE);
                }
            }
        }

        // Badges and the primary controller are rebuilt on every bind, even when the fragment
        // rebuild above was skipped, so they follow the controller's current active mode.
        InputController inputCtrl = InputController.uiPoster.getCalibration(scoppy.host);
        updateController(inputCtrl);
        updateBadges(scoppy, inputCtrl);
        // The previous panel and run-status overlay get the same reset or detach call that
        // releaseOverlays makes before they are replaced.
        if (this.waveformPanel != null) {
            this.waveformPanel.reset();
        }
        this.waveformPanel = new TriggerBadge(requireActivity(), (ViewFactory) viewModel.getValue(), scoppy);
        if (scoppy.device.isSecondary()) {
            HorizontalBadge horizontalBadge = this.waveformPanel;
            View clickableView;
            if (horizontalBadge != null) {
                clickableView = horizontalBadge.clickableView;
            } else {
                clickableView = null;
            }

            if (clickableView != null) {
                clickableView.setVisibility(View.GONE);
            }
        }

        if (this.secondaryController != null) {
            this.secondaryController.detach();
        }
        this.secondaryController = new RunStatusOverlay(requireActivity(), scoppy);
        // refreshOverlays runs last, so the objects just built are updated and the run-status
        // overlay and command-queue observer are attached at once.
        inputCtrl.addListener(this.scoppyListener);
        refreshOverlays();
    }

    /**
     * The primary controller is updated both before and after its scoppyObserver is added to the
     * command queue. pauseOverlays removes that observer again, so the two calls mirror each
     * other.
     */
    @Override
    public final void refreshOverlays() {
        InputTypeBadge primaryController = this.primaryController;
        if (primaryController != null) {
            primaryController.update();
            primaryController.scoppy.commandQueue.addListener(primaryController.scoppyObserver);
            primaryController.update();
        }

        ArrayList channelBadges = this.channelBadges;
        if (channelBadges != null) {
            for (ChannelBadge channelBadge : (ArrayList<ChannelBadge>) channelBadges) {
                channelBadge.update();
            }
        }

        TriggerBadge waveformPanel = this.waveformPanel;
        if (waveformPanel != null) {
            waveformPanel.update();
        }

        RunStatusOverlay secondaryController = this.secondaryController;
        if (secondaryController != null) {
            secondaryController.attach();
        }
    }

    /**
     * Only the observer and the run-status overlay are undone here. Channel badges and the
     * waveform panel stay as they are until releaseOverlays.
     */
    @Override
    public final void pauseOverlays() {
        InputTypeBadge primaryController = this.primaryController;
        if (primaryController != null) {
            primaryController.removeScoppyObserver();
        }

        RunStatusOverlay secondaryController = this.secondaryController;
        if (secondaryController != null) {
            secondaryController.detach();
        }

    }

    /**
     * Old badges are reset, and the channel ids for the active mode are sorted by value and given
     * to badge slots in order; unfilled slots are hidden. Example with slots 1 to 4 and ids of
     * value 3 and 1: sorted as 1, 3, slot 1 gets channel 1, slot 2 gets channel 3, and slots 3 and
     * 4 become GONE. The method returns early when the view is gone, leaving the old badges
     * untouched.
     */
    public final void updateBadges(ScopeController scoppy, InputController inputCtrl) {
        View root = getView();
        if (root == null) {
            return;
        }

        ArrayList channelBadges = this.channelBadges;
        if (channelBadges != null) {
            for (ChannelBadge channelBadge : (ArrayList<ChannelBadge>) channelBadges) {
                channelBadge.reset();
            }
        }

        this.channelBadges = null;
        List<Integer> validBadges = new ArrayList<>(Arrays.asList(new Integer[]{ R.id.channel_badge_1, R.id.channel_badge_2, R.id.channel_badge_3, R.id.channel_badge_4 }));
        InputBase input = inputCtrl.getActiveMode();
        // When scoppy.device.isSecondary() is true (stored as isPrimary), slots 5 to 8 are added
        // and the ids come from getBRangeIds. Otherwise C-range ids followed by A-range ids are
        // used.
        boolean isPrimary = scoppy.device.isSecondary();
        int inputMode = input.index;
        ArrayList ids;

        if (isPrimary) {
            validBadges.add(R.id.channel_badge_5);
            validBadges.add(R.id.channel_badge_6);
            validBadges.add(R.id.channel_badge_7);
            validBadges.add(R.id.channel_badge_8);
            // 48dp converted to pixels (for example 144 px at display density 3.0) becomes the
            // minimum width of every badge heading in the eight-slot layout.
            int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, getResources().getDisplayMetrics());

            for (Integer vb : validBadges) {
                // All eight slots are made visible here; the loop at the end hides those that
                // receive no channel.
                View viewInstance = root.findViewById(vb.intValue());
                viewInstance.setVisibility(View.VISIBLE);
                TextView heading = (TextView) viewInstance.findViewById(R.id.horz_badge_heading);
                if (heading != null) {
                    heading.setMinWidth(maxWidth);
                    heading.setMinimumWidth(maxWidth);
                }
            }

            ids = inputCtrl.getBRangeIds(inputMode);
        } else {
            ArrayList aRangeIds = inputCtrl.getARangeIds(inputMode);
            // Copying into a new ArrayList lets addAll append the A-range ids without changing the
            // list returned by getCRangeIds.
            ids = new ArrayList(inputCtrl.getCRangeIds(inputMode));
            ids.addAll(aRangeIds);
        }

        this.channelBadges = new ArrayList();
        int index = 0;

        for (ChannelId id : (List<ChannelId>) CollectionsKt.sortedWith(ids, Comparator.comparingInt((ChannelId c) -> c.value))) {
            int validBadge = id.value;
            // Stops once every slot is used, so channels beyond the slot count get no badge.
            if (index > AppContextProvider.lastIndex(validBadges)) {
                break;
            }
            Channel range = inputCtrl.getOrCreateRange(inputMode, validBadge);
            ArrayList badges = this.channelBadges;
            if (badges != null) {
                badges.add(new ChannelBadge(requireActivity(), scoppy, input, range, ((Number) validBadges.get(index)).intValue()));
            }
            root.findViewById(validBadges.get(index)).setVisibility(View.VISIBLE);
            index++;
        }

        // Hide the badges that have no channel
        while (index <= AppContextProvider.lastIndex(validBadges)) {
            root.findViewById(validBadges.get(index)).setVisibility(View.GONE);
            index++;
        }
    }

    /**
     * Replaces primaryController with a DeviceStatusItem chosen by the active mode. Index 204, 205
     * or 203 uses the InputBase constructor, and a UsbSerialInput or DeviceConnection uses its
     * typed constructor. Any other input leaves the field null, which the lifecycle hooks then
     * skip. The scope is looked up from the controller's context.
     */
    public final void updateController(InputController inputCtrl) {
        InputTypeBadge primaryController = this.primaryController;
        if (primaryController != null) {
            primaryController.reset();
        }

        this.primaryController = null;
        ScopeController scoppy = ScopeController.companion.getScoppy(inputCtrl.context);
        InputBase input = inputCtrl.getActiveMode();
        int index = input.index;
        boolean isDemo = (index == 204);
        boolean isDevice = ((index == 205) || (index == 203));

        if (isDemo) {
            this.primaryController = new DeviceStatusItem(requireActivity(), scoppy, input);
        } else if (isDevice) {
            this.primaryController = new DeviceStatusItem(requireActivity(), scoppy, input);
        } else if (input instanceof UsbSerialInput) {
            this.primaryController = new DeviceStatusItem(requireActivity(), scoppy, (UsbSerialInput) input);
        } else if (input instanceof DeviceConnection) {
            this.primaryController = new DeviceStatusItem(requireActivity(), scoppy, (DeviceConnection) input);
        }
    }

    /**
     * Removes scoppyListener from the controller for the current scope's host before releasing
     * overlays; when currentScope is null, no listener removal happens.
     */
    @Override
    public final void onDestroy() {
        ScopeController current = this.currentScope;
        if (current != null) {
            InputController.uiPoster.getCalibration(current.host).removeListener(this.scoppyListener);
        }

        this.releaseOverlays();
        this.currentScope = null;
        super.onDestroy();
    }

    public static final int VERSION_CODE = 0;
}
