/*
 * Tracks the selected input type and its live mode object, builds one Channel per pair of type id
 * and channel index, and remembers one selected channel per type. setType drops the old mode's
 * channels and caches, saves the new type to preferences and builds the new mode through
 * getActiveMode. Each filtered channel getter starts from getAllRanges, which is cached per type
 * in listCache. Selection and cache state is guarded by synchronized(this). Listeners in the
 * inherited listener list are told of channel selection here and of type changes through
 * dispatchEvents.
 */
package app.channel;

import app.controls.StepRunnable;
import app.controls.YtControlsMenu;
import app.device.DataCommandHandler;
import app.device.DeviceConnection;
import app.device.FrontendSession;
import app.device.InputBase;
import app.device.InputConfig;
import app.device.SharedHelper;
import app.device.TaggedValue;
import app.device.UnsupportedCommandHandler;
import app.listeners.ScopeTask;
import app.scope.ConnectionState;
import app.scope.ScopeBase;
import app.scope.SettingsStore;
import app.scoppy.ui.ScoppyMenuHelper;
import app.session.PreferenceStore;
import app.collections2.CollectionsKt;
import app.common.Pair;
import kotlin.collections.SetsKt;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Coordinates the active input type, keeps the channels of each type
 * and notifies listeners of changes.
 */
public final class InputController extends InputControllerBase {

    public static final SharedHelper uiPoster = new SharedHelper();

    public static volatile InputController current;

    /**
     * Fixed channel index sets: group one holds 0 and 1, group two holds 4 and 5, group three
     * holds 6 to 13. They are linked sets, so their insertion order is the order of the channels
     * that getAllRanges returns.
     */
    public final LinkedHashSet rangeGroupTwo;
    public final LinkedHashSet rangeGroupThree;

    /**
     * Seven known type ids mapped to their InputConfig. getCurrentType uses it to reject a saved
     * type id that is not one of these keys.
     */
    public final Map types;

    /**
     * Built lazily by getActiveMode. setType sets it to null so that the next getActiveMode call
     * builds a mode for the new type.
     */
    public InputBase activeMode;
    /**
     * Null until getCurrentType first reads the saved preference. setType and the default branch
     * of createMode overwrite it.
     */
    public InputTypeId selectedType;
    /**
     * Chosen channel per type id. resolveRangeId creates the map on first use, and storeSelection
     * drops its write while the map is still null.
     */
    public ConcurrentHashMap selectedRanges;

    public final ScopeBase context;


    /**
     * Used when no type has been saved or the saved id is not in types.
     */
    public final int defaultType = 100;

    /**
     * Maps a type id to an inner map from ChannelId to Channel. getOrCreateRange fills it and
     * setType empties the old mode's entry.
     */
    public final ConcurrentHashMap infoCache;

    public final LinkedHashSet rangeGroupOne;


    /**
     * Added to every Channel that getOrCreateRange creates and removed in setType, so that dropped
     * channels stop reporting through it.
     */
    public final ChannelDispatcher listener;
    /**
     * Maps a type id to the full channel list built by getAllRanges. It is cleared for every type
     * when the type changes.
     */
    public final ConcurrentHashMap listCache;


    /**
     * Records rangeId as the chosen channel for typeId, then posts a refresh task to the main
     * thread for each listener tagged 2 or 4; listeners with any other tag are skipped. The
     * listeners are notified and markers are made visible even when the write was dropped because
     * selectedRanges was still null.
     */
    public final void storeSelection(final int typeId, final int rangeId) {
        synchronized (this) {
            final ConcurrentHashMap map = selectedRanges;
            if (map != null) {
                map.put(new InputTypeId(typeId), new ChannelId(rangeId));
            }
        }

        // A CopyOnWriteArrayList iterator walks a snapshot, so listeners added or removed during
        // the loop neither throw nor change this pass.
        Iterator iterator = ((CopyOnWriteArrayList) listeners).iterator();

        while (iterator.hasNext()) {
            TaggedValue listener = (TaggedValue) iterator.next();
            final int notifyType = listener.type;
            switch (notifyType) {
                case 2: {
                    final ScopeActivity p = (ScopeActivity) listener.payload;
                    Runnable task = new ScopeTask(p, 5);
                    SharedHelper.runOnMainThread(task);
                    break;
                }
                case 4: {
                    final YtControlsMenu p = (YtControlsMenu) listener.payload;
                    Runnable task = new StepRunnable(p, 0);
                    SharedHelper.runOnMainThread(task);
                    break;
                }
                default:
                    break;
            }
        }

        RenderFlags.INSTANCE.setMarkersVisible(true);
    }

