package app.dialog;

import java.util.LinkedHashMap;

import app.billing.AppContextProvider;
import app.device.SampleRate;

import app.lang.ValuePair;

/**
 * Maps list positions 0 to 2 to the offered sample rates. LinkedHashMap keeps that order when the
 * map is iterated.
 */
public abstract class SampleRateOptions {

    public final static LinkedHashMap<Integer, SampleRate> sampleRates;

    static {
        ValuePair[] pairs = new ValuePair[] {
                new ValuePair(0, SampleRate.SR_0_5),
                new ValuePair(1, SampleRate.SR_1_3),
                new ValuePair(2, SampleRate.SR_2_0),
        };
        // The raw-typed map is sized for the three pairs up front.
        LinkedHashMap map = new LinkedHashMap<>(AppContextProvider.mapCapacity(pairs.length));
        for (int index = 0; index < pairs.length; index++) {
            ValuePair pair = pairs[index];
            map.put(pair.first, pair.second);
        }
        sampleRates = map;
    }
}
