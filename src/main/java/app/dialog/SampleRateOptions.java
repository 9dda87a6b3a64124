/*
 * Holds a class-wide, insertion-ordered map from option position 0, 1 and 2 to a SampleRate,
 * filled once when the class is first initialised.
 */
package app.dialog;

import java.util.LinkedHashMap;

import kotlin.collections.MapsKt;
import app.device.SampleRate;

import app.common.Pair;

public abstract class SampleRateOptions {

    public final static LinkedHashMap<Integer, SampleRate> sampleRates;

    static {
        Pair[] pairs = new Pair[] {
                new Pair(0, SampleRate.SR_0_5),
                new Pair(1, SampleRate.SR_1_3),
                new Pair(2, SampleRate.SR_2_0),
        };
        // The capacity from mapCapacity lets the three entries fit without a resize.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(pairs.length));
        for (int index = 0; index < pairs.length; index++) {
            Pair pair = pairs[index];
            // Positions are inserted in ascending order, so iteration matches the list order.
            map.put(pair.first, pair.second);
        }
        sampleRates = map;
    }
}
