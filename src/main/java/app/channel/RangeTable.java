/*
 * Stores voltage bounds by integer index in a map sorted by ascending key, and scales them by a
 * probe multiplier on the way in and out. putScaledRange divides by the given multiplier, and the
 * getters multiply by the ProbeScale's current multiplier. getRange falls back to index 0 and then
 * to the 0 to 3.3 default when an entry is missing or not finite. findRangeIndex picks the lowest
 * index whose scaled bounds cover a requested span, restricted by the channel's active level.
 * Every method that reads or writes the table synchronizes on it.
 */
package app.channel;

import app.device.SharedHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import kotlin.collections.CollectionsKt;

/**
 * Thread-safe repository of supported range definitions with helper utilities.
 */
public final class RangeTable {

    public static final SharedHelper uiPoster = new SharedHelper();
    public static boolean calibrated;

    /** Default range of 0 to 3.3. */
    public static final Bounds defaultRange = new Bounds(0f, 3.3f);
    /**
     * Keyed by boxed Integer index in natural ascending order. It starts empty because the
     * constructor copies an empty map.
     */
    public final ConcurrentSkipListMap ranges;

    /**
     * Stores the bounds divided by the multiplier, so that reading them back with the same
     * multiplier restores the input. For example, -10 to 10 at 10X is stored as -1 to 1. A
     * multiplier of 0 stores infinite or NaN bounds, which getRange treats as invalid.
     */
    public final synchronized void putScaledRange(final int index, final Bounds range, final float multiplier) {
        Bounds value = new Bounds(range.min / multiplier, range.max / multiplier);
        this.ranges.put(index, value);
    }

    /**
     * Scales a stored entry without checking it, and returns null when the index is absent.
     */
    public final synchronized Bounds getRangeOrNull(final ProbeScale ps, final int index) {
        Bounds range = (Bounds) this.ranges.get(index);
        if (range != null) {
            float multiplier = ps.getMultiplier();
            Bounds result = new Bounds(range.min * multiplier, range.max * multiplier);
            return result;
        } else {
            return null;
        }
    }


    /**
     * An entry is used only if both its bounds are finite. Otherwise index 0 is used if it is
     * finite, and otherwise the 0 to 3.3 default. Example: index 3 is missing, index 0 holds 0 to
     * 1, and the multiplier is 10, so the result is 0 to 10. If index 0 is also missing, the
     * result is 0 to about 33.
     */
    public final synchronized Bounds getRange(final ProbeScale ps, final int index) {
        Bounds range = (Bounds) this.ranges.get(index);

        Bounds activeRange;
        boolean isValid;
        if (range != null) {
            boolean minValid = true;
            if (!java.lang.Float.isInfinite(range.min) && !java.lang.Float.isNaN(range.min)) {
                boolean maxValid = !java.lang.Float.isInfinite(range.max) && !java.lang.Float.isNaN(range.max);
                isValid = maxValid && minValid;
            } else {
                isValid = false;
            }
            activeRange = isValid ? range : null;
        } else {
            activeRange = null;
        }

        if (activeRange == null) {
          Bounds defaultRange = (Bounds) this.ranges.get(0);
          boolean valid0 = false;
          if (defaultRange != null) {
            if (!java.lang.Float.isInfinite(defaultRange.min) && !java.lang.Float.isNaN(defaultRange.min)) {
                boolean minErr = true;
                boolean maxErr = !java.lang.Float.isInfinite(defaultRange.max) && !java.lang.Float.isNaN(defaultRange.max);
                valid0 = maxErr && minErr;
            } else{
                valid0 = false;
            }
          }

          activeRange = valid0 ? defaultRange : RangeTable.defaultRange;
        }

        float curGain = ps.getMultiplier();
        Bounds result = new Bounds(activeRange.min * curGain, activeRange.max * curGain);
        return result;
    }

    public final synchronized int rangeCount() {
        return this.ranges.size();
    }

    /**
     * Level 0 returns the channel's selected index directly. Level 1 keeps keys that match the
     * selected index in bits 1 and 2 (mask 6), level 2 keeps keys that match it in bit 2 (mask 4),
     * and any other level keeps every key. Example: with selected index 5, level 1 keeps 4 and 5,
     * and level 2 keeps 4 to 7.
     */
    public final synchronized int findRangeIndex(final Channel range, final float rangeMin, final float rangeMax) {
        ProbeScale ps = range.owner;
        int activeRange = range.getActiveLevel();
        if (activeRange == 0) {
            return range.getSelectedIndex();
        } else {
        	List rangeList;
        	
            if (activeRange != 1) {
                if (activeRange != 2) {
                    Set entries = this.ranges.entrySet();
                    rangeList = CollectionsKt.toList(entries);
                } else {

                	Iterable rangeIterator = this.ranges.entrySet();
                	List rangeListFiltered = new ArrayList();
                    Iterator iter = rangeIterator.iterator();
                    while (iter.hasNext()) {
                        final Map.Entry entry = (Map.Entry) iter.next();
                        int selectedIndex = range.getSelectedIndex() ^ ((Number) entry.getKey()).intValue();
                        if ((selectedIndex & 4) == 0) {
                            rangeListFiltered.add(entry);
                        }
                    }

                    rangeList = CollectionsKt.toList(rangeListFiltered);
                }
            } else {
            	Iterable rangeIterator = this.ranges.entrySet();
            	List rangeListFilteredForLevel1 = new ArrayList();
                Iterator iter = rangeIterator.iterator();
                while (iter.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iter.next();
                    int selectedIndex = range.getSelectedIndex() ^ ((Number) entry.getKey()).intValue();
                    if ((selectedIndex & 6) == 0) {
                        rangeListFilteredForLevel1.add(entry);
                    }
                }

                rangeList = CollectionsKt.toList(rangeListFilteredForLevel1);
            }

            // Candidates are checked in ascending key order. A candidate matches when M, the
            // largest scaled absolute bound, satisfies rangeMin >= -M and rangeMax <= M. Example:
            // bounds -1 to 1 at 10X give M = 10, which covers -5 to 8.
            Iterator matchIter = rangeList.iterator();

            Map.Entry match;
            boolean valid;
            do {
                if (!matchIter.hasNext()) {
                    // When no candidate covers the span, the largest candidate key is returned.
                    // When there are no candidates, the table's first key is returned, and an
                    // empty table gives -1.
                    if (!rangeList.isEmpty()) {
                        if (rangeList.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }

                        match = (Map.Entry) rangeList.get(CollectionsKt.getLastIndex(rangeList));

                        return ((Number) match.getKey()).intValue();
                    }

                    if (this.ranges.size() > 0) {
                        Set entries = this.ranges.entrySet();
                        Map.Entry firstEntry = (Map.Entry) CollectionsKt.first(entries);
                        return ((Number) firstEntry.getKey()).intValue();
                    }

                    return -1;
                }

                match = (Map.Entry) matchIter.next();
                float curGain = ps.getMultiplier();
                Bounds bounds = (Bounds) match.getValue();
                float maxVal = Math.max(Math.abs(bounds.min) * curGain, Math.abs(bounds.max) * curGain);
                boolean validA = rangeMin >= -1 * maxVal;
                valid = rangeMax <= maxVal;
                valid = validA && valid;
            } while (!valid);

            return ((Number) match.getKey()).intValue();
        }
    }

    public RangeTable() {
        ranges = new ConcurrentSkipListMap<>(new LinkedHashMap(7));
    }
}