    /**
     * The decision whether the type changed, and the swap of the mode, happen under the lock; the
     * cleanup of the old mode runs after it. When the requested type equals the current one,
     * nothing is torn down. The preference is still written, getActiveMode still runs and
     * listeners are still notified if notify is set.
     */
    public final void setType(final int requestedType, final boolean notify) {

        InputBase oldMode = null;
        boolean unchanged;
        synchronized (this) {
            final InputTypeId current = selectedType;
            unchanged = current != null && current.value == requestedType;
            if (!unchanged) {
                oldMode = activeMode;
                activeMode = null;
                selectedType = new InputTypeId(requestedType);
            }
        }

        // Cleanup is keyed by the old mode's own index, not by the previous selectedType value.
        // The listener is removed from each Channel before the map is cleared, so that the dropped
        // channels stop calling back into this controller.
        if (oldMode != null) {

            final ConcurrentHashMap inner = (ConcurrentHashMap) infoCache.get(new InputTypeId(oldMode.index));
            if (inner != null) {
                for (Object entry : inner.entrySet()) {
                    ((Channel) ((Map.Entry) entry).getValue()).removeListener(listener);
                }
                inner.clear();
            }

            infoCache.remove(new InputTypeId(oldMode.index));
            // The cached lists hold the Channel objects that were just removed from infoCache.
            // Clearing the cache makes getAllRanges rebuild them through getOrCreateRange.
            listCache.clear();
            oldMode.close();
        }

        ((SettingsStore) context.settings).prefs.putLong(requestedType, "slctinpttyp");

        // activeMode was set to null above, so this call builds the mode for the new type now
        // rather than on its next use.
        getActiveMode();

        if (notify) {
            dispatchEvents(this);
        }
    }

    /**
     * Builds a new mode object for a type id on every call; getActiveMode does the caching. Ids
     * without a case, including 0 and 1 from types, reset selectedType to 100 and get the same
     * mode as type 100.
     */
    public final InputBase createMode(final int type) {
        InputBase newMode;
        switch (type) {
            case 100: {
                newMode = ScoppyMenuHelper.createTimestamped(context);
                break;
            }
            case 110: {
                int defaultMode = DeviceConnection.DEFAULT_MODE;
                newMode = new DeviceConnection(context);
                break;
            }
            case 204: {
                newMode = new FrontendSession(context);
                break;
            }
            case 205: {
                newMode = new DataCommandHandler(context);
                break;
            }
            case 203: {
                newMode = new UnsupportedCommandHandler(context);
                break;
            }
            default: {
                // Reset to default if invalid
                this.selectedType = new InputTypeId(100);
                
                newMode = ScoppyMenuHelper.createTimestamped(context);
                break;
            }
        }

        return newMode;
    }

    /**
     * Returns the cached list for the type, or builds it from the three index groups in order 0,
     * 1, 4, 5, 6 to 13, which gives 12 channels. Disabled channels are included. The check and the
     * put are not locked, so two threads may both build a list. Both lists hold the same Channel
     * instances, because getOrCreateRange is synchronized.
     */
    public final List getAllRanges(final int typeId) {
        List list = (List) listCache.get(new InputTypeId(typeId));
        if (list == null) {
            list = new ArrayList();

            Iterator iterator = rangeGroupOne.iterator();
            while (iterator.hasNext()) {
                Channel range = getOrCreateRange(typeId, ((ChannelId) iterator.next()).value);
                list.add(range);
            }

            Iterator tempIterator = rangeGroupTwo.iterator();
            while (tempIterator.hasNext()) {
                Channel range = getOrCreateRange(typeId, ((ChannelId) tempIterator.next()).value);
                list.add(range);
            }

            Iterator thirdIterator = rangeGroupThree.iterator();
            while (thirdIterator.hasNext()) {
                Channel range = getOrCreateRange(typeId, ((ChannelId) thirdIterator.next()).value);
                list.add(range);
            }

            listCache.put(new InputTypeId(typeId), list);
        }
        return list;
    }

    /**
     * Maps the enabled channels of a filtered getter to their ChannelId, keeping list order; the
     * B, C and A-or-C variants below follow the same pattern. The result is sized to the source
     * list up front.
     */
    public final ArrayList getARangeIds(final int typeId) {
        ArrayList ranges = getARanges(typeId);
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
        Iterator iterator = ranges.iterator();
        
        while (iterator.hasNext()) {
            result.add(new ChannelId(((Channel) iterator.next()).channelIndex));
        }
        return result;
    }

