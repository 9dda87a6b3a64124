/*
 * Static helpers for array copying, range slicing and map building, most of which null-check their
 * receivers first. The copy helpers hand off to System.arraycopy, and slicing goes through
 * copyOfRange2. Both map builders fill insertion-ordered maps from Pair entries; the list-based
 * one uses putAllPairs. The Defaults variants read a bit mask that swaps chosen arguments for
 * defaults before copying. No state is kept, and every method is static.
 */
package app.collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

import range.core.IntRange;

import app.common.Pair;

import app.util.Check;

public abstract class CollectionsKt {
    /**
     * Returns Arrays.asList, a fixed-size list backed by the array, so set writes through to the
     * array while add or remove throw.
     */
    public static final List asList2(Object[] array) {
        Check.checkNotNullParameter(array, "<this>");
        List list = Arrays.asList(array);
        Check.checkNotNullExpressionValue(list, "asList(this)");
        return list;
    }

    /**
     * Only Collection instances report an exact size; any other iterable, whose size is unknown
     * without walking it, gets defaultSize.
     */
    public static final int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        Check.checkNotNullParameter(iterable, "<this>");
        return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
    }

    /**
     * Copies endIndex - startIndex elements, so the end is exclusive: start 2, end 5 copies
     * source[2..4] into destination[offset..offset+2]. The offset comes first and the arrays last,
     * unlike copyShortsInto. System.arraycopy throws on out-of-range indices or a negative count.
     */
    public static final void copyBytesInto(int destinationOffset, int startIndex, int endIndex, byte[] source, byte[] destination) {
        Check.checkNotNullParameter(source, "<this>");
        Check.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static final void copyShortsInto(short[] source, short[] destination, int destinationOffset, int startIndex, int endIndex) {
        Check.checkNotNullParameter(source, "<this>");
        Check.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    // Bits 2, 4 and 8 of the mask select the defaults for the offset, start and end index.
    public static void copyBytesIntoDefaults(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask) {
        // For example, mask 14 sets all three bits, so the whole source is copied to the start of
        // destination.
        if ((mask & 2) != 0) {
            destinationOffset = 0;
        }
        if ((mask & 4) != 0) {
            startIndex = 0;
        }
        if ((mask & 8) != 0) {
            endIndex = source.length;
        }
        copyBytesInto(destinationOffset, startIndex, endIndex, source, destination);
    }

    // Bits 2, 4 and 8 of the mask select the defaults for the offset, start and end index.
    public static void copyObjectsIntoDefaults(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask) {
        if ((mask & 2) != 0) {
            destinationOffset = 0;
        }
        if ((mask & 4) != 0) {
            startIndex = 0;
        }
        if ((mask & 8) != 0) {
            endIndex = source.length;
        }
        Check.checkNotNullParameter(source, "<this>");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * The explicit check matters because Arrays.copyOfRange pads with zeros past the end instead
     * of failing; here a toIndex beyond the length throws, with both numbers in the message.
     */
    public static final byte[] copyOfRange2(byte[] bytes, int fromIndex, int toIndex) {
        Check.checkNotNullParameter(bytes, "<this>");
        int length = bytes.length;
        if (toIndex <= length) {
            byte[] copyOfRange = Arrays.copyOfRange(bytes, fromIndex, toIndex);
            Check.checkNotNullExpressionValue(copyOfRange, "copyOfRange(this, fromIndex, toIndex)");
            return copyOfRange;
        }
        throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + length + ").");
    }

    public static final int lastIndex(Object[] array) {
        Check.checkNotNullParameter(array, "<this>");
        // An empty array gives -1.
        return array.length - 1;
    }

    public static final Map mapOf(Pair... pairs) {
        Map map;
        if (pairs.length > 0) {
            // mapCapacity presizes the map for the pair count. A repeated key keeps its first
            // position but takes the later value.
            map = new LinkedHashMap(MapsKt.mapCapacity(pairs.length));
            for (Pair pair : pairs) {
                map.put(pair.first, pair.second);
            }
        } else {
            // No pairs returns the shared empty map rather than a new map.
            map = Collections.emptyMap();
        }
        return map;
    }

    public static final byte[] sliceBytesByRange(byte[] bytes, IntRange indices) {
        Check.checkNotNullParameter(bytes, "<this>");
        Check.checkNotNullParameter(indices, "indices");
        if (indices.isEmpty()) {
            return new byte[0];
        }
        // IntRange bounds are inclusive, hence last + 1 as the exclusive end: first 2 and last 4
        // copy three bytes.
        return copyOfRange2(bytes, Integer.valueOf(indices.first), Integer.valueOf(indices.last).intValue() + 1);
    }

    /**
     * Mutability depends on size: the empty and singleton maps cannot be modified, while two or
     * more pairs yield a mutable LinkedHashMap.
     */
    public static final Map toMap(ArrayList list) {
        Map map;
        int size = list.size();
        if (size != 0) {
            // A single pair goes to a singleton map; two or more use an insertion-ordered map.
            if (size != 1) {
                LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(list.size()));
                map = linkedHashMap;
                putAllPairs(list, linkedHashMap);
            } else {
                map = Collections.singletonMap(((Pair) list.get(0)).first, ((Pair) list.get(0)).second);
            }
        } else {
            map = Collections.emptyMap();
        }
        return map;
    }

    public static final void putAllPairs(ArrayList list, LinkedHashMap map) {
        // Every element must be a Pair or the cast throws; repeated keys keep the last value.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            map.put(pair.first, pair.second);
        }
    }

    protected CollectionsKt() {
    }
}
