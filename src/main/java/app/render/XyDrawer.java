/*
 * Builds vertex data for the XY plot and the spectrum view. prepareChannels holds the input
 * channel lock while it finds the X, Y and trigger channels. When the sequence flag is set, it
 * brings them to one sample count and passes them to fillVertices. fillVertices picks a visible
 * sample window, centred on a trigger edge or ending at the newest data, and writes up to about
 * 2048 points, either as single vertices or as small squares. updateGeometry runs two flag-gated
 * passes: one rebuilds marker lines and their touch boxes, the other transforms visible channels
 * and stores the lower half of each spectrum with its peak.
 */
package app.render;

import app.billing.AppContextProvider;
import app.channel.AcquisitionFlags;
import app.channel.ChannelId;
import app.channel.SampleBuffer;
import app.channel.TriggerEdge;
import app.complex.Complex;
import app.device.InputChannel;
import app.device.InputBase;
import app.device.SharedHelper;
import app.expr.EvalContext;
import app.util.Check;
import app.listeners.WaveStyle;
import app.scope.AcquisitionMode;
import app.scope.FloatFrequency;
import app.scope.ScopeController;
import app.sheet.SlideSheetBase;
import app.sheet.Slot;
import app.spectrum.SpectrumSettings;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public final class XyDrawer extends VertexRange {
    public static void prepareChannels(ScopeController scope, InputBase inputScope,
                                       SpectrumRenderer settings, boolean selected, int xChannel, int yChannel,
                                       XyFrame result) {
        Check.checkNotNullParameter(settings, "renderer");
        Check.checkNotNullParameter(result, "result");

        // The channel array and its lock are read inside this block, so the lookup, resizing and
        // vertex filling all see one consistent set of channels. Each lookup takes the first
        // non-null, visible channel with the wanted index.
        synchronized (inputScope.channelsLock) {
            InputChannel[] channels = inputScope.channels;
            SharedHelper lock = inputScope.channelsLock;

            InputChannel xch = null;
            for (InputChannel element : channels) {
                if (element != null) {
                    app.channel.Channel info = element.ch;
                    if (info != null && info.channelIndex == xChannel && info.isVisible()) {
                        xch = element;
                        break;
                    }
                }
            }

            InputChannel ych = null;
            for (InputChannel element : channels) {
                if (element != null) {
                    app.channel.Channel info = element.ch;
                    if (info != null && info.channelIndex == yChannel && info.isVisible()) {
                        ych = element;
                        break;
                    }
                }
            }

            // The third lookup uses the trigger position from the channel config and may stay
            // null, which fillVertices treats as untriggered.
            InputChannel xyz_ch = null;
            for (InputChannel element : channels) {
                if (element != null) {
                    app.channel.Channel info = element.ch;
                    if (info != null && info.channelIndex == scope.channelConfig.getPosition() && info.isVisible()) {
                        xyz_ch = element;
                        break;
                    }
                }
            }

            // Without both an X and a Y channel the batch is emptied. When both exist but the
            // sequence flag is off, the batch is left as it was, so the previous frame stays on
            // screen.
            if (xch == null || ych == null) {
                BatchData data = result.f;
                data.vertexCount = 0;
                data.startIndex = -1;
            } else if (AcquisitionFlags.INSTANCE.isSequenceEnabled()) {
                // The shared length is the larger count among the non-math channels; only when
                // both are math channels does it fall back to the larger of their own counts.
                // Example: X raw with 4000 samples and Y math with 8000 gives 4000.
                int maxSamples = 0;
                if (!ChannelId.isMath(xch.ch.channelIndex) && xch.getSampleCount() > maxSamples) {
                    maxSamples = xch.getSampleCount();
                }
                if (!ChannelId.isMath(ych.ch.channelIndex) && ych.getSampleCount() > maxSamples) {
                    maxSamples = ych.getSampleCount();
                }
                if (maxSamples == 0) {
                    maxSamples = xch.getSampleCount();
                    if (ych.getSampleCount() > maxSamples) maxSamples = ych.getSampleCount();
                }

                // Both channels are resized to the shared length, and math channels are
                // re-evaluated at it, so sample i of X and sample i of Y line up in fillVertices.
                xch.setSampleCount(maxSamples, lock);
                if (ChannelId.isMath(xch.ch.channelIndex)) {
                    result.g.evaluateInto(channels, xch, maxSamples, lock);
                }

                ych.setSampleCount(maxSamples, lock);
                if (ChannelId.isMath(ych.ch.channelIndex)) {
                    result.g.evaluateInto(channels, ych, maxSamples, lock);
                }

                BatchData newData = result.f;
                fillVertices(scope, inputScope, settings, xch, ych, xyz_ch,
                        maxSamples, selected, newData, lock);

                // Clearing the flag means vertices are rebuilt once for each time the flag is set,
                // not on every call.
                AcquisitionFlags.INSTANCE.setSequenceEnabled(false);
            }
        }
    }

    /**
     * Writes x, y, 0 float triples into outRibbon.vertices. vertexCount counts vertices and stride
     * is the number of vertices per sample: 6 when wide, 1 otherwise. Every early exit leaves
     * vertexCount at 0 and startIndex at -1.
     */
    public static void fillVertices(ScopeController scopeModel,
                                    InputBase inputScope,
                                    SpectrumRenderer renderer,
                                    InputChannel xRef,
                                    InputChannel yRef,
                                    InputChannel triggerRef,
                                    int sampleCount,
                                    boolean wide,
                                    BatchData outRibbon,
                                    SharedHelper lock) {
        ScopeController model = scopeModel;
        InputBase scope = inputScope;

        if (!scope.hasWindow()) {
            outRibbon.vertexCount = 0;
            outRibbon.startIndex = -1;
            return;
        }
        outRibbon.xTrace = xRef;
        outRibbon.yTrace = yRef;

        int xChan = xRef.ch.channelIndex;
        int yChan = yRef.ch.channelIndex;

        // Fewer than two samples give nothing to plot.
        if (sampleCount < 2) {
            outRibbon.vertexCount = 0;
            outRibbon.startIndex = -1;
            return;
        }

        WaveStyle lastStyle = model.getSnapshot();
        long visibleTimeSpanNs = lastStyle.screenSpan;
        int screenPoints = lastStyle.pointCount;

        outRibbon.stride = wide ? 6 : 1;

        long samplePeriodNs = scope.getTimeoutNanos();
        // This is how many samples fit the visible span. Example: a 1,000,000 ns span at 1000 ns
        // per sample gives 1000.
        long samplesVisible = visibleTimeSpanNs / samplePeriodNs;
        boolean isPaused = scope.isPaused();

        // While paused, the mode is forced to NORMAL, so the edge search still runs whenever a
        // trigger channel exists and the scope is not ready.
        AcquisitionMode sampleMode = isPaused ? AcquisitionMode.NORMAL : model.getSampleMode();
        int middleIndex;

        // Without an edge search, the centre sits half a screen before the end, so the window ends
        // at the newest sample. Example: 5000 samples with 1000 visible gives a middle of 4500 and
        // a window from 4000 to 4999.
        if (scope.isReady() || triggerRef == null || sampleMode == AcquisitionMode.NONE) {
            middleIndex = (int) (sampleCount - samplesVisible / 2);
        } else {
            SampleBuffer triggerBuffer = triggerRef.getBuffer();
            int triggerIndex = triggerRef.toIndex(model.channelConfig.getLevel());

            if (model.channelConfig.getEdge() == TriggerEdge.RISING_EDGE) {
                middleIndex = AppContextProvider.findRisingEdge(model, triggerBuffer, triggerIndex, sampleMode);
            } else {
                middleIndex = AppContextProvider.findFallingEdge(model, triggerBuffer, triggerIndex, sampleMode);
            }

            // Integer.MAX_VALUE means no edge was found, so the window is centred on the buffer
            // instead.
            if (middleIndex == Integer.MAX_VALUE) {
                middleIndex = sampleCount / 2;
            }
        }

        // A non-zero offset shifts the centre by offset times samples per screen point. Example:
        // 1000 visible samples over 500 points is 2 per point, so an offset of 10 moves the centre
        // 20 samples later.
        int xZoom = model.getOffset();
        if (xZoom != 0) {
            int deltaSamples = (int) ((float) visibleTimeSpanNs / samplePeriodNs / screenPoints * xZoom);
            middleIndex += deltaSamples;
        }

        // The window is clamped at both buffer ends, so near an end it shrinks rather than shifts.
        long firstIndex = Math.max(middleIndex - (samplesVisible / 2), 0L);
        long lastIndex   = Math.min(middleIndex + (samplesVisible / 2), sampleCount - 1L);

        // This leaves room for 2048 samples at 3 floats per vertex; a wide sample uses 6 vertices,
        // which is 18 floats. The array only grows and is reused while it is large enough.
        int neededFloats = outRibbon.stride * (2048 * 3);
        float[] arr = outRibbon.vertices;
        if (arr == null || arr.length < neededFloats) {
            arr = new float[neededFloats];
            outRibbon.vertices = arr;
        }

        // at most about 2048 samples are drawn; the rest are skipped evenly
        long interval = (lastIndex - firstIndex) / 2048;
        // While samples beyond 2048 remain, each drawn sample also skips interval more. Example: a
        // window of 0..10239 gives interval 4 and rest 8192, and steps of 5 use up the rest after
        // 2048 samples. A window of 0..2999 gives interval 1 and rest 952, so 952 steps of 2 are
        // followed by 1096 single steps, again 2048 samples.
        long restRemaining = (lastIndex - firstIndex + 1) - 2048;

        int outIdx = 0;
        // A startIndex of 0 marks a filled batch, in contrast to the -1 set on the empty exits.
        outRibbon.startIndex = 0;
        outRibbon.vertexCount = 0;

        short range = scope.getResolution();
        synchronized (scope) {}
        float gain = 2000f / (range - 0) + 1;
        // The half-size of the square in each axis is the shared gain divided by that channel's
        // scale, so X and Y get separate half-widths.
        float pixGain = gain / SpectrumRenderer.scaleOf(yRef);
        float xPixGain = gain / SpectrumRenderer.scaleOf(xRef);

        for (long idx = firstIndex; idx <= lastIndex; idx++) {
            float xVal = xRef.getSample((int) idx, lock );
            float yVal = yRef.getSample((int) idx, lock );

            if (wide) {
                float yTop    = yVal + pixGain;
                float yBottom = yVal - pixGain;
                float xLeft   = xVal - xPixGain;
                float xRight  = xVal + xPixGain;

                // two triangles forming a small square around the point
                arr[outIdx++] = xLeft;  arr[outIdx++] = yTop;     arr[outIdx++] = 0f;
                arr[outIdx++] = xLeft;  arr[outIdx++] = yBottom;  arr[outIdx++] = 0f;
                arr[outIdx++] = xRight; arr[outIdx++] = yBottom;  arr[outIdx++] = 0f;

                // The second triangle reuses the top-left and bottom-right corners of the first
                // one to close the square.
                arr[outIdx++] = xRight; arr[outIdx++] = yTop;     arr[outIdx++] = 0f;
                arr[outIdx++] = xLeft;  arr[outIdx++] = yTop;     arr[outIdx++] = 0f;
                arr[outIdx++] = xRight; arr[outIdx++] = yBottom;  arr[outIdx++] = 0f;

            } else {
                arr[outIdx++] = xVal;
                arr[outIdx++] = yVal;
                arr[outIdx++] = 0f;
            }

            // vertexCount grows by stride for each sample, so it counts vertices, not floats.
            outRibbon.vertexCount += outRibbon.stride;

            if (restRemaining > 0) {
                idx += interval;
                restRemaining -= interval;
            }
        }
    }

    /**
     * Results go into result. The spectrum pass leaves drawStart at the bin count per channel and
     * lastIndex at 0, while reset sets them to 0 and -1. Each pass runs only while its flag on
     * SharedHelper.instanceSeven is set.
     */
    public void updateGeometry(ScopeController scopeModel, InputBase inputScope, RenderState result) {
        Check.checkNotNullParameter(result, "result");

        if (!inputScope.hasWindow()) {
            result.reset();
            return;
        }

        // In the marker pass, every buffer is first marked clean, so only buffers rewritten for a
        // current slot are drawn. hasTraces stays false when neither slot list exists.
        if (SharedHelper.instanceSeven.isFeatureQ()) {
            result.hasTraces = false;
            for (VertexBuffer buffer : result.buffers) {
                buffer.dirty = false;
            }

            SpectrumSettings settings = scopeModel.renderer;
            float max = settings.getLevel();
            float min = max - settings.getFullScale();
            // min is the bottom of the vertical range, which is the level minus the full scale.
            float range = settings.rangeMax - settings.rangeMin;

            SlideSheetBase dm = scopeModel.displayControl;
            Slot[] startSlots = dm.getStartSlots();
            if (startSlots != null) {
                result.hasTraces = true;
                for (Slot slot : startSlots) {
                    // Each start slot becomes a vertical line at x = offset, running from the
                    // level down to min. slot.index must be 0 to 3 to index the four buffers. The
                    // position is rewound after writing so readers start at 0.
                    float offset = slot.offset;
                    VertexBuffer buffer = result.buffers[slot.index];
                    FloatBuffer floatBuffer = buffer.buffer;
                    ((Buffer) floatBuffer).position(0);
                    floatBuffer.put(offset).put(max).put(0.0f);
                    floatBuffer.put(offset).put(min).put(0.0f);
                    ((Buffer) floatBuffer).position(0);
                    buffer.dirty = true;
                    buffer.vertices = slot.selected ? WaveStyle.ORANGE_RGBA : WaveStyle.RED_RGBA;
                    // The touch box is 40 px wide and centred on the line. Its left edge is the
                    // offset mapped from rangeMin..rangeMax onto 0..width, minus 20.
                    float left = (offset - settings.getRangeMin()) * getWidth() / range - 20;
                    slot.bounds.set(left, 0.0f, 40 + left, getHeight());
                }
            }

            Slot[] endSlots = dm.getEndSlots();
            if (endSlots != null) {
                result.hasTraces = true;
                for (Slot slot : endSlots) {
                    float offset = slot.offset;
                    VertexBuffer buffer = result.buffers[slot.index];
                    FloatBuffer floatBuffer = buffer.buffer;
                    ((Buffer) floatBuffer).position(0);
                    // Each end slot becomes a horizontal line at y = offset across the whole
                    // horizontal range.
                    floatBuffer.put(settings.getRangeMin()).put(offset).put(0.0f);
                    floatBuffer.put(settings.getRangeMax()).put(offset).put(0.0f);
                    ((Buffer) floatBuffer).position(0);
                    buffer.dirty = true;
                    buffer.vertices = slot.selected ? WaveStyle.ORANGE_RGBA : WaveStyle.RED_RGBA;
                    // v is the line's height in pixels above the bottom, plus 20, so top and
                    // bottom frame a 40 px band around the line. Example: height 800, full scale
                    // 100, level 0 and offset -50 give v = 420 and a band from 380 to 420.
                    float v = (offset - (settings.getLevel() - settings.getFullScale())) * getHeight() /
                        settings.getFullScale() + 20;
                    float top = getHeight() - v;
                    float bottom = getHeight() - (v - 40);
                    slot.bounds.set(0.0f, top, getWidth(), bottom);
                }
            }

            // The marker flag is cleared on every run of this pass, so markers are rebuilt only
            // when the flag is set again.
            SharedHelper.instanceSeven.setFeatureQ(false);
        }

        if (!SharedHelper.instanceSeven.isFeatureO()) return;

        SpectrumSettings settings = scopeModel.renderer;
        synchronized (inputScope.channelsLock) {
            InputChannel[] inputs = inputScope.channels;
            SharedHelper lock = inputScope.channelsLock;
            ArrayList<InputChannel> matchedInputs = new ArrayList<>();
            // Mode 0 takes the first visible input with the selected channel index, mode 1 takes
            // the first visible input of any channel, and mode 2 takes every visible input.
            for (InputChannel input : inputs) {
                if (input != null && input.ch.isVisible()) {
                    if (settings.getMode() == 1 || (settings.getMode() == 0 && input.ch.channelIndex == settings.getChannel())) {
                        matchedInputs.add(input);
                        break;
                    }
                    if (settings.getMode() == 2) {
                        matchedInputs.add(input);
                    }
                }
            }

            int index = 0;
            for (InputChannel input : matchedInputs) {
                result.channelPoints[index] = input;
                // The transform length is the largest power of two not above the sample count,
                // capped at 16384; for example, 3000 samples give 2048. result.sampleCount is
                // overwritten for each input, so it ends with the last input's value.
                int pointCount = Math.min(Integer.highestOneBit(input.getSampleCount()), 16384);
                result.sampleCount = pointCount;

                Complex[][] vertexLists = result.vertexLists;
                Complex[] buffer = vertexLists[index];
                // The complex array is reused when it is long enough. A new one is filled with
                // zero points so that every entry below pointCount exists.
                if (buffer == null || buffer.length < pointCount) {
                    Complex[] newBuffer = new Complex[pointCount];
                    for (int i = 0; i < pointCount; i++) {
                        newBuffer[i] = new Complex(0.0);
                    }
                    vertexLists[index] = newBuffer;
                    buffer = result.vertexLists[index];
                }

                if (buffer != null) {
                    int count = result.sampleCount;
                    for (int i = 0; i < count; i++) {
                        // Real parts take the input's scaled samples. Imaginary parts are zeroed
                        // so values left from a previous transform do not carry over.
                        float scaled = input.scaleToValue(input.getSample(i, lock));
                        Complex point = buffer[i];
                        point.real = scaled;
                        point.imag = 0.0;
                    }
                }

                index++;
            }
            result.pointCount = index;

            // zoom is the factor that later turns a bin index into a frequency, taken from the
            // input's timeout.
            result.zoom = 1e12f / inputScope.getTimeoutNanos();
        }

        // These exits reset the result but leave the spectrum flag set, so the next call runs the
        // pass again.
        if (result.pointCount < 1) {
            result.reset();
            return;
        }

        if (Integer.highestOneBit(result.sampleCount) != result.sampleCount) {
            result.reset();
            return;
        }

        settings.setOffsetAndUnit(result.sampleCount, 1e12f / inputScope.getTimeoutNanos());

        int pointCount = result.pointCount;
        for (int i = 0; i < pointCount; i++) {
            Complex[] vertexList = result.vertexLists[i];
            if (vertexList == null) continue;
            try {
                result.scale = settings.getScaleType();
                int sampleCount = settings.getSampleCount();
                float rmsFactor = SpectrumSettings.RMS_FACTOR;

                // Windowing, the transform and dB scaling work in place on the same array, in that
                // order. Any exception resets the result and leaves the flag set.
                SharedHelper.applyWindowFunction(vertexList, result.sampleCount, sampleCount);
                result.scratch.fft(vertexList, result.sampleCount);
                SharedHelper.applyDbScaling(vertexList, result.sampleCount, settings.getSampleCount(), result.scale);
            } catch (Exception e) {
                result.reset();
                return;
            }
        }

        int total = result.sampleCount;
        if (total >= 2) {
            result.drawIndex = 1;
            // Only the first half of the bins is drawn. Each bin becomes a frequency, amplitude, 0
            // triple, so the array needs three floats per bin.
            int drawOrNull = total / 2;
            int maxFreq = drawOrNull * 1;
            int arraySize = maxFreq * 3;
            result.lastIndex = 0;
            result.drawStart = maxFreq;

            int channelCount = result.pointCount;
            for (int i = 0; i < channelCount; i++) {
                float[] wave = result.waveBuffers[i];
                if (wave == null || wave.length < arraySize) {
                    wave = new float[arraySize];
                    result.waveBuffers[i] = wave;
                }

                Complex[] spectrumBuffer = result.vertexLists[i];
                if (spectrumBuffer == null) {
                    result.reset();
                    SharedHelper.instanceSeven.setFeatureO(false);
                    return;
                }

                float dominantFreq = 1.0f;
                float maxAmplitude = -1e10f;
                int bufferPos = 0;

                for (int j = 0; j < drawOrNull; j++) {
                    float amplitude = (float) spectrumBuffer[j].real;
                    float zoom = result.zoom;
                    int count = result.sampleCount;
                    // Bin j maps to zoom / count * j. Example: zoom 1000 and count 1024 put bin 10
                    // at about 9.77.
                    float freq = count == 0 ? 0.0f : zoom / count * j;

                    wave[bufferPos++] = freq;
                    wave[bufferPos++] = amplitude;
                    wave[bufferPos++] = 0f;

                    // The peak search skips bins 0 to 2 and uses >=, so among equal amplitudes the
                    // higher bin wins. With fewer than four bins, the defaults of 1.0 and -1e10
                    // are stored.
                    if (j > 2 && amplitude >= maxAmplitude) {
                        maxAmplitude = amplitude;
                        dominantFreq = freq;
                    }
                }

                result.fitResults[i] = new FloatFrequency(dominantFreq);
                result.peaks[i] = maxAmplitude;
            }

            SharedHelper.instanceSeven.setFeatureO(false);
            return;
        }

        // With fewer than two samples there is no spectrum, so the result is reset and the flag
        // cleared.
        result.reset();
        SharedHelper.instanceSeven.setFeatureO(false);
    }
}