    public final ArrayList getBRangeIds(final int typeId) {
        ArrayList ranges = getBRanges(typeId);
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
        Iterator iterator = ranges.iterator();
        
        while (iterator.hasNext()) {
            result.add(new ChannelId(((Channel) iterator.next()).channelIndex));
        }
        return result;
    }

    public final ArrayList getCRangeIds(final int typeId) {
        ArrayList ranges = getCRanges(typeId);
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
        Iterator iterator = ranges.iterator();
        
        while (iterator.hasNext()) {
            result.add(new ChannelId(((Channel) iterator.next()).channelIndex));
        }
        return result;
    }

    public final ArrayList getAOrCRangeIds(final int typeId) {
        ArrayList ranges = getAOrCRanges(typeId);
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
        Iterator iterator = ranges.iterator();
        
        while (iterator.hasNext()) {
            result.add(new ChannelId(((Channel) iterator.next()).channelIndex));
        }
        return result;
    }

    /**
     * Keeps the enabled channels that ChannelId classes as analog or math, in getAllRanges order.
     */
    public final ArrayList getAOrCRanges(final int typeId) {
        Iterable all = getAllRanges(typeId);
        ArrayList result = new ArrayList();

        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Channel range = (Channel) next;
            if (range.isEnabled()
                    && (ChannelId.isAnalog(range.channelIndex) || ChannelId.isMath(range.channelIndex))) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Keeps the enabled math channels.
     */
    public final ArrayList getCRanges(final int typeId) {
        Iterable all = getAllRanges(typeId);
        ArrayList result = new ArrayList();

        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Channel range = (Channel) next;
            if (ChannelId.isMath(range.channelIndex) && range.isEnabled()) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Keeps the enabled analog channels. resolveRangeId picks its default channel from these.
     */
    public final ArrayList getARanges(final int typeId) {
        Iterable all = getAllRanges(typeId);
        ArrayList result = new ArrayList();

        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Channel range = (Channel) next;
            if (ChannelId.isAnalog(range.channelIndex) && range.isEnabled()) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Keeps the enabled digital channels.
     */
    public final ArrayList getBRanges(final int typeId) {
        Iterable all = getAllRanges(typeId);
        ArrayList result = new ArrayList();

        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Channel range = (Channel) next;
            if (ChannelId.isDigital(range.channelIndex) && range.isEnabled()) {
                result.add(next);
            }
        }
        return result;
    }

    public final ArrayList getCRangesList(final int typeId, final ConnectionState state) {
        ArrayList result;
        
        if (state.isSecondary()) {
            // If state is secondary, return B ranges
            result = getBRanges(typeId);
        } else {
            // Otherwise return C ranges followed by A ranges
            ArrayList aRanges = getARanges(typeId);
            ArrayList cRanges = getCRanges(typeId);
            // plus creates a new list with the math channels before the analog ones. Wrapping it
            // in an ArrayList hands the caller a mutable copy.
            result = new ArrayList(kotlin.collections.CollectionsKt.plus(cRanges, aRanges));
        }
        return result;
    }

    /**
     * The whole lookup-or-create runs under the lock, so each pair of type and index gets exactly
     * one Channel. The saved enabled value decides the initial state: missing gives -1, 0 means
     * disabled and a positive value means enabled.
     */
    public final Channel getOrCreateRange(final int typeId, final int channelIndex) {
        synchronized (this) {
            ConcurrentHashMap rangeMap = (ConcurrentHashMap) infoCache.get(new InputTypeId(typeId));
            if (rangeMap == null) {
                rangeMap = new ConcurrentHashMap<>(16);
                InputTypeId typeKey = new InputTypeId(typeId);
                infoCache.put(typeKey, rangeMap);
            }

            Channel range = (Channel) rangeMap.get(new ChannelId(channelIndex));
            if (range == null) {
                boolean enabled = false;
                
                SettingsStore settings = (SettingsStore) context.settings;
                String key = SettingsStore.buildChannelKey(0, channelIndex, "en");
                PreferenceStore prefs = settings.prefs;
                long prefValue;
                // The type-independent key takes precedence over the per-type key
                if (prefs.sharedPrefs.contains(key)) {
                    prefValue = prefs.getLong(-1L, key);
                } else {
                    prefValue = prefs.getLong(-1L, SettingsStore.buildChannelKey(typeId, channelIndex, "en"));
                }
                
                // With no saved value, only analog index 0 and digital index 6 start enabled, and
                // every other index starts disabled. For example, index 1 starts disabled and
                // index 6 starts enabled.
                if (prefValue < 0) {
                    // Default enabled logic
                    if (ChannelId.isAnalog(channelIndex)) {
                        enabled = channelIndex == 0;
                    } else if (ChannelId.isDigital(channelIndex)) {
                        enabled = channelIndex == 6;
                    }
                } else if (prefValue > 0) {
                    enabled = true;
                }

                range = SharedHelper.buildMeasurementConfig(context, enabled, typeId, channelIndex);
                // The listener is attached before the channel is published in the map, so no
                // caller can get a Channel that lacks it.
                range.addListener(listener);
                rangeMap.put(new ChannelId(channelIndex), range);
            }
            return range;
        }
    }

    /**
     * Resolves the index against the current type and creates the Channel if it is missing.
     */
    public final Channel getRange(final int rangeId) {
        return getOrCreateRange(getCurrentType(), rangeId);
    }

    /**
     * Narrows the enabled digital channels to those that report isVisible.
     */
    public final ArrayList getEnabledBRanges(final int typeId) {
        ArrayList ranges = getBRanges(typeId);
        ArrayList result = new ArrayList();

        Iterator iterator = ranges.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Channel range = (Channel) next;
            if (range.isVisible()) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Finds the position of currentIndex among the enabled analog and math channels of the current
     * type. It returns the first visible channel after that position, or else wraps to the first
     * visible one before it. The channel at currentIndex itself is never returned. It returns null
     * if currentIndex is not in the list or no other channel is visible. Example: for [0, 1, 4]
     * with 4 hidden and current 1, the forward scan skips 4 and the wrap returns 0.
     */
    public final Channel getNextRange(final int currentIndex) {
        // The list is built before the lock is taken; the lock only covers the search.
        ArrayList ranges = getAOrCRanges(getCurrentType());

        synchronized (this) {
            Iterator iterator = ranges.iterator();
            int startIdx = 0;

            while (true) {
                if (!iterator.hasNext()) {
                    // -1 marks currentIndex as absent and skips both scans.
                    startIdx = -1;
                    break;
                }
                if (((Channel) iterator.next()).channelIndex == currentIndex) {
                    break;
                }
                startIdx++;
            }

            Channel found = null;
            if (startIdx >= 0) {
                // Search forward
                int i = startIdx + 1;
                int end = kotlin.collections.CollectionsKt.getLastIndex(ranges);
                if (i <= end) {
                    while (true) {
                        if (i >= 0 && i < ranges.size()) {
                            Channel candidate = (Channel) ranges.get(i);
                            if (candidate.isVisible()) {
                                found = candidate;
                                break;
                            }
                        }
                        if (i == end) {
                            break;
                        }
                        i++;
                    }
                }
                
                // If not found forward, wrap around
                if (found == null) {
                    // The wrap stops just before startIdx. When startIdx is 0, there is nothing
                    // before it to scan.
                    int lastIdx = startIdx - 1;
                    if (lastIdx >= 0) {
                        int j = 0;
                        while (true) {
                            if (j >= 0 && j < ranges.size()) {
                                Channel candidate = (Channel) ranges.get(j);
                                if (candidate.isVisible()) {
                                    return candidate;
                                }
                            }
                            if (j == lastIdx) {
                                return found;
                            }
                            j++;
                        }
                    }
                }
            }

            return found;
        }
    }

    /**
     * Creates the mode on first use, or after setType has cleared it. The mode is built for the
     * type read before createMode, even if createMode then resets selectedType.
     */
    public final synchronized InputBase getActiveMode() {
        int typeId = getCurrentType();
        InputBase mode = activeMode;
        if (mode == null) {
            mode = createMode(typeId);
            activeMode = mode;
        }
        return mode;
    }

    /**
     * Returns null when resolveRangeId finds no enabled analog channel for the current type.
     */
    public final Channel getCurrentRange() {
        ChannelId id = resolveRangeId(getCurrentType());
        if (id != null) {
            return getRange(id.value);
        }
        return null;
    }

    /**
     * A stored selection is returned unchanged. Otherwise the lowest enabled analog channel id is
     * chosen and stored; for example, ids [1, 0] give 0. When no analog channel is enabled, it
     * returns null and stores nothing.
     */
    public final synchronized ChannelId resolveRangeId(final int typeId) {
        ChannelId selected = null;
        
        ConcurrentHashMap savedMap = selectedRanges;
        if (savedMap != null) {
            InputTypeId typeKey = new InputTypeId(typeId);
            selected = (ChannelId) savedMap.get(typeKey);
        }
        
        if (selected != null) {
            return selected;
        }

        if (selectedRanges == null) {
            selectedRanges = new ConcurrentHashMap<>();
        }

        List rangeIds = getARangeIds(typeId);
        ConcurrentHashMap currentMap = selectedRanges;
        
        if (currentMap != null) {
            InputTypeId typeKey = new InputTypeId(typeId);
            selected = (ChannelId) currentMap.get(typeKey);
        } else {
            selected = null;
        }
        
        if (selected == null || !rangeIds.contains(selected)) {
            if (selectedRanges != null) {
                InputTypeId typeKey = new InputTypeId(typeId);
                selectedRanges.remove(typeKey);
            }

            // Fall back to the channel with the lowest index
            Iterator iterator = rangeIds.iterator();
            Object lowest = null;
            if (iterator.hasNext()) {
                lowest = iterator.next();
                if (iterator.hasNext()) {
                    int lowestValue = ((ChannelId) lowest).value;
                    do {
                        Object next = iterator.next();
                        int nextValue = ((ChannelId) next).value;
                        if (lowestValue > nextValue) {
                            lowest = next;
                            lowestValue = nextValue;
                        }
                    } while (iterator.hasNext());
                }
            }
            selected = (ChannelId) lowest;
        }

        if (selected != null && selectedRanges != null) {
            InputTypeId typeKey = new InputTypeId(typeId);
            selectedRanges.put(typeKey, selected);
        }

        return selected;
    }

    /**
     * The key is the active mode's index, and the mode is created first if needed.
     */
    public final synchronized ChannelId getCurrentRangeId() {
        InputBase mode = getActiveMode();
        return resolveRangeId(mode.index);
    }

    /**
     * Reads the preference only until selectedType is cached. A saved id not in types, for example
     * 150, becomes 100 in memory; the saved preference itself is not rewritten here.
     */
    public final synchronized int getCurrentType() {
        InputTypeId cachedType = selectedType;
        int result;

        if (cachedType != null) {
            result = cachedType.value;
        } else {
            SettingsStore settings = (SettingsStore) context.settings;
            result = (int) settings.prefs.getLong(defaultType, "slctinpttyp");
            
            // Validate
            if (types.get(new InputTypeId(result)) != null) {
                selectedType = new InputTypeId(result);
            } else {
                selectedType = new InputTypeId(defaultType);
            }
            
            // Return the validated value that was cached
            result = selectedType.value;
        }
        return result;
    }

    /**
     * Registers seven type ids with their labels, creates empty caches, wraps this controller in
     * the channel listener and fixes the 12 channel indices in their three groups.
     */
    public InputController(ScopeBase context) {
        super();
        this.context = context;
        Pair[] pairs = new Pair[]{
              new Pair(new InputTypeId(0), new InputConfig(0, "None")),
              new Pair(new InputTypeId(1), new InputConfig(1, "Test")),
              new Pair(new InputTypeId(203), new InputConfig(203, "Func Gen (Direct)")),
              new Pair(new InputTypeId(205), new InputConfig(205, "Demox")),
              new Pair(new InputTypeId(204), new InputConfig(204, "Demo")),
              new Pair(new InputTypeId(100), new InputConfig(100, "USB")),
              new Pair(new InputTypeId(110), new InputConfig(110, "Wi-Fi"))
        };
        this.types = CollectionsKt.mapOf(pairs);

        this.infoCache = new ConcurrentHashMap<>(14);
        this.listener = new ChannelDispatcher(0, this);

        this.rangeGroupOne = SetsKt.linkedSetOf(new ChannelId[]{new ChannelId(0), new ChannelId(1)});
        this.rangeGroupTwo = SetsKt.linkedSetOf(new ChannelId[]{new ChannelId(4), new ChannelId(5)});
        this.rangeGroupThree = SetsKt.linkedSetOf(new ChannelId[]{
                new ChannelId(6), new ChannelId(7), new ChannelId(8), new ChannelId(9),
                new ChannelId(10), new ChannelId(11), new ChannelId(12), new ChannelId(13)
        });
        this.listCache = new ConcurrentHashMap<>();
    }
}
