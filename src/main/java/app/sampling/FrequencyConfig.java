package app.sampling;

/**
 * The signal generator's settings as last chosen: the function (value; 0 = no output), the
 * frequency in mHz, and the custom frequency in mHz that is sent when the frequency is 0.
 * Read and written under this object's lock.
 */
public final class FrequencyConfig {
    public int value;
    private long frequency;
    private long customFrequency;

    public final synchronized int getFunction() {
        return this.value;
    }

    public final synchronized long getFrequency() {
        return this.frequency;
    }

    public final synchronized void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public final synchronized long getCustomFrequency() {
        return this.customFrequency;
    }

    public final synchronized void setCustomFrequency(long customFrequency) {
        this.customFrequency = customFrequency;
    }
}
