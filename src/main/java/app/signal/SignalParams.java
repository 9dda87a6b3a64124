/*
 * Describes one sine wave: its frequency in Hz, a phase of zero, a peak amplitude vMax, and an
 * angular frequency that the generators compute before sampling. The constructor can substitute
 * defaults for frequency and vMax, and equality, hashing and toString cover all four fields.
 * Because frequency and angularFrequency are mutable, equality and the hash of an instance change
 * when they are written.
 */
package app.signal;

import app.util.Check;

public final class SignalParams {
    public double frequency;
    public final double phase;
    public final int vMax;
    public double angularFrequency;

    // Set bits of mask select defaults: 1 for the frequency, 4 for vMax.
    public SignalParams(double frequency, int vMax, int mask) {
        // Mask 10 keeps the given frequency because bit 1 is clear, while mask 11 replaces it with
        // 1000; bits 2 and 8 are not read.
        double frequencyValue = (mask & 1) != 0 ? 1000.0d : frequency;
        int vMaxValue = (mask & 4) != 0 ? 127 : vMax;
        this.frequency = frequencyValue;
        this.phase = 0.0d;
        this.vMax = vMaxValue;
        this.angularFrequency = 0.0d;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SignalParams)) {
            return false;
        }
        SignalParams other = (SignalParams) obj;
        if (!Check.areEqual(this.frequency, other.frequency)) {
            return false;
        }
        if (!Check.areEqual(this.phase, other.phase)) {
            return false;
        }
        if (this.vMax != other.vMax) {
            return false;
        }
        if (!Check.areEqual(this.angularFrequency, other.angularFrequency)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long frequencyBits = Double.doubleToLongBits(this.frequency);
        int i = 31;
        // Each double is folded to an int by XORing its two 32-bit halves, and the fields are
        // combined with the multiplier 31.
        int frequencyHash = ((int) (frequencyBits ^ frequencyBits >>> 32)) * i;
        long phaseBits = Double.doubleToLongBits(this.phase);
        int phaseHash = (frequencyHash + ((int) (phaseBits ^ phaseBits >>> 32))) * i;
        int vMax = this.vMax;
        int vMaxHash = (phaseHash + vMax) * i;
        long angularBits = Double.doubleToLongBits(this.angularFrequency);
        return vMaxHash + ((int) (angularBits ^ angularBits >>> 32));
    }

    @Override
    public final String toString() {
        return "SignalParams(frequencyHz=" + this.frequency + ", phaseRadians=" + this.phase + ", vMax=" + this.vMax + ", angularFrequency=" + this.angularFrequency + ")";
    }
}
