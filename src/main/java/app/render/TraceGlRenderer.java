/*
 * Draws the scope's traces over a grid with OpenGL ES 2.0, one frame per onDrawFrame call. Each
 * frame lazily creates the GridMesh from the scope's SpectrumSettings. On the first frame, or
 * while a SharedHelper feature flag is set, it rebuilds geometry: traceRenderer fills frameResult,
 * and each channel's vertices are copied into a direct buffer and wrapped in a TraceBuffer slot.
 * Drawing then sets the view and orthographic projection uniforms and draws the grid, each active
 * trace and any dirty segment buffers. Mesh creation and the projection accessors run under the
 * instance lock.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.channel.InputController;
import app.device.InputBase;
import app.device.SharedHelper;
import app.device.InputChannel;
import app.listeners.WaveStyle;
import app.scope.ScopeController;
import app.sheet.EventDispatcher;
import app.spectrum.SpectrumSettings;
import app.util.Check;

public final class TraceGlRenderer extends AbstractGlRenderer {
    /**
     * One static scratch matrix used as the model matrix for every trace, reset to identity before
     * each use.
     */
    public static final float[] identityMatrix;
    public GridMesh fftDrawer;
    /**
     * How many leading activeTraces entries the last geometry pass filled; the draw loop reads
     * only those.
     */
    public int traceCount;
    /**
     * These arrays are indexed by channel position, so frameResult.pointCount must stay within 14.
     */
    public final TraceBuffer[] activeTraces;
    public final EventDispatcher listener;

    static {
        identityMatrix = new float[16];
    }

    public final TraceBuffer[] traceSlots;
    public final XyDrawer traceRenderer;
    /**
     * Each starts as a zero-capacity direct buffer and is replaced by a larger one when a
     * channel's vertex array outgrows it.
     */
    public final FloatBuffer[] vertexBuffers;
    public RenderState frameResult;

    public TraceGlRenderer() {
        this.traceRenderer = new XyDrawer();
        this.frameResult = new RenderState();
        this.activeTraces = new TraceBuffer[14];
        this.traceSlots = new TraceBuffer[14];
        this.vertexBuffers = new FloatBuffer[14];
        for (int i = 0; i < 14; ++i) {
            this.activeTraces[i] = null;
            this.traceSlots[i] = new TraceBuffer(0);
            final FloatBuffer buffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder()).asFloatBuffer();
            Check.checkNotNullExpressionValue(buffer, "allocateDirect(0).order(\u2026eOrder()).asFloatBuffer()");
            this.vertexBuffers[i] = buffer;
        }
        // Registered with scope.renderer in onScopeAttached and removed in onScopeDetached.
        this.listener = new EventDispatcher(7, this);
        Matrix.setIdentityM(TraceGlRenderer.identityMatrix, 0);
    }

    @Override
    public final VertexRange getSurfaceState() {
        return this.traceRenderer;
    }

    /**
     * Disposing the mesh and clearing initialized makes the next frame create a new GridMesh and
     * rebuild all geometry.
     */
    @Override
    public final void releaseDrawer() {
        final GridMesh fftDrawer = this.fftDrawer;
        if (fftDrawer != null) {
            fftDrawer.dispose();
            this.fftDrawer = null;
            this.initialized = false;
        }
    }

    /**
     * Starts from an empty RenderState and clears the scope through setScope(null).
     */
    @Override
    public final void resetFrame() {
        this.frameResult = new RenderState();
        this.setScope(null);
    }

    /**
     * Computes the projection at once from the scope's current settings.
     */
    @Override
    public final void onScopeAttached(final ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        final EventDispatcher listener = this.listener;
        final SpectrumSettings renderer = scoppy.renderer;
        renderer.addListener(listener);
        this.updateProjection(renderer);
    }

    @Override
    public final void onScopeDetached(final ScopeController scope) {
        if (scope != null) {
            final SpectrumSettings renderer = scope.renderer;
            if (renderer != null) {
                renderer.removeListener(this.listener);
                return;
            }
        }
    }

    public final synchronized float[] getProjectionMatrix() {
        return this.projectionMatrix;
    }

    /**
     * Builds an orthographic projection with x running from rangeMin to rangeMax and y from level
     * minus fullScale up to level. Either range that collapses to a point is widened by 1, since
     * Matrix.orthoM rejects equal bounds. Example: level 0 and fullScale 0 give y from 0 to 0,
     * which becomes 0..1.
     */
    public final synchronized float[] updateProjection(final SpectrumSettings spectrumSettings) {
        final float rangeMin = spectrumSettings.getRangeMin();
        float rangeMax;
        if (rangeMin == (rangeMax = spectrumSettings.getRangeMax())) {
            rangeMax = rangeMin + 1.0f;
        }
        final float n = spectrumSettings.getLevel() - spectrumSettings.getFullScale();
        float n2;
        if (n == (n2 = spectrumSettings.getLevel())) {
            n2 = n + 1.0f;
        }
        Matrix.orthoM(this.projectionMatrix, 0, rangeMin, rangeMax, n, n2, -1.0f, 1.0f);
        return this.projectionMatrix;
    }

    /**
     * Returns without clearing the screen when there is no scope, when no mesh can be made, or
     * when there is no program.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        final ScopeController scope = this.getScope();
        if (scope == null) {
            return;
        }
        final InputBase activeMode = InputController.uiPoster.getCalibration(scope.host).getActiveMode();
        GridMesh fftDrawer;
        // The mesh is made under the lock from the scope read there, and gets its bounds from that
        // scope's SpectrumSettings.
        synchronized (this) {
            fftDrawer = this.fftDrawer;
            if (fftDrawer == null) {
                final ScopeController current = this.getScope();
                if (current != null) {
                    final GridMesh created = this.fftDrawer = new GridMesh(0);
                    final SpectrumSettings fft = current.renderer;
                    Check.checkNotNullParameter(fft, "fft");
                    created.uploadBounds(fft);
                }
                fftDrawer = this.fftDrawer;
            }
        }
        if (fftDrawer == null) {
            return;
        }
        final Integer program = this.getProgram();
        if (program != null) {
            final int programId = program;
            final WaveStyle screenParams = scope.getSnapshot();
            // Geometry is rebuilt on the first frame after creation or releaseDrawer, and on later
            // frames only while a feature flag is set; otherwise the previous activeTraces are
            // redrawn unchanged.
            if (SharedHelper.instanceSeven.isAnyFeatureEnabled() || !this.initialized) {
                if (!this.initialized) {
                    SharedHelper.instanceSeven.setFeatureO(true);
                    SharedHelper.instanceSeven.setFeatureP(true);
                    SharedHelper.instanceSeven.setFeatureQ(true);
                    this.initialized = true;
                }
                final RenderState frameResult = this.frameResult;
                this.traceRenderer.updateGeometry(scope, activeMode, frameResult);
                // traceCount restarts at 0, so slots left over from a frame with more channels are
                // not drawn again.
                this.traceCount = 0;
                final int pointCount = frameResult.pointCount;
                for (int i = 0; i < pointCount; i++) {
                    final InputChannel points = frameResult.channelPoints[i];
                    // Every channel position below pointCount must hold an InputChannel, or the
                    // frame aborts with IllegalStateException.
                    if (points == null) {
                        throw new IllegalStateException();
                    }
                    final float[][] waveBuffers = frameResult.waveBuffers;
                    float[] vertices = waveBuffers[i];
                    // A missing vertex array is replaced by an empty one and stored back into
                    // frameResult.
                    if (vertices == null || vertices.length < 0) {
                        vertices = new float[0];
                        waveBuffers[i] = vertices;
                    }
                    final float[] color = points.ch.color;
                    FloatBuffer buffer = this.vertexBuffers[i];
                    // Buffers only grow, at 4 bytes per float. Example: 300 floats need 1200
                    // bytes.
                    if (buffer.capacity() < vertices.length) {
                        buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        Check.checkNotNullExpressionValue(buffer, "allocateDirect(vertexArr\u2026eOrder()).asFloatBuffer()");
                        this.vertexBuffers[i] = buffer;
                    }
                    // Vertices are 3 floats each, so drawStart vertices are drawStart * 3 floats
                    // read from lastIndex; when drawStart is not above drawIndex, nothing is
                    // copied. Example: drawStart 100 copies 300 floats. Resetting the position to
                    // 0 lets GL read from the start.
                    final int drawStart = frameResult.drawStart;
                    ((Buffer) (drawStart > frameResult.drawIndex
                            ? buffer.put(vertices, frameResult.lastIndex, drawStart * 3)
                            : buffer.put(vertices, 0, 0))).position(0);
                    final TraceBuffer slot = this.traceSlots[i];
                    final int count = frameResult.drawStart;
                    final float[] modelMatrix = TraceGlRenderer.identityMatrix;
                    // The zero translation and unit scale leave the matrix at identity.
                    Matrix.setIdentityM(modelMatrix, 0);
                    Matrix.translateM(modelMatrix, 0, 0.0f, 0.0f, 0.0f);
                    Matrix.scaleM(modelMatrix, 0, 1.0f, 1.0f, 1.0f);
                    slot.setData(buffer, count, color, modelMatrix);
                    this.activeTraces[this.traceCount++] = slot;
                }
                // With feature P set, the grid mesh drops its buffers and re-uploads its bounds
                // from the current settings.
                if (SharedHelper.instanceSeven.isFeatureP()) {
                    final SpectrumSettings fft = scope.renderer;
                    Check.checkNotNullParameter(fft, "fft");
                    fftDrawer.deleteBuffers();
                    fftDrawer.uploadBounds(fft);
                }
                // The renderer's traceBuffer receives the frame result after every rebuild.
                scope.renderer.traceBuffer.update(frameResult);
            }
            final float[] projectionMatrix = this.getProjectionMatrix();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            final TraceBuffer[] activeTraces = this.activeTraces;
            final int traceCount = this.traceCount;
            final float[] viewMatrix = this.viewMatrix;
            final float[] gridModelMatrix = this.gridModelMatrix;
            final RenderState result = this.frameResult;
            Check.checkNotNullParameter(activeTraces, "arrTraceParams");
            Check.checkNotNullParameter(viewMatrix, "viewMatrix");
            Check.checkNotNullParameter(gridModelMatrix, "gridModelMatrix");
            Check.checkNotNullParameter(projectionMatrix, "projectionMatrix");
            Check.checkNotNullParameter(screenParams, "screenParams");
            Check.checkNotNullParameter(result, "result");
            // Attribute and uniform locations are looked up by shader name each frame, each
            // followed by a GL error check.
            final int positionHandle = GLES20.glGetAttribLocation(programId, "vPosition");
            SharedHelper.checkGlError("glGetAttribLocation - vPosition");
            final int modelHandle = GLES20.glGetUniformLocation(programId, "mM");
            SharedHelper.checkGlError("glGetUniformLocation - mM");
            final int viewHandle = GLES20.glGetUniformLocation(programId, "mV");
            SharedHelper.checkGlError("glGetUniformLocation - mV");
            final int projectionHandle = GLES20.glGetUniformLocation(programId, "mP");
            SharedHelper.checkGlError("glGetUniformLocation - mP");
            final int colorHandle = GLES20.glGetUniformLocation(programId, "vColor");
            SharedHelper.checkGlError("glGetUniformLocation - vColor");
            GLES20.glEnableVertexAttribArray(positionHandle);
            SharedHelper.checkGlError("glEnableVertexAttribArray");
            // View and projection are set once for the grid and all traces; each of those draws
            // gets its own model matrix.
            GLES20.glUniformMatrix4fv(viewHandle, 1, false, viewMatrix, 0);
            GLES20.glUniformMatrix4fv(projectionHandle, 1, false, projectionMatrix, 0);
            // The grid is drawn first, so traces appear on top of it.
            fftDrawer.drawGrid(positionHandle, colorHandle, modelHandle, gridModelMatrix, screenParams);
            for (int i = 0; i < traceCount; i++) {
                final TraceBuffer trace = activeTraces[i];
                if (trace != null) {
                    GLES20.glUniformMatrix4fv(modelHandle, 1, false, trace.getModelMatrix(), 0);
                    // Three floats per vertex; 5126 is GL_FLOAT and the stride of 12 bytes is 3 *
                    // 4.
                    GLES20.glVertexAttribPointer(positionHandle, 3, 5126, false, 12, trace.getVertices());
                    SharedHelper.checkGlError("glVertexAttribPointer");
                    GLES20.glUniform4fv(colorHandle, 1, trace.getColours(), 0);
                    SharedHelper.checkGlError("glUniform4fv");
                    GLES20.glLineWidth(screenParams.traceLineWidth);
                    SharedHelper.checkGlError("glLineWidth");
                    // mode 3 is drawn as GL_TRIANGLES, everything else as GL_LINE_STRIP
                    int drawMode = 3;
                    if (result.drawIndex == 3) {
                        drawMode = 4;
                    }
                    // Primitive 3 is GL_LINE_STRIP and 4 is GL_TRIANGLES; drawMode is 4 only when
                    // drawIndex is 3.
                    GLES20.glDrawArrays(drawMode, 0, trace.getCount());
                    SharedHelper.checkGlError("glDrawArrays");
                }
            }
            // When hasTraces is set, each of the four segment buffers is drawn only if its dirty
            // flag is set.
            if (result.hasTraces) {
                for (int i = 0; i < 4; i++) {
                    final VertexBuffer segment = result.buffers[i];
                    if (segment.dirty) {
                        fftDrawer.drawSegment(positionHandle, colorHandle, modelHandle, gridModelMatrix, screenParams, segment);
                    }
                }
            }
            GLES20.glDisableVertexAttribArray(positionHandle);
            SharedHelper.checkGlError("glDisableVertexAttribArray");
        }
    }
}
