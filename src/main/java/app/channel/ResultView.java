/*
 * Names three result views: frame-point results, a sample record and the visible samples.
 */
package app.channel;

public enum ResultView {

    FRAMEPOINT_RESULTS,
    SAMPLE_RECORD,
    VISIBLE_SAMPLES;
}
