package app.signal;

/**
 * One channel of the simulated device: its channel number, its waveform settings and whether the
 * app has enabled it (messages 80 and 82).
 */
public final class RenderResult {
    public final int channel;
    public final SignalParams params;
    public boolean enabled;

    public RenderResult(int channel, SignalParams params) {
        this.channel = channel;
        this.params = params;
    }
}
