/*
 * Base GLSurfaceView renderer that builds one shader program for flat-coloured geometry, holds
 * view, grid-model and projection matrices, and tracks the scope it draws for. setScope swaps the
 * scope under the object's lock and calls onScopeAttached or onScopeDetached. getScope and
 * getProgram read under the same lock, so the GL thread and other threads see one value. On the GL
 * thread, onSurfaceCreated releases the subclass drawer, raises the render flags, links the
 * program and fixes the view matrix. onSurfaceChanged resets the viewport and writes the new size
 * into the subclass's VertexRange.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import app.channel.AcquisitionFlags;
import app.channel.RenderFlags;
import app.device.SharedHelper;
import app.scope.ScopeController;
import app.util.Logger;
import app.util.Check;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractGlRenderer implements GLSurfaceView.Renderer {

    /**
     * Written only through the synchronized setScope; read it through getScope from other threads.
     */
    public ScopeController scope;
    /**
     * Cleared by the subclass when its drawer is released; the subclass sets it after its first
     * full frame build.
     */
    public boolean initialized;
    /**
     * Stays null until onSurfaceCreated links and installs a program, so a null here means drawing
     * must be skipped.
     */
    public Integer program;
    public final float[] viewMatrix = new float[16];
    public final float[] gridModelMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];

    public final synchronized Integer getProgram() {
        return this.program;
    }

    public final synchronized ScopeController getScope() {
        return this.scope;
    }

    /**
     * Hook run under the renderer lock whenever a non-null scope is set; the base version only
     * rejects null.
     */
    public void onScopeAttached(ScopeController scoppy) {
        Check.checkParameter(scoppy, "scoppy");
    }

    /**
     * Hook run under the renderer lock when the scope is cleared, given the scope that was
     * replaced, which may itself be null.
     */
    public void onScopeDetached(ScopeController scope) {
    }

    /**
     * The old scope is kept before it is overwritten so that onScopeDetached can be told which one
     * went away.
     */
    public final synchronized void setScope(ScopeController scope) {
        ScopeController previous = this.scope;
        this.scope = scope;
        if (scope != null) {
            onScopeAttached(scope);
        } else {
            onScopeDetached(previous);
        }
    }


    /**
     * Raises the same flags as onSurfaceCreated, then stores the width as the range's offset and
     * the height as its length.
     */
    @Override
    public final void onSurfaceChanged(GL10 unused, int width, int height) {
        Check.checkParameter(unused, "unused");
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.INSTANCE.setWaveVisible(true);
        RenderFlags.INSTANCE.setMarkersVisible(true);
        GLES20.glViewport(0, 0, width, height);
        VertexRange surfaceState = getSurfaceState();
        // The width write is locked on the range object itself; the height goes through setLength.
        synchronized (surfaceState) {
            surfaceState.offset = width;
        }
        getSurfaceState().setLength(height);
    }


    @Override
    public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Check.checkParameter(unused, "unused");
        Check.checkParameter(config, "config");
        // Drops any drawer built on the previous surface before the new program is made, so
        // obtainDrawer builds a fresh one later.
        releaseDrawer();
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.INSTANCE.setWaveVisible(true);
        RenderFlags.INSTANCE.setMarkersVisible(true);
        // Vertex shader: each position is transformed by model, then view, then projection (mP *
        // mV * mM * vPosition).
        Integer vShader = SharedHelper.compileShader("attribute vec4 vPosition;uniform mat4 mM;uniform mat4 mV;uniform mat4 mP;void main() {  gl_Position = mP * mV * mM * vPosition;}", 35633);
        boolean linked = false;
        if (vShader != null) {
            // Fragment shader fills every fragment with the single uniform colour vColor.
            Integer fShader = SharedHelper.compileShader("precision mediump float;uniform vec4 vColor;void main() {  gl_FragColor = vColor;}", 35632);
            if (fShader != null) {
                int programId = GLES20.glCreateProgram();
                GLES20.glAttachShader(programId, vShader);
                // Each step runs only while checkGlError returns false; any earlier failure leaves
                // linked false and falls through to the log-and-return below.
                if (!SharedHelper.checkGlError("glAttachShader - v")) {
                    GLES20.glAttachShader(programId, fShader);
                    if (!SharedHelper.checkGlError("glAttachShader - f")) {
                        GLES20.glLinkProgram(programId);
                        if (!SharedHelper.checkGlError("glLinkProgram")) {
                            int[] link = new int[1];
                            // The queried status lands in link[0]; a zero result logs the info
                            // log, deletes the program and throws, unlike the other failures,
                            // which only log.
                            GLES20.glGetProgramiv(programId, 35714, link, 0);
                            if (link[0] == 0) {
                                Logger.log("a", "glGetProgramInfoLog=" + GLES20.glGetProgramInfoLog(programId));
                                GLES20.glDeleteProgram(programId);
                                throw new IllegalStateException("Link program failed");
                            }
                            GLES20.glUseProgram(programId);
                            if (!SharedHelper.checkGlError("glUseProgram")) {
                                // Only a program that linked and was made current is published.
                                this.program = programId;
                                linked = true;
                            }
                        }

                    }
                }
            }
        }

        // On failure program stays null, so TraceRenderer.onDrawFrame skips drawing.
        if (!linked) {
            Logger.log("a", "initProgram() failed");
            return;
        }

        // Blending and the opaque black clear colour are set once per created surface.
        GLES20.glBlendFunc(770, 771);
        GLES20.glEnable(3042);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Matrix.setIdentityM(this.gridModelMatrix, 0);
        // Eye at z = -1 looking toward z = -5 with +y up.
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, -5.0f, 0.0f, 1.0f, 0.0f);
    }

    public abstract VertexRange getSurfaceState();

    public abstract void releaseDrawer();

    public abstract void resetFrame();
}
