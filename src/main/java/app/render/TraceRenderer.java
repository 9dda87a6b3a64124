/*
 * Draws the scope screen each frame: grid, an optional gesture overlay, ground indicators, one
 * line strip per visible trace, then any dirty measurement segments. onDrawFrame returns early
 * without a scope, drawer or program. On pending flag updates or the first frame, FrameBuilder
 * fills frameResult; the band loop then copies each visible band into a per-slot direct
 * FloatBuffer, updates channel statistics, toggles the mode's connected state and rebuilds the
 * ground indicators. Drawing reuses these arrays every frame, so between rebuilds it repeats the
 * last built scene.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.channel.Channel;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.device.InputChannel;
import app.device.InputBase;
import app.device.SharedHelper;
import app.session.EventQueue;
import app.listeners.WaveStyle;
import app.gl.RenderSpec;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.util.Check;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import javax.microedition.khronos.opengles.GL10;

public final class TraceRenderer extends AbstractGlRenderer {

   /**
    * Shared with other code that reads the latest frame; reassigned in the initializer and in
    * resetFrame so that it tracks frameResult.
    */
   public static RenderState2 lastFrame = new RenderState2();

   /**
    * Also serves as the VertexRange that onSurfaceChanged writes the surface size into.
    */
   public final FrameBuilder frameBuilder = new FrameBuilder();
   public RenderState2 frameResult = new RenderState2();

   /**
    * Created lazily by obtainDrawer once a scope exists, and disposed by releaseDrawer when a new
    * surface is created.
    */
   public GridMesh drawer;
   /**
    * Compacted list of traces to draw: only the first activeCount entries count, and later entries
    * may still hold buffers from earlier frames.
    */
   public final TraceBuffer[] activeTraces;
   public int activeCount;
   /**
    * Rebuilt from frame.zoom on each frame rebuild; holds entries of groundParams.
    */
   public final ArrayList groundIndicators;
   /**
    * Reusable TraceBuffers, one per band slot, so a frame rebuild creates no new trace objects.
    */
   public final TraceBuffer[] traceParams;
   public final LineBuffer[] groundParams;
   /**
    * One direct native-order buffer per slot, starting empty and grown only when a band needs more
    * floats.
    */
   public final FloatBuffer[] vertexBuffers;

   {
        // Every per-slot array holds 14 entries, so the band loop in onDrawFrame relies on
        // bandStride being at most 14.
        TraceBuffer[] active = new TraceBuffer[14];
        for (int i = 0; i < 14; i++) {
            active[i] = null;
        }
        this.activeTraces = active;
        this.groundIndicators = new ArrayList();
        TraceBuffer[] params = new TraceBuffer[14];
        for (int i = 0; i < 14; i++) {
            params[i] = new TraceBuffer(2);
        }
        this.traceParams = params;
        LineBuffer[] lines = new LineBuffer[14];
        for (int i = 0; i < 14; i++) {
            lines[i] = new LineBuffer();
        }
        this.groundParams = lines;
        FloatBuffer[] buffers = new FloatBuffer[14];
        for (int i = 0; i < 14; i++) {
            buffers[i] = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder()).asFloatBuffer();
            Check.checkExpressionValue(buffers[i], "allocateDirect(0).order(\u2026eOrder()).asFloatBuffer()");
        }
        this.vertexBuffers = buffers;
        lastFrame = this.frameResult;
        // Orthographic projection: x from 0 to 468, y from -1000 to 1000, z from -1 to 1.
        Matrix.orthoM(this.projectionMatrix, 0, 0.0f, 468.0f, -1000.0f, 1000.0f, -1.0f, 1.0f);
    }

   @Override
   public final VertexRange getSurfaceState() {
      // The frame builder doubles as the record of the surface size.
      return frameBuilder;
   }

   @Override
   public final void releaseDrawer() {
      GridMesh drawer = this.drawer;
      // Only a live drawer is disposed; clearing initialized makes the next frame run a full
      // rebuild.
      if (drawer != null) {
         drawer.dispose();
         this.drawer = null;
         this.initialized = false;
      }
   }

   @Override
   public final void resetFrame() {
      // A fresh state drops everything built for the previous scope.
      frameResult = new RenderState2();
      // MeasurementDialog reads lastFrame, so it must follow the new frame.
      lastFrame = frameResult;
      // Clearing the scope makes onDrawFrame return early until a new scope is set.
      setScope(null);
   }

   /**
    * Returns the existing drawer, or, with a scope attached, creates one and uploads its lattice
    * from the device's secondary flag and the screen snapshot; with no scope it returns null.
    * Locking keeps the scope from changing mid-call.
    */
   public final synchronized GridMesh obtainDrawer() {
      GridMesh drawer = this.drawer;
      if (drawer != null) {
         return drawer;
      }
      ScopeController scope = getScope();
      if (scope != null) {
          GridMesh created = new GridMesh(2);
          this.drawer = created;
          boolean running = scope.device.isSecondary();
          WaveStyle params = scope.getSnapshot();
          Check.checkParameter(params, "screenParams");
          created.uploadLattice(running, params);
      }
      return this.drawer;
   }

   @Override
   public final void onDrawFrame(GL10 unused) {
      boolean updated;
      ScopeController scope = getScope();
      if (scope == null) {
         return;
      }
      ScopeBase scopeBase = scope.host;
      InputBase activeMode = InputController.uiPoster.getCalibration(scopeBase).getActiveMode();
      float[] projection;
      // Only the array reference is read under the lock; the array itself is shared with the
      // renderer.
      synchronized (this) {
         projection = this.projectionMatrix;
      }
      GridMesh drawer = obtainDrawer();
      if (drawer != null) {
         Integer program = getProgram();
         if (program != null) {
            int programId = program.intValue();
            WaveStyle scopeSnapshot = scope.getSnapshot();
            // The rebuild runs only when flags report pending updates or on the first frame after
            // initialisation; otherwise the last built arrays are drawn again.
            if (RenderFlags.INSTANCE.hasPendingUpdates() || !this.initialized) {
               if (!this.initialized) {

                  // On the first frame all flags are forced on so that the builder produces every
                  // layer.
                  RenderFlags.gridVisible = true;
                  RenderFlags.markersVisible = true;
                  RenderFlags.waveVisible = true;
                  RenderFlags.refreshPending = true;

                  this.initialized = true;
               }
               RenderState2 frame = this.frameResult;
               // Fills frame in place, including the touch, zoom, gestures and segments parts read
               // below.
               this.frameBuilder.buildFrame(scope, activeMode, frame);
               SpectrumState point = frame.touch;
               int bandstride = point.bandStride;
               // updated starts true only when there are no bands; any band whose vertices are
               // copied also sets it true.
               if (bandstride <= 0) {
                  updated = true;
               } else {
                  updated = false;
               }
               // The active list is rebuilt from zero on each rebuild.
               this.activeCount = 0;
               for (int i = 0; i < bandstride; i++) {
                  InputChannel traceInfo = point.traces[i];
                  // Every slot below bandStride must hold a channel; a missing one aborts the
                  // frame with an exception.
                  if (traceInfo == null) {
                     throw new IllegalStateException();
                  }
                  Channel traceViewModel = traceInfo.ch;
                  if (traceViewModel.isVisible()) {
                     float[] segment = point.ensureBand(i, 0);
                     float[] color = traceViewModel.color;
                     FloatBuffer fb = this.vertexBuffers[i];
                     // Grows to exactly segment.length floats at 4 bytes each; e.g. a 3000-float
                     // band needs 12000 bytes. Buffers never shrink.
                     if (fb.capacity() < segment.length) {
                        FloatBuffer buffer = ByteBuffer.allocateDirect(segment.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        Check.checkExpressionValue(buffer, "allocateDirect(vertexArr\u2026eOrder()).asFloatBuffer()");
                        this.vertexBuffers[i] = buffer;
                        fb = buffer;
                     }
                     // Copies bandCount vertices of 3 floats from firstIndex only when bandCount
                     // exceeds sampleCount; otherwise nothing is copied. The position is reset to
                     // 0 so GL reads from the start.
                     if (point.bandCount > point.sampleCount) {
                        ((Buffer) fb.put(segment, point.firstIndex, point.bandCount * 3)).position(0);
                        updated = true;
                     } else {
                        ((Buffer) fb.put(segment, 0, 0)).position(0);
                     }
                     TraceBuffer buffer2 = this.traceParams[i];
                     // Binds the buffer, vertex count, channel colour and the channel's view
                     // matrix as the slot's model data.
                     buffer2.setData(fb, point.bandCount, color, traceInfo.viewMatrix);
                     this.activeTraces[this.activeCount++] = buffer2;
                  }
                  // The statistics run for every band, visible or not.
                  int holdCount = point.holdCounts[i];
                  long interval = 0;
                  if (holdCount > 1) {
                     int peakSpan = point.peakIndex[i] - point.peakTimes[i];
                     long pointSpan = scope.getSnapshot().pointSpan;
                     int mode = TimeUtils.DEFAULT_MODE;
                     // Computed in long. Example: pointSpan 1000, peakSpan 6 and holdCount 4
                     // give 6000/3 = 2000. The interval stays 0 when holdCount is 1 or less, which
                     // also keeps the divisor non-zero.
                     interval = pointSpan * peakSpan / (holdCount - 1);
                  } else {
                     int mode = TimeUtils.DEFAULT_MODE;
                  }
                  int sampleTotal = point.totalAccum[i];
                  // Percentage of above counts in the total: e.g. aboveAccum 30 of totalAccum 120
                  // gives 25.0; it is -1 with no hold or no total.
                  float sampleScore = holdCount > 1 && sampleTotal > 0 ? (((float) point.aboveAccum[i]) * 100.0f) / sampleTotal : -1.0f;

                  traceInfo.updateParams(point.minValues[i], point.maxValues[i], interval, sampleScore);
               }
               boolean connected = activeMode.connected;
               EventQueue dispatcher = activeMode.dispatcher;
               // A connected mode is switched off and posted once anything was copied or there
               // were no bands; a disconnected one is switched on and posted when nothing was
               // copied and its first present channel holds more than 1000 samples.
               if (connected) {
                  if (updated) {
                     activeMode.connected = false;
                     dispatcher.post(activeMode);
                  }
               } else if (!updated) {
                  // only the first present trace decides
                  InputChannel[] traces = activeMode.channels;
                  int length = traces.length;
                  int pointCount = 0;
                  int i = 0;
                  while (i < length) {
                     InputChannel trace = traces[i];
                     if (trace != null) {
                        pointCount = trace.getSampleCount();
                        break;
                     }
                     i++;
                  }
                  if (pointCount > 1000) {
                     activeMode.connected = true;
                     dispatcher.post(activeMode);
                  }
               }

               // A zoom slot is skipped when it has no buffer or no channel colour; each kept
               // indicator draws 3 vertices.
               this.groundIndicators.clear();
               int gi = 0;
               int count = frame.zoom.traceCount;
               while (gi < count) {
                   FloatBuffer vb = frame.zoom.buffers[gi];
                   Channel base = frame.zoom.traceChannels[gi];
                   float[] color2 = base != null ? base.color : null;
                   if (vb != null && color2 != null) {
                       LineBuffer navigationParam = this.groundParams[gi];
                       navigationParam.getClass();
                       navigationParam.buffer = vb;
                       navigationParam.handle = 3;
                       navigationParam.values = color2;
                       this.groundIndicators.add(navigationParam);
                   }
                   gi++;
               }


               // With the cursor flag set, the grid lattice is deleted and uploaded again from the
               // current snapshot.
               if (RenderFlags.INSTANCE.isCursorVisible()) {
                  boolean rolling = scope.device.isSecondary();
                  Check.checkParameter(scopeSnapshot, "screenParams");
                  drawer.deleteBuffers();
                  drawer.uploadLattice(rolling, scopeSnapshot);

               }
            }
            // Everything below runs on every frame, rebuilt or not.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            boolean rolling2 = scope.device.isSecondary();
            TraceBuffer[] traces = this.activeTraces;
            int traceCount = this.activeCount;
            float[] view = this.viewMatrix;
            float[] gridModel = this.gridModelMatrix;
            RenderState2 frame2 = this.frameResult;
            ArrayList indicators = this.groundIndicators;
            Check.checkParameter(traces, "arrTraceParams");
            Check.checkParameter(view, "viewMatrix");
            Check.checkParameter(gridModel, "gridModelMatrix");
            Check.checkParameter(projection, "projectionMatrix");
            Check.checkParameter(scopeSnapshot, "screenParams");
            Check.checkParameter(frame2, "framePointResult");
            Check.checkParameter(indicators, "arrGroundIndicatorParams");
            // Locations are looked up each frame by the names used in the shader sources set up in
            // onSurfaceCreated.
            int attrib = GLES20.glGetAttribLocation(programId, "vPosition");
            SharedHelper.checkGlError("glGetAttribLocation - vPosition");
            int lookUp = GLES20.glGetUniformLocation(programId, "mM");
            SharedHelper.checkGlError("glGetUniformLocation - mM");
            int uniformLocation = GLES20.glGetUniformLocation(programId, "mV");
            SharedHelper.checkGlError("glGetUniformLocation - mV");
            int uniformLocation2 = GLES20.glGetUniformLocation(programId, "mP");
            SharedHelper.checkGlError("glGetUniformLocation - mP");
            int uniformLocation3 = GLES20.glGetUniformLocation(programId, "vColor");
            SharedHelper.checkGlError("glGetUniformLocation - vColor");
            GLES20.glEnableVertexAttribArray(attrib);
            SharedHelper.checkGlError("glEnableVertexAttribArray");
            // View and projection are set once per frame; each draw below sets only its own model
            // matrix, colour and vertices.
            GLES20.glUniformMatrix4fv(uniformLocation, 1, false, view, 0);
            GLES20.glUniformMatrix4fv(uniformLocation2, 1, false, projection, 0);
            drawer.drawGrid(attrib, uniformLocation3, lookUp, gridModel, scopeSnapshot);
            RenderSpec sentiment = frame2.gestures;
            // The gesture overlay uses the grid model matrix and draws vertexCount vertices of 3
            // floats with a 12-byte stride.
            if (sentiment.enabled) {
               GLES20.glUniformMatrix4fv(lookUp, 1, false, gridModel, 0);
               int vertexCount = sentiment.vertexCount;
               GLES20.glVertexAttribPointer(attrib, 3, 5126, false, 12, sentiment.buffer);
               SharedHelper.checkGlError("glVertexAttribPointer");
               GLES20.glUniform4fv(uniformLocation3, 1, sentiment.color, 0);
               SharedHelper.checkGlError("glUniform4fv");
               GLES20.glDrawArrays(4, 0, vertexCount);
               SharedHelper.checkGlError("glDrawArrays");
            }
            // Ground indicators are hidden in logic-analyser mode.
            if (!rolling2) {
               // getLastIndex is -1 for an empty list, so nothing is drawn then; otherwise the
               // loop draws index 0 through lastIndex.
               int lastIndex = CollectionsKt.getLastIndex(indicators);
               if (lastIndex >= 0) {
                  int index = 0;
                  while (true) {
                     LineBuffer lineBuffer = (LineBuffer) indicators.get(index);
                     GLES20.glUniformMatrix4fv(lookUp, 1, false, gridModel, 0);
                     GLES20.glVertexAttribPointer(attrib, 3, 5126, false, 12, lineBuffer.buffer);
                     SharedHelper.checkGlError("glVertexAttribPointer");
                     GLES20.glUniform4fv(uniformLocation3, 1, lineBuffer.values, 0);
                     SharedHelper.checkGlError("glUniform4fv");
                     GLES20.glDrawArrays(4, 0, lineBuffer.handle);
                     SharedHelper.checkGlError("glDrawArrays");
                     if (index == lastIndex) {
                        break;
                     }
                     index++;
                  }
               }
            }
            for (int i = 0; i < traceCount; i++) {
               TraceBuffer traceBuffer = traces[i];
               if (traceBuffer != null) {
                  GLES20.glUniformMatrix4fv(lookUp, 1, false, traceBuffer.getModelMatrix(), 0);
                  GLES20.glVertexAttribPointer(attrib, 3, 5126, false, 12, traceBuffer.getVertices());
                  SharedHelper.checkGlError("glVertexAttribPointer");
                  GLES20.glUniform4fv(uniformLocation3, 1, traceBuffer.getColours(), 0);
                  SharedHelper.checkGlError("glUniform4fv");
                  // The line width comes from the screen snapshot for each trace.
                  GLES20.glLineWidth(scopeSnapshot.traceLineWidth);
                  SharedHelper.checkGlError("glLineWidth");
                  // In logic-analyser mode the first tenth of the trace is skipped: 500 vertices start at
                  // 50 and 450 are drawn. Mode 3 is GL_LINE_STRIP.
                  int first = (!rolling2 ? 0 : traceBuffer.getCount() / 10) + 0;
                  GLES20.glDrawArrays(3, first, traceBuffer.getCount() - first);
                  SharedHelper.checkGlError("glDrawArrays");
               }
            }
            // Up to four measurement segments are drawn when the frame is dirty, each only if its
            // own dirty flag is set.
            if (frame2.dirty) {
               for (int i = 0; i < 4; i++) {
                  VertexBuffer segment2 = frame2.segments[i];
                  if (segment2.dirty) {
                     drawer.drawSegment(attrib, uniformLocation3, lookUp, gridModel, scopeSnapshot, segment2);
                  }
               }
            }
            // Pairs with the enable above, once all layers are drawn.
            GLES20.glDisableVertexAttribArray(attrib);
            SharedHelper.checkGlError("glDisableVertexAttribArray");
         }
      }
   }
}
