/*
 * Builds the per-frame vertex data and touch areas of a waveform display from the input channels.
 * buildFrame holds the channels lock while it gathers channels, aligns their sample counts and
 * evaluates math channels. It then rebuilds only the parts whose RenderFlags flag is raised and
 * clears each flag afterwards. buildTrace turns samples into screen-point vertex bands around a
 * trigger position and collects per-channel statistics in SpectrumState. updateCursors,
 * buildChannelLabel and buildTriggerMarker write small x,y,z FloatBuffers and convert marker
 * extents into pixel hit rectangles through getWidth, getHeight and the snapshot's lastX.
 */
package app.render;

import android.opengl.Matrix;

import app.billing.AppContextProvider;
import app.channel.AcquisitionProgress;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.channel.SampleBuffer;
import app.channel.TriggerEdge;
import app.channel.TriggerState;
import app.device.InputChannel;
import app.device.InputBase;
import app.device.SharedHelper;
import app.gl.RenderSpec;
import app.listeners.WaveStyle;
import app.scope.AcquisitionMode;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.sheet.SelectSheet;
import app.sheet.Slot;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class FrameBuilder extends VertexRange {
    /**
     * Reused list of the frame's non-null channels. buildFrame clears and refills it under the
     * channels lock, and its order sets each channel's band index and label index.
     */
    public final ArrayList channelList = new ArrayList<>(14);

    /**
     * Fills one vertex band per channel in renderState.touch with x = screen point, y = sample and
     * z = 0, placed so the trigger sample lands near the centre point. Callers hold the channels
     * lock, as buildFrame does. List positions index the SpectrumState arrays directly. With no
     * window, no channels or fewer than two samples, it leaves an empty band set (stride 0, count
     * 0, firstIndex -1) and returns.
     */
    public static void buildTrace(ScopeController scopeController, InputBase inputBase, InputChannel channel, ArrayList channelList, int sampleTotal, RenderState2 renderState, SharedHelper sharedHelper) {
        SpectrumState spectrum = renderState.touch;
        if (!inputBase.hasWindow()) {
            spectrum.bandStride = 0;
            spectrum.bandCount = 0;
            spectrum.firstIndex = -1;
            return;
        }
        if (channelList.isEmpty()) {
            spectrum.bandStride = 0;
            spectrum.bandCount = 0;
            spectrum.firstIndex = -1;
            return;
        }
        if (sampleTotal < 2) {
            spectrum.bandStride = 0;
            spectrum.bandCount = 0;
            spectrum.firstIndex = -1;
            return;
        }
        WaveStyle snapshot = scopeController.getSnapshot();
        long windowNanos = snapshot.screenSpan;
        int maxPoints = snapshot.pointCount;
        spectrum.bandOffset = maxPoints;
        // digital traces use two vertices per point so that they are drawn as steps
        int sampleChannels;
        if (ChannelId.isDigital(((InputChannel) channelList.get(0)).ch.channelIndex)) {
            sampleChannels = 2;
        } else {
            sampleChannels = 1;
        }
        spectrum.sampleCount = sampleChannels;
        // Each point takes sampleChannels vertices of three floats, so a 500-point digital band
        // needs 3000 floats. The first channel alone decides this layout for every band.
        int bandSize = maxPoints * sampleChannels * 3;
        long pointNanos = snapshot.pointSpan;
        long sampleRateNanos = inputBase.getTimeoutNanos();
        int defaultMode = TimeUtils.DEFAULT_MODE;
        // Integer division gives the number of samples in the window. A 1000 ns window sampled
        // every 4 ns gives 250, and with 100 points visiblePoints becomes 250, the larger of the
        // two.
        long samplesInWindow = windowNanos / sampleRateNanos;
        long visiblePoints = maxPoints;
        if (samplesInWindow >= visiblePoints) {
            visiblePoints = samplesInWindow;
        }
        AcquisitionMode acquisitionMode;
        // A paused input is treated as NORMAL, so mode NONE can never skip the edge search for it.
        if (inputBase.isPaused()) {
            acquisitionMode = AcquisitionMode.NORMAL;
        } else {
            acquisitionMode = scopeController.getSampleMode();
        }
        int triggerIndex;
        // When the input is ready, or no edge search applies, the trigger sits half a visible
        // window before the newest sample: 1000 samples with visiblePoints 250 give index 875.
        // Otherwise the level is converted to a sample value and searched for on the chosen edge.
        // Integer.MAX_VALUE means no edge was found and falls back to the middle of the record.
        if (inputBase.isReady()) {
            triggerIndex = (int) ((long) sampleTotal - visiblePoints / 2);
        } else if (channel != null && acquisitionMode != AcquisitionMode.NONE) {
            SampleBuffer buffer = channel.getBuffer();
            int level = channel.toIndex(scopeController.channelConfig.getLevel());
            if (scopeController.channelConfig.getEdge() == TriggerEdge.RISING_EDGE) {
                triggerIndex = AppContextProvider.findRisingEdge(scopeController, buffer, level, acquisitionMode);
            } else {
                triggerIndex = AppContextProvider.findFallingEdge(scopeController, buffer, level, acquisitionMode);
            }
            if (triggerIndex == Integer.MAX_VALUE) {
                triggerIndex = sampleTotal / 2;
            }
        } else {
            triggerIndex = (int) ((long) sampleTotal - visiblePoints / 2);
        }
        long triggerPos = triggerIndex;
        // The time from point 0 to the centre point, rounded up to whole samples, is subtracted so
        // the trigger maps to the centre. With 101 points of 10 ns and 4 ns samples, halfSpan is
        // 500 ns, or 125 samples, so a trigger at 1000 makes nPointsAfterCentre 875, the sample
        // index of point 0.
        long halfSpan = (maxPoints - 1) / 2 * pointNanos;
        int nPointsAfterCentre = (int) (triggerPos - (halfSpan / sampleRateNanos + (halfSpan % sampleRateNanos == 0L ? 0 : 1)));
        int panOffset = scopeController.getOffset();
        // The pan offset counts screen points and is converted to samples. 250 samples over 100
        // points is 2.5 per point, so an offset of 10 shifts the start by 25 samples.
        if (panOffset != 0) {
            nPointsAfterCentre += (int) ((float) windowNanos / sampleRateNanos / maxPoints * panOffset);
        }
        int lastIndex = CollectionsKt.getLastIndex(channelList);
        // Resets every channel's statistics before the point loop. Min and max start at the
        // infinities so the first written sample replaces both, and ensureBand makes each band
        // hold at least bandSize floats.
        for (int index = 0; index <= lastIndex; index++) {
            InputChannel trace = (InputChannel) channelList.get(index);
            spectrum.traces[index] = trace;
            spectrum.minValues[index] = Float.POSITIVE_INFINITY;
            spectrum.maxValues[index] = Float.NEGATIVE_INFINITY;
            Channel definition = trace.ch;
            float minValue = definition.getMinValue();
            // A threshold is computed only when both limits are finite. Otherwise the channel's
            // thresholds entry keeps whatever value it already had.
            if (!Float.isInfinite(minValue) && !Float.isNaN(minValue)) {
                float maxValue = definition.getMaxValue();
                if (!Float.isInfinite(maxValue) && !Float.isNaN(maxValue)) {
                    // threshold halfway between the channel's min and max values in screen units
                    float low = definition.getMinValue();
                    float lowMin = trace.getMin();
                    float lowMax = trace.getMax();
                    inputBase.lockState();
                    float base = 0;
                    // Maps a value linearly from the trace's min..max onto 0..resolution.
                    // Resolution 1000, trace 0..10 and limits 2 and 6 give 200 and 600, so the
                    // threshold is 400.
                    float lowY = (inputBase.getResolution() - base) * (low - lowMin) / (lowMax - lowMin) + base;
                    float high = definition.getMaxValue();
                    float highMin = trace.getMin();
                    float highMax = trace.getMax();
                    inputBase.lockState();
                    float highY = (inputBase.getResolution() - base) * (high - highMin) / (highMax - highMin) + base;
                    spectrum.thresholds[index] = (highY + lowY) / 2.0F;
                }
            }
            // Integer.MIN_VALUE in peakTimes and -1 in peakIndex mean no rising crossing has been
            // seen yet.
            spectrum.peakTimes[index] = Integer.MIN_VALUE;
            spectrum.peakIndex[index] = -1;
            spectrum.holdCounts[index] = 0;
            spectrum.aboveCounts[index] = 0;
            spectrum.totalCounts[index] = 0;
            spectrum.aboveAccum[index] = 0;
            spectrum.totalAccum[index] = 0;
            spectrum.ensureBand(index, bandSize);
            if (ChannelId.isMath(definition.channelIndex)) {
                definition.setDirty(true);
            }
        }
        // bandStride is the number of bands filled this frame. bandCount and firstIndex are
        // recomputed from the points that receive a sample.
        spectrum.bandStride = channelList.size();
        spectrum.bandCount = 0;
        int lastWritten = -1;
        spectrum.firstIndex = -1;
        int firstSample = -1;
        int lastPoint = -1;
        int lastSample = -1;
        boolean leftAdjusted = false;
        boolean gap = false;
        // Walks the screen points left to right. Each point takes the first sample at or after its
        // start time (ceiling division), shifted by the sample index of point 0.
        for (int point = 0; point < maxPoints; point++) {
            long pointStart = point * pointNanos;
            long pointEnd = (point + 1) * pointNanos;
            int sampleOffset = (int) (pointStart / sampleRateNanos) + (pointStart % sampleRateNanos == 0L ? 0 : 1);
            int sampleIndex = sampleOffset + nPointsAfterCentre;
            if (sampleIndex < 0) {
                // panned too far left: pull the offset back towards the data
                if (!leftAdjusted && scopeController.getOffset() < 0) {
                    int margin = maxPoints * 2 / 10;
                    if (point > margin) {
                        float samplesPerPoint = (float) samplesInWindow / maxPoints;
                        int excess = (int) ((0 - nPointsAfterCentre) / samplesPerPoint) - margin;
                        if (excess > 0) {
                            int newOffset = scopeController.getOffset() + excess;
                            if (newOffset > 0) {
                                int endPoint = (int) ((sampleTotal - 1 - nPointsAfterCentre) / samplesPerPoint);
                                if (endPoint > maxPoints) {
                                    newOffset = scopeController.getOffset() + (endPoint - maxPoints);
                                }
                            }
                            if (newOffset < 0) {
                                scopeController.setOffset(newOffset);
                            }
                        }
                        leftAdjusted = true;
                    }
                }
            } else {
                if (sampleIndex >= sampleTotal) {
                    // panned too far right: pull the offset back towards the data
                    if (scopeController.getOffset() > 0) {
                        int margin = maxPoints - maxPoints * 2 / 10;
                        if (point < margin) {
                            float samplesPerPoint = (float) samplesInWindow / maxPoints;
                            int excess = margin - (int) ((sampleTotal - 1 - nPointsAfterCentre) / samplesPerPoint);
                            if (excess > 0) {
                                int newOffset = scopeController.getOffset() - excess;
                                if (newOffset < 0) {
                                    int before = 0 - nPointsAfterCentre;
                                    if (before < 0) {
                                        newOffset = scopeController.getOffset() + (int) (before / samplesPerPoint);
                                    }
                                }
                                if (newOffset > 0) {
                                    scopeController.setOffset(newOffset);
                                }
                            }
                        }
                    }
                    break;
                }
                // A point gets its own sample only when that sample's time falls inside the
                // point's slot. With 25 ns samples and 10 ns points, point 1 (10..20 ns) has its
                // next sample at 25 ns, so it gets none and is marked as a gap, to be filled when
                // the next point with a sample arrives.
                long sampleStart = sampleOffset * sampleRateNanos;
                if (sampleStart >= pointStart && sampleStart < pointEnd) {
                    // base is this point's float offset, the same in every band because all bands
                    // share one layout.
                    int base = point * sampleChannels * 3;
                    int size = channelList.size();
                    int gapLength = 0;
                    for (int index = 0; index < size; index++) {
                        InputChannel trace = (InputChannel) channelList.get(index);
                        Channel definition = trace.ch;
                        float[] vertices = spectrum.ensureBand(index, bandSize);
                        float sample = trace.getSample(sampleIndex, sharedHelper);
                        int pos;
                        // The digital layout writes two vertices at the same x: the first repeats
                        // the previous level and the second carries the new sample, which draws a
                        // vertical step. After a gap, the previous level comes from the last
                        // written point's second vertex (offset +4). Otherwise it comes from three
                        // floats back, the preceding point's second-vertex y, and at the very
                        // first point it is the sample itself.
                        if (sampleChannels == 2) {
                            int stepPos = base + 1;
                            vertices[base] = point;
                            if (gap && lastPoint >= 0) {
                                vertices[stepPos] = vertices[lastPoint * sampleChannels * 3 + 4];
                                stepPos++;
                            } else if (spectrum.firstIndex < 0 || stepPos <= 0) {
                                vertices[stepPos] = sample;
                                stepPos++;
                            } else {
                                vertices[stepPos] = vertices[stepPos - 3];
                                stepPos++;
                            }
                            pos = stepPos + 1;
                            vertices[stepPos] = 0.0F;
                        } else {
                            pos = base;
                        }
                        float x = point;
                        vertices[pos++] = x;
                        vertices[pos++] = sample;
                        vertices[pos++] = 0.0F;
                        // lastWritten is the float index just past the newest vertex and later
                        // yields the vertex count.
                        lastWritten = pos;
                        float[] minValues = spectrum.minValues;
                        if (sample < minValues[index]) {
                            minValues[index] = sample;
                        }
                        float[] maxValues = spectrum.maxValues;
                        if (sample > maxValues[index]) {
                            maxValues[index] = sample;
                        }
                        // Gaps are filled only after the current point is written, because the
                        // fill needs the values at both ends.
                        if (gap) {
                            // fill the points skipped since the last written one
                            int filled;
                            if (ChannelId.isDigital(definition.channelIndex)) {
                                // Digital traces repeat the last point's final level, the y of its
                                // last vertex, at every skipped point.
                                int source = lastPoint * sampleChannels * 3 + 1;
                                if (sampleChannels > 1) {
                                    source += (sampleChannels - 1) * 3;
                                }
                                float held = vertices[source];
                                for (int fill = lastPoint + 1; fill < point; fill++) {
                                    int fillPos = fill * sampleChannels * 3;
                                    for (int k = 0; k < sampleChannels; k++) {
                                        vertices[fillPos++] = fill;
                                        vertices[fillPos++] = held;
                                        vertices[fillPos++] = 0.0F;
                                    }
                                }
                                filled = point - lastPoint - 1;
                            } else {
                                // Analog traces interpolate linearly between the last point's y
                                // and the new y. Going from 0 at point 2 to 3 at point 5 fills 1
                                // at point 3 and 2 at point 4.
                                float from = vertices[lastPoint * sampleChannels * 3 + 1 + (sampleChannels - 1) * 3];
                                float to = vertices[point * sampleChannels * 3 + 1 + (sampleChannels - 1) * 3];
                                for (int fill = lastPoint + 1; fill < point; fill++) {
                                    float fillX = fill;
                                    float lastX = lastPoint;
                                    float t = (fillX - lastX) / (x - lastX);
                                    int fillPos = fill * sampleChannels * 3;
                                    float fillY = t * to + (1 - t) * from;
                                    for (int k = 0; k < sampleChannels; k++) {
                                        vertices[fillPos++] = fillX;
                                        vertices[fillPos++] = fillY;
                                        vertices[fillPos++] = 0.0F;
                                    }
                                }
                                filled = point - lastPoint - 1;
                            }
                            // Every channel must fill as many points as channel 0, whose count
                            // gapLength holds. Otherwise an IllegalStateException is thrown.
                            if (index != 0 && filled != gapLength) {
                                throw new IllegalStateException();
                            }
                            gapLength = filled;
                        }
                        int start;
                        if (gap) {
                            // The crossing scan covers the filled gap points as well as the
                            // current one, so crossings inside interpolated stretches also count.
                            start = lastPoint + 1;
                        } else {
                            start = point;
                        }
                        int stride = sampleChannels * 3;
                        float threshold = spectrum.thresholds[index];
                        // count rising threshold crossings and the time spent above the threshold
                        for (int current = start; current <= point; current++) {
                            if (current > 0) {
                                // Compares the y of each point's first vertex with that of the
                                // point before. In digital bands this first vertex holds the
                                // previous level.
                                int yPos = current * stride + 1;
                                float y = vertices[yPos];
                                float previousY = vertices[yPos - stride];
                                int[] aboveCounts = spectrum.aboveCounts;
                                int[] totalCounts = spectrum.totalCounts;
                                int[] holdCounts = spectrum.holdCounts;
                                // A rising crossing stores the first crossing point once and the
                                // latest one each time. From the second crossing on, the counts of
                                // the cycle just closed move into the accumulators, so aboveAccum
                                // over totalAccum covers whole cycles only. With threshold 400 and
                                // y 300, 500, 500, 300, 300, 500, the crossings are at points 1
                                // and 5, the first cycle adds 2 above out of 4, and point 5 starts
                                // a new count.
                                if (previousY < threshold && y >= threshold) {
                                    int[] peakTimes = spectrum.peakTimes;
                                    if (peakTimes[index] < 0) {
                                        peakTimes[index] = current;
                                    }
                                    spectrum.peakIndex[index] = current;
                                    if (++holdCounts[index] > 1) {
                                        spectrum.aboveAccum[index] += aboveCounts[index];
                                        spectrum.totalAccum[index] += totalCounts[index];
                                        aboveCounts[index] = 0;
                                        totalCounts[index] = 0;
                                    }
                                }
                                // Counting starts only after the first rising crossing, so earlier
                                // points are ignored.
                                if (holdCounts[index] >= 1) {
                                    if (y >= threshold) {
                                        aboveCounts[index]++;
                                    }
                                    totalCounts[index]++;
                                }
                            }
                        }
                    }
                    // firstSample and firstIndex come from the first point with a sample, and
                    // lastPoint and lastSample from the newest. Clearing gap afterwards makes each
                    // skipped stretch fill only once.
                    if (firstSample < 0) {
                        firstSample = sampleIndex;
                    }
                    if (spectrum.firstIndex < 0) {
                        spectrum.firstIndex = base;
                    }
                    lastPoint = point;
                    lastSample = sampleIndex;
                    gap = false;
                } else if (lastPoint >= 0) {
                    gap = true;
                }
            }
        }
        int firstIndex = spectrum.firstIndex;
        // bandCount counts vertices. A digital band starting at float 0 and ending at point 99 has
        // lastWritten 600, which gives 200 vertices.
        if (lastWritten > firstIndex) {
            spectrum.bandCount = (lastWritten - firstIndex) / 3;
        } else {
            spectrum.bandCount = 0;
        }
        // While paused or active, the sample total, first and last sample and trigger position are
        // compared under the lock with the values stored in triggerSettings. A drift of more than
        // 20 in any of them sets complete. Stored values are overwritten only while complete is
        // set, and a set flag schedules refreshTask through executeSafely.
        if (inputBase.isPaused() || inputBase.isActive()) {
            int triggerSample = (int) triggerPos;
            AcquisitionProgress triggerProgress = scopeController.triggerSettings;
            synchronized (triggerProgress) {
                if (Math.abs(triggerProgress.sampleCount - sampleTotal) > 20
                        || (Math.abs(triggerProgress.pointCount - firstSample) > 20
                        || (Math.abs(triggerProgress.recordIndex - lastSample) > 20
                        || Math.abs(triggerProgress.frameIndex - triggerSample) > 20))) {
                    triggerProgress.complete = true;
                }
                if (triggerProgress.complete) {
                    triggerProgress.sampleCount = sampleTotal;
                    triggerProgress.pointCount = firstSample;
                    triggerProgress.recordIndex = lastSample;
                    triggerProgress.frameIndex = triggerSample;
                }
            }
            if (scopeController.triggerSettings.isComplete()) {
                SharedHelper.executeSafely(scopeController.refreshTask);
            }
        }
        spectrum.firstSample = firstSample;
        spectrum.lastSample = lastSample;
    }

    /**
     * Rewrites the cursor segments from the timebase control's slots: start slots become vertical
     * lines and end slots become horizontal level lines of the selected range's channel. Every
     * dirty flag is cleared first, so only segments written in this call are marked.
     * renderState.dirty is raised whenever either slot array exists.
     */
    public final void updateCursors(ScopeController scopeController, RenderState2 renderState, InputChannel[] channelArr) {
        renderState.dirty = false;
        VertexBuffer[] vertexBufferArr = renderState.segments;
        int length = vertexBufferArr.length;
        for (int i = 0; i < length; i++) {
            vertexBufferArr[i].dirty = false;
        }
        SelectSheet timebaseControl = scopeController.timebaseControl;
        Slot[] startSlots = timebaseControl.getStartSlots();
        float[] selectedColor = WaveStyle.ORANGE_RGBA;
        float[] normalColor = WaveStyle.RED_RGBA;
        if (startSlots != null) {
            renderState.dirty = true;
            for (int i = 0; i < startSlots.length; i++) {
                Slot timeSlot = startSlots[i];
                float startTime = timeSlot.offset;
                VertexBuffer segment = vertexBufferArr[timeSlot.index];
                FloatBuffer floatBuffer = segment.buffer;
                // Start offsets count screen points, so the pan offset is subtracted. The line
                // spans y -1000 to 1000, the vertical range that the pixel conversions in this
                // class map onto the height.
                float posX = startTime - scopeController.getOffset();
                ((Buffer) floatBuffer).position(0);
                floatBuffer.put(posX).put(1000.0F).put(0.0F);
                floatBuffer.put(posX).put(-1000.0F).put(0.0F);
                ((Buffer) floatBuffer).position(0);
                segment.dirty = true;
                segment.vertices = timeSlot.selected ? selectedColor : normalColor;
                float halfWidth = 10;
                // The hit area is 10 units on each side of the line, converted to pixels by
                // width/lastX, over the full height. Width 1000 px, lastX 500 and posX 100 give
                // 180..220 px.
                float left = (posX - halfWidth) * getWidth() / scopeController.getSnapshot().lastX;
                float right = (posX + halfWidth) * getWidth() / scopeController.getSnapshot().lastX;
                timeSlot.bounds.set(left, 0.0F, right, getHeight());
            }
        }
        Slot[] endSlots = timebaseControl.getEndSlots();
        if (endSlots != null) {
            renderState.dirty = true;
            Channel selectedRange = InputController.uiPoster.getCalibration(scopeController.host).getRange(timebaseControl.getSelectedIndex());
            int length3 = channelArr.length;
            int i2 = 0;
            InputChannel target;
            // find the channel whose id matches the selected range
            while (true) {
                ChannelId found = null;
                target = null;
                if (i2 >= length3) {
                    break;
                }
                target = channelArr[i2];
                if (target != null) {
                    Channel definition = target.ch;
                    if (definition != null) {
                        found = new ChannelId(definition.channelIndex);
                    }
                }
                boolean matches = found != null && found.value == selectedRange.channelIndex;
                if (matches) {
                    break;
                }
                i2++;
            }
            if (target != null) {
                for (int i = 0; i < endSlots.length; i++) {
                    Slot levelSlot = endSlots[i];
                    float[] levelPoint = {0.0F, levelSlot.offset, 0.0F, 1.0F};
                    float[] projected = new float[4];
                    for (int k = 0; k < 4; k++) {
                        projected[k] = 0.0F;
                    }
                    // Each level offset goes through the channel's projection matrix, and the line
                    // is drawn at the projected y from x 0 to lastX.
                    Matrix.multiplyMV(projected, 0, target.projectionMatrix, 0, levelPoint, 0);
                    float levelY = projected[1];
                    VertexBuffer segment = vertexBufferArr[levelSlot.index];
                    FloatBuffer floatBuffer = segment.buffer;
                    ((Buffer) floatBuffer).position(0);
                    floatBuffer.put(0.0F).put(levelY).put(0.0F);
                    floatBuffer.put(scopeController.getSnapshot().lastX).put(levelY).put(0.0F);
                    ((Buffer) floatBuffer).position(0);
                    segment.dirty = true;
                    segment.vertices = levelSlot.selected ? selectedColor : normalColor;
                    // A band of ±60 units is mapped from -1000..1000 onto 0..height, then flipped
                    // because pixel y grows downward. Height 2000 and levelY 0 give top 1060, so
                    // topY is 940 and bottomY 1060.
                    float top = (getHeight() - 0.0F) * (levelY + 60.0F - -1000.0F) / 2000.0F + 0.0F;
                    float bottom = (getHeight() - 0.0F) * (levelY - 60.0F - -1000.0F) / 2000.0F + 0.0F;
                    float topY = getHeight() - top;
                    float bottomY = getHeight() - bottom;
                    levelSlot.bounds.set(0.0F, topY, getWidth(), bottomY);
                }
            }
        }
    }

    /**
     * Per-frame entry point. Everything runs under inputBase.channelsLock, so the channel array
     * and its buffers stay fixed while vertices are built. Each section runs only when its
     * RenderFlags flag is set and clears the flag, so every requested part is rebuilt once.
     */
    public final void buildFrame(ScopeController scopeController, InputBase inputBase, RenderState2 renderState) {
        synchronized (inputBase.channelsLock) {
            InputChannel[] channelArr = inputBase.channels;
            SharedHelper sharedHelper = inputBase.channelsLock;
            ArrayList channelList = this.channelList;
            channelList.clear();
            int length = channelArr.length;
            InputChannel triggerChannel = null;
            // sampleCount becomes the largest count among non-math channels. Every channel, math
            // ones included, is then set to it, so all bands share one sample range.
            int sampleCount = 0;
            for (int i = 0; i < length; i++) {
                InputChannel e = channelArr[i];
                if (e != null) {
                    channelList.add(e);
                    if (e.getSampleCount() > sampleCount && !ChannelId.isMath(e.ch.channelIndex)) {
                        sampleCount = e.getSampleCount();
                    }
                    // The trigger channel is the one whose index equals getPosition(). It may
                    // stay null.
                    if (e.ch.channelIndex == scopeController.channelConfig.getPosition()) {
                        triggerChannel = e;
                    }
                }
            }
            int lastChannelIndex = CollectionsKt.getLastIndex(channelList);
            // Math channels are evaluated after each count is set, because evaluateInto receives
            // the full array and the common count.
            for (int index = 0; index <= lastChannelIndex; index++) {
                InputChannel e = (InputChannel) channelList.get(index);
                e.setSampleCount(sampleCount, sharedHelper);
                if (ChannelId.isMath(e.ch.channelIndex)) {
                    renderState.transform.evaluateInto(channelArr, e, sampleCount, sharedHelper);
                }
            }
            RenderFlags flags = RenderFlags.INSTANCE;
            if (flags.isMarkersVisible()) {
                // Trigger marker gestures are enabled only when a trigger channel exists.
                if (triggerChannel != null) {
                    buildTriggerMarker(scopeController, triggerChannel, renderState);
                    renderState.gestures.enabled = true;
                } else {
                    renderState.gestures.enabled = false;
                }
                flags.setMarkersVisible(false);
            }
            if (flags.isWaveVisible()) {
                // Labels are built in list order and zoom.traceChannels is filled in the same
                // order, so label index and trace index agree.
                int index = 0;
                for (InputChannel e : (ArrayList<InputChannel>) channelList) {
                    buildChannelLabel(scopeController, e, index, renderState);
                    renderState.zoom.traceChannels[index] = e.ch;
                    index++;
                }
                renderState.zoom.traceCount = channelList.size();
                RenderFlags.INSTANCE.setWaveVisible(false);
            }
            RenderFlags pending = RenderFlags.INSTANCE;
            if (pending.isRefreshPending()) {
                updateCursors(scopeController, renderState, channelArr);
                pending.clearPending();
            }
            // Without channels, the trace bands are emptied even if no rebuild was requested. With
            // channels, buildTrace runs only when its flag is set.
            if (!channelList.isEmpty()) {
                if (pending.isGridVisible()) {
                    buildTrace(scopeController, inputBase, triggerChannel, channelList, sampleCount, renderState, sharedHelper);
                    pending.setGridVisible(false);
                }
            } else {
                SpectrumState spectrum = renderState.touch;
                spectrum.bandStride = 0;
                spectrum.bandCount = 0;
                spectrum.firstIndex = -1;
            }
        }
    }

    /**
     * Writes a right-pointing three-vertex triangle at the height where the channel's value 0
     * projects, then sets the channel's hit rectangle around it. The channel matching the current
     * range id is scaled by 1.1 and the others by 0.9.
     */
    public final void buildChannelLabel(ScopeController scopeController, InputChannel channel, int i, RenderState2 renderState) {
        float[] origin = {0.0F, 0.0F, 0.0F, 1.0F};
        float[] fArr2 = new float[4];
        for (int i2 = 0; i2 < 4; i2++) {
            fArr2[i2] = 0.0F;
        }
        Matrix.multiplyMV(fArr2, 0, channel.projectionMatrix, 0, origin, 0);
        float f = fArr2[1];
        ChannelId currentRangeId = InputController.uiPoster.getCalibration(scopeController.host).getCurrentRangeId();
        Channel definition = channel.ch;
        // the label of the currently selected channel is drawn larger
        float scale;
        if (currentRangeId != null && currentRangeId.value == definition.channelIndex) {
            scale = 1.1F;
        } else {
            scale = 0.9F;
        }
        // At scale 0.9 the triangle is 45 units tall, 22.5 on each side of the zero line, and
        // about 7.29 units wide (45/5.5555553*0.9). Analog labels move right by a quarter width
        // per list position, while digital labels stay at x 0.
        float f2 = 50.0F * scale;
        float half = f2 / 2;
        float f3 = f + half;
        float f4 = f - half;
        float labelWidth = f2 / 5.5555553F * scale;
        float width;
        if (ChannelId.isDigital(definition.channelIndex)) {
            width = 0.0F;
        } else {
            width = i * labelWidth / 4;
        }
        float tipX = labelWidth + width;
        // Slot i's buffer is created on first use with 36 bytes in native order, room for three
        // vertices of three floats, and is reused afterwards.
        FloatBuffer floatBuffer = renderState.zoom.buffers[i];
        if (floatBuffer == null) {
            floatBuffer = ByteBuffer.allocateDirect(36).order(ByteOrder.nativeOrder()).asFloatBuffer();
            renderState.zoom.buffers[i] = floatBuffer;
        }
        if (floatBuffer != null) {
            ((Buffer) floatBuffer).position(0);
            floatBuffer.put(width).put(f3).put(0.0F);
            floatBuffer.put(tipX).put(f).put(0.0F);
            floatBuffer.put(width).put(f4).put(0.0F);
            ((Buffer) floatBuffer).position(0);
        }
        // The hit area reaches 20 units past the tip and 20 units above and below the triangle,
        // converted to pixels like the cursor bounds.
        float width2 = (tipX + 20.0F) * getWidth() / scopeController.getSnapshot().lastX;
        float top = (getHeight() - 0.0F) * (f3 + 20.0F - -1000.0F) / 2000.0F + 0.0F;
        float bottom = (getHeight() - 0.0F) * (f4 - 20.0F - -1000.0F) / 2000.0F + 0.0F;
        float topY = getHeight() - top;
        float bottomY = getHeight() - bottom;
        definition.bounds.set(0.0F, topY, width2, bottomY);
    }

    /**
     * Draws a pin-shaped marker at the right edge at the trigger level: a head rectangle, a stem
     * and a small arrow. When the trigger is enabled it also draws a horizontal line across the
     * trace. A level outside the visible range pins the marker to the top or bottom and turns it
     * gray.
     */
    public final void buildTriggerMarker(ScopeController scopeController, InputChannel channel, RenderState2 renderState) {
        FloatBuffer floatBuffer = renderState.gestures.buffer;
        ((Buffer) floatBuffer).position(0);
        float[] levelPoint = new float[4];
        levelPoint[0] = 0.0F;
        TriggerState trigger = scopeController.channelConfig;
        levelPoint[1] = trigger.getLevel();
        levelPoint[2] = 0.0F;
        levelPoint[3] = 1.0F;
        float[] fArr = new float[4];
        for (int i = 0; i < 4; i++) {
            fArr[i] = 0.0F;
        }
        // f2 is the level in screen units. The inverted matrix maps the screen limits -1000 and
        // 1000 back to values f3 and f4, the visible value range the level is compared with.
        Matrix.multiplyMV(fArr, 0, channel.projectionMatrix, 0, levelPoint, 0);
        float f2 = fArr[1];
        Matrix.invertM(renderState.mvpMatrix, 0, channel.projectionMatrix, 0);
        levelPoint[1] = -1000.0F;
        Matrix.multiplyMV(fArr, 0, renderState.mvpMatrix, 0, levelPoint, 0);
        float f3 = fArr[1];
        levelPoint[1] = 1000.0F;
        Matrix.multiplyMV(fArr, 0, renderState.mvpMatrix, 0, levelPoint, 0);
        float f4 = fArr[1];
        float two = 2;
        float offset = 50.0F / two;
        float level = trigger.getLevel();
        // 1: level above the visible range, -1: below it, 0: visible
        int direction = 1;
        if (!(level > f4)) {
            if (level < f3) {
                direction = -1;
            } else {
                direction = 0;
            }
        }
        float f;
        float f5;
        // A visible marker spans 25 units on each side of the level. An off-screen marker is
        // pinned between 945 and 995 at the top, or between -945 and -995 at the bottom.
        if (direction == 0) {
            f = f2 + offset;
            f5 = f2 - offset;
        } else if (direction > 0) {
            f = 995.0F;
            f5 = 945.0F;
        } else {
            f5 = -995.0F;
            f = -945.0F;
        }
        // markerWidth is about 6 units (100/5.5555553/3). The right edge sits a quarter of that
        // inside lastX, and the head is 100/7, about 14.3, units tall.
        float markerHeight = 50.0F * two;
        float markerWidth = markerHeight / 5.5555553F / 3;
        float width = scopeController.getSnapshot().lastX - markerWidth / 4;
        float f7 = width - markerWidth;
        float seven = 7;
        float f8 = f - markerHeight / seven;
        floatBuffer.put(f7).put(f).put(0.0F);
        floatBuffer.put(width).put(f).put(0.0F);
        floatBuffer.put(width).put(f8).put(0.0F);
        floatBuffer.put(f7).put(f).put(0.0F);
        floatBuffer.put(width).put(f8).put(0.0F);
        floatBuffer.put(f7).put(f8).put(0.0F);
        float f9 = (width + f7) / two;
        float stem = markerWidth / seven;
        float f10 = f9 - stem;
        float f11 = f9 + stem;
        // The stem is two triangles, 2*markerWidth/7 wide and centred under the head, running from
        // the head's lower edge down to f5.
        floatBuffer.put(f10).put(f8).put(0.0F);
        floatBuffer.put(f11).put(f8).put(0.0F);
        floatBuffer.put(f11).put(f5).put(0.0F);
        floatBuffer.put(f10).put(f8).put(0.0F);
        floatBuffer.put(f11).put(f5).put(0.0F);
        floatBuffer.put(f10).put(f5).put(0.0F);
        // The arrow is 4.5 units. For a visible level it points left with its tip on the level.
        // Otherwise it points up (apex at f) or down (apex at f5), and f13 moves to the arrow's
        // left end so the trigger line meets it.
        float arrowSize = 9.0F / two;
        float arrowRight = f7 - arrowSize / two;
        float f13 = arrowRight - arrowSize;
        if (direction == 0) {
            floatBuffer.put(f13).put(f2).put(0.0F);
            floatBuffer.put(arrowRight).put(f).put(0.0F);
            floatBuffer.put(arrowRight).put(f5).put(0.0F);
        } else {
            float levels3 = f13 - arrowSize;
            if (direction > 0) {
                floatBuffer.put(levels3).put(f5).put(0.0F);
                floatBuffer.put(f13).put(f).put(0.0F);
                floatBuffer.put(arrowRight).put(f5).put(0.0F);
            } else if (direction < 0) {
                floatBuffer.put(levels3).put(f).put(0.0F);
                floatBuffer.put(f13).put(f5).put(0.0F);
                floatBuffer.put(arrowRight).put(f).put(0.0F);
            }
            f13 = levels3;
        }
        RenderSpec renderSpec = renderState.gestures;
        // The head, stem and arrow take six, six and three vertices. The optional line adds six
        // more, so the buffer needs room for 21 vertices, or 63 floats.
        renderSpec.vertexCount = 15;
        // The enabled line is 6.25 units thick and runs from x 0 to the arrow at the projected
        // level. From here f7, f, f5 and arrowRight describe that line, so the hit rectangle below
        // follows the line instead of the marker.
        if (trigger.enabled) {
            f7 = 0;
            float lineHalf = offset / 8;
            f = f2 + lineHalf;
            f5 = f2 - lineHalf;
            floatBuffer.put(f7).put(f).put(0.0F);
            floatBuffer.put(f13).put(f5).put(0.0F);
            floatBuffer.put(f7).put(f5).put(0.0F);
            floatBuffer.put(f7).put(f).put(0.0F);
            floatBuffer.put(f13).put(f).put(0.0F);
            floatBuffer.put(f13).put(f5).put(0.0F);
            renderSpec.vertexCount += 6;
            arrowRight = f13;
        }
        ((Buffer) floatBuffer).position(0);
        float[] color;
        if (direction == 0) {
            color = channel.ch.color;
        } else {
            color = Channel.COLOR_GRAY;
        }
        renderSpec.color = color;
        // The hit rectangle extends 45 units left and right and 250 units above and below,
        // converted to pixels like the other bounds.
        float margin = 45;
        float left = (f7 - margin) * getWidth() / scopeController.getSnapshot().lastX;
        float right = (arrowRight + margin) * getWidth() / scopeController.getSnapshot().lastX;
        float top = (getHeight() - 0.0F) * (f + 250.0F - -1000.0F) / 2000.0F + 0.0F;
        float bottom = (getHeight() - 0.0F) * (f5 - 250.0F - -1000.0F) / 2000.0F + 0.0F;
        float topY = getHeight() - top;
        float bottomY = getHeight() - bottom;
        trigger.bounds.set(left, topY, right, bottomY);
    }
}
