/*
 * Holds two process-wide acquisition switches in static fields, read and written through
 * synchronized methods on the shared INSTANCE. TriggerState and ActionTask set sequenceEnabled to
 * true after they change settings, and isAnyEnabled reports whether either switch is on.
 */
package app.channel;

public final class AcquisitionFlags {

    public static boolean sequenceEnabled = true;
    public static boolean streamEnabled = true;
    public static final AcquisitionFlags INSTANCE = new AcquisitionFlags();

    public final synchronized boolean isStreamEnabled() {
        return streamEnabled;
    }

    public final synchronized void setStreamEnabled(boolean enabled) {
        streamEnabled = enabled;
    }

    public final synchronized boolean isSequenceEnabled() {
        return sequenceEnabled;
    }

    public final synchronized void setSequenceEnabled(boolean enabled) {
        sequenceEnabled = enabled;
    }

    public final synchronized boolean isAnyEnabled() {
        return sequenceEnabled || streamEnabled;
    }
}
