package app.spans;

/**
 * One voltage range of a firmware channel record (config items 12/13): min and max voltage in
 * microvolts (Integer.MAX_VALUE = unused) and the 1x / 10x Vref in millivolts (32767 = unused).
 * startMs/endMs/realMs/estMs are the record's field names; the voltage accessors are the same fields.
 */
public final class SpanSlot {
    public int startMs;
    public int endMs;
    public int realMs;
    public int estMs;

    /** The argument is left over from a defaults constructor; a new slot starts unused. */
    public SpanSlot(int unused) {
        this.startMs = Integer.MAX_VALUE;
        this.endMs = Integer.MAX_VALUE;
        this.realMs = Short.MAX_VALUE;
        this.estMs = Short.MAX_VALUE;
    }

    public int getStartMs() {
        return startMs;
    }

    public void setStartMs(int value) {
        startMs = value;
    }

    public int getEndMs() {
        return endMs;
    }

    public void setEndMs(int value) {
        endMs = value;
    }

    public int getRealMs() {
        return realMs;
    }

    public void setRealMs(int value) {
        realMs = value;
    }

    public int getEstMs() {
        return estMs;
    }

    public void setEstMs(int value) {
        estMs = value;
    }

    /** Minimum voltage in microvolts (= startMs). */
    public int getMinVoltage() {
        return startMs;
    }

    public void setMinVoltage(int microvolts) {
        startMs = microvolts;
    }

    /** Maximum voltage in microvolts (= endMs). */
    public int getMaxVoltage() {
        return endMs;
    }

    public void setMaxVoltage(int microvolts) {
        endMs = microvolts;
    }

    /** Vref for the 1x probe setting in millivolts (= realMs). */
    public int getVref1x() {
        return realMs;
    }

    public void setVref1x(int millivolts) {
        realMs = millivolts;
    }

    /** Vref for the 10x probe setting in millivolts (= estMs). */
    public int getVref10x() {
        return estMs;
    }

    public void setVref10x(int millivolts) {
        estMs = millivolts;
    }
}
