/*
 * Builds line-list vertex data for plot grids on the CPU, uploads it to one OpenGL ES vertex
 * buffer object and draws it as GL_LINES. One of uploadGrid, uploadBounds or uploadLattice must
 * run on the GL thread first; each fills bufferIds and vertexCount, which drawGrid then reads.
 * deleteBuffers releases the buffer and nulls bufferIds, so later drawGrid calls draw nothing.
 * drawSegment does not use the stored buffer and instead draws a two-vertex line straight from a
 * VertexBuffer in client memory. Every vertex is three floats with z fixed at 0, so the stride is
 * 12 bytes, and every branch of each switch on kind runs the same steps.
 */
package app.render;

import android.opengl.GLES20;

import app.channel.AcquisitionFlags;
import app.channel.RenderFlags;
import app.device.SharedHelper;
import app.listeners.WaveStyle;
import app.spectrum.SpectrumSettings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class GridMesh {
    /**
     * Only selects a switch branch in the draw and delete methods; since the branches match, any
     * value, including ones other than 0 and 1, behaves the same.
     */
    public final int kind;
    /**
     * Holds one buffer name after an upload and null before any upload or after deleteBuffers;
     * volatile so another thread sees the null or the new array, and each method copies it to a
     * local before use.
     */
    public volatile int[] bufferIds;
    /**
     * Number of vertices, not floats, in the last uploaded data: the float count divided by 3,
     * e.g. 588 / 3 = 196 after uploadGrid.
     */
    public int vertexCount;

    /**
     * Deletes the single buffer named in bufferIds[0] and clears the field, so calling it twice or
     * before any upload does nothing. It must run on the thread that owns the GL context.
     */
    public final void deleteBuffers() {
        switch (kind) {
            case 0: {
                // Reads the volatile field once so the null check and the delete use the same
                // array.
                int[] ids = bufferIds;
                if (ids != null) {
                    GLES20.glDeleteBuffers(1, ids, 0);
                    SharedHelper.checkGlError("glDeleteBuffers");
                    // Clearing the field is what makes drawGrid skip drawing after deletion.
                    bufferIds = null;
                    break;
                }
                break;
            }
            case 1: {
                int[] ids = bufferIds;
                if (ids != null) {
                    GLES20.glDeleteBuffers(1, ids, 0);
                    SharedHelper.checkGlError("glDeleteBuffers");
                    bufferIds = null;
                    break;
                }
                break;
            }
            default: {
                int[] ids = bufferIds;
                if (ids != null) {
                    GLES20.glDeleteBuffers(1, ids, 0);
                    SharedHelper.checkGlError("glDeleteBuffers");
                    bufferIds = null;
                    break;
                }
                break;
            }
        }
    }

    /**
     * kind is fixed for the object's lifetime; no GL work happens until an upload method runs.
     */
    public GridMesh(int kind) {
        this.kind = kind;
    }

    /**
     * Only forwards to deleteBuffers, whatever kind is.
     */
    public final void dispose() {
        switch (kind) {
            case 0: {
                deleteBuffers();
                break;
            }
            case 1: {
                deleteBuffers();
                break;
            }
            default: {
                deleteBuffers();
                break;
            }
        }
    }

    /**
     * Draws the stored grid with the colour and width from waveStyle. The caller must have the
     * shader program in use and the position attribute array enabled, since this method does
     * neither.
     */
    public final void drawGrid(int aPositionH,
                               int uColorHandle,
                               int uMVPTransformHandle,
                               float[] mvpMatrix,
                               WaveStyle waveStyle) {
        switch (kind) {
            case 0: {
                // The matrix uniform is set even when no buffer exists, in which case nothing is
                // drawn.
                GLES20.glUniformMatrix4fv(uMVPTransformHandle, 1, false, mvpMatrix, 0);
                int[] ids = bufferIds;
                if (ids != null) {
                        /* Set up the vertex buffers for drawing the grid */
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
                    SharedHelper.checkGlError("glBindBuffer - init");
                    // Offset 0 is read from the bound buffer object, not client memory: three
                    // floats per vertex with a 12-byte stride.
                    GLES20.glVertexAttribPointer(aPositionH, 3, GLES20.GL_FLOAT, false, 12, 0);
                    SharedHelper.checkGlError("glVertexAttribPointer");
                    GLES20.glUniform4fv(uColorHandle, 1, waveStyle.gridColor, 0);
                    SharedHelper.checkGlError("glUniform4fv");
                    GLES20.glLineWidth(waveStyle.gridLineWidth);
                    SharedHelper.checkGlError("glLineWidth");
                    // Every two consecutive vertices form one line, so 196 vertices give 98 lines.
                    GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
                    SharedHelper.checkGlError("glDrawArrays - drawGrid");
                    // Restores the zero binding, under which a glVertexAttribPointer call that
                    // passes a Buffer, as drawSegment does, reads client memory instead of an
                    // offset into this buffer.
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                    return;
                }
                return;
            }
            case 1: {
                GLES20.glUniformMatrix4fv(uMVPTransformHandle, 1, false, mvpMatrix, 0);
                int[] ids = bufferIds;
                if (ids != null) {
                        /* Set up the vertex buffers for drawing the grid */
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
                    SharedHelper.checkGlError("glBindBuffer - init");
                    GLES20.glVertexAttribPointer(aPositionH, 3, GLES20.GL_FLOAT, false, 12, 0);
                    SharedHelper.checkGlError("glVertexAttribPointer");
                    GLES20.glUniform4fv(uColorHandle, 1, waveStyle.gridColor, 0);
                    SharedHelper.checkGlError("glUniform4fv");
                    GLES20.glLineWidth(waveStyle.gridLineWidth);
                    SharedHelper.checkGlError("glLineWidth");
                    GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
                    SharedHelper.checkGlError("glDrawArrays - drawGrid");
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                    return;
                }
                return;
            }
            default: {
                GLES20.glUniformMatrix4fv(uMVPTransformHandle, 1, false, mvpMatrix, 0);
                int[] ids = bufferIds;
                if (ids != null) {
                        /* Set up the vertex buffers for drawing the grid */
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
                    SharedHelper.checkGlError("glBindBuffer - init");
                    GLES20.glVertexAttribPointer(aPositionH, 3, GLES20.GL_FLOAT, false, 12, 0);
                    SharedHelper.checkGlError("glVertexAttribPointer");
                    GLES20.glUniform4fv(uColorHandle, 1, waveStyle.gridColor, 0);
                    SharedHelper.checkGlError("glUniform4fv");
                    GLES20.glLineWidth(waveStyle.gridLineWidth);
                    SharedHelper.checkGlError("glLineWidth");
                    GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
                    SharedHelper.checkGlError("glDrawArrays - drawGrid");
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Draws one line from the first two vertices of vertexBuffer.buffer with worldSpec as the
     * matrix; the stored buffer object and vertexCount are not touched. GL_ARRAY_BUFFER must be
     * unbound for the client pointer to be read as memory.
     */
    public final void drawSegment(int aPositionRHHandle,
                                  int uColor,
                                  int uMVPTransformHandle,
                                  float[] worldSpec,
                                  WaveStyle waveStyle,
                                  VertexBuffer vertexBuffer) {
        // The line width comes from waveStyle.traceLineWidth, not gridLineWidth, and the colour
        // comes from vertexBuffer.vertices.
        float strokeWidth = waveStyle.traceLineWidth;
        switch (kind) {
            case 0: {
                    /* Setup the mvp transform */
                GLES20.glUniformMatrix4fv(uMVPTransformHandle, 1, false, worldSpec, 0);

                    /* Setup line color and thickness. */
                GLES20.glVertexAttribPointer(aPositionRHHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer.buffer);
                SharedHelper.checkGlError("glVertexAttribPointer");
                // Count 1 reads the first four floats of vertexBuffer.vertices as one vec4.
                GLES20.glUniform4fv(uColor, 1, vertexBuffer.vertices, 0);
                SharedHelper.checkGlError("glUniform4fv");
                GLES20.glLineWidth(strokeWidth);
                SharedHelper.checkGlError("glLineWidth");

                    /* Draw */
                GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
                SharedHelper.checkGlError("glDrawArrays");
                return;
            }
            default: {
                    /* Setup the mvp transform */
                GLES20.glUniformMatrix4fv(uMVPTransformHandle, 1, false, worldSpec, 0);

                    /* Setup line color and thickness. */
                GLES20.glVertexAttribPointer(aPositionRHHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer.buffer);
                SharedHelper.checkGlError("glVertexAttribPointer");
                GLES20.glUniform4fv(uColor, 1, vertexBuffer.vertices, 0);
                SharedHelper.checkGlError("glUniform4fv");
                GLES20.glLineWidth(strokeWidth);
                SharedHelper.checkGlError("glLineWidth");

                    /* Draw */
                GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
                SharedHelper.checkGlError("glDrawArrays");
                return;
            }
        }
    }

    public final void uploadGrid() {
        final float gridRange = 1000;
        final int gridCount = 8;
        final int subGridCount = 40;
        final float segSize = 25.0f;
        final float[] buffer = new float[3 * 2 * 2 * (gridCount + 1) + 3 * 2 * 2 * subGridCount];
        int pos = 0;

        for (int i = 0; i < gridCount + 1; i++) {
            // i = 3 gives -1000 + 3 * 2 * 1000 / 8 = -250; i runs to 8, so both edges at ±1000 are
            // included.
            float val = -gridRange + i * 2 * gridRange / gridCount;
            buffer[pos++] = val;
            buffer[pos++] = -gridRange;
            buffer[pos++] = 0.0f;

            buffer[pos++] = val;
            buffer[pos++] = gridRange;
            buffer[pos++] = 0.0f;

            // With gridCount 8 this is i = 4, the line at 0.
            if (i == gridCount / 2) {
                for (int j = 0; j < subGridCount; j++) {
                    // Tick rows step by 2000 / 40 = 50 from -1000 to 950; j never reaches 40, so
                    // no tick sits at +1000. Each tick spans val ± 25.
                    float val1 = -gridRange + j * 2 * gridRange / subGridCount;
                    buffer[pos++] = val - segSize;
                    buffer[pos++] = val1;
                    buffer[pos++] = 0.0f;

                    buffer[pos++] = val + segSize;
                    buffer[pos++] = val1;
                    buffer[pos++] = 0.0f;
                }

            }
        }

        // Same pattern with x and y swapped, giving horizontal lines and ticks across the
        // horizontal centre line.
        for (int i = 0; i < gridCount + 1; i++) {
            float val = -gridRange + i * 2 * gridRange / gridCount;
            buffer[pos++] = -gridRange;
            buffer[pos++] = val;
            buffer[pos++] = 0.0f;

            buffer[pos++] = gridRange;
            buffer[pos++] = val;
            buffer[pos++] = 0.0f;

            if (i == gridCount / 2) {
                for (int j = 0; j < subGridCount; j++) {
                    float val1 = -gridRange + j * 2 * gridRange / subGridCount;
                    buffer[pos++] = val1;
                    buffer[pos++] = val - segSize;
                    buffer[pos++] = 0.0f;

                    buffer[pos++] = val1;
                    buffer[pos++] = val + segSize;
                    buffer[pos++] = 0.0f;
                }
            }

        }

        // GL reads native memory, so the buffer is direct and in native byte order.
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(buffer.length * 4);
        bbVertices.order(ByteOrder.nativeOrder());

        final FloatBuffer array = bbVertices.asFloatBuffer();

        // put advances the position to the end, so the next line rewinds to 0 for glBufferData to
        // read from the first float.
        array.put(buffer);
        ((Buffer) array).position(0);

        // limit equals the capacity, buffer.length, since put does not change it.
        vertexCount = array.limit() / 3;

        bufferIds = new int[1];

        GLES20.glGenBuffers(1, bufferIds, 0);
        SharedHelper.checkGlError("glGenBuffers");

        int[] ids = bufferIds;

        if (ids != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
            SharedHelper.checkGlError("glBindBuffer - init - " + ids[0]);
        }

        // Size is capacity * 4 bytes, 588 * 4 = 2352 for this grid; GL_STATIC_DRAW marks data
        // written once and drawn many times.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, array.capacity() * 4, array, GLES20.GL_STATIC_DRAW);

        SharedHelper.checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        AcquisitionFlags.INSTANCE.setStreamEnabled(false);
    }

    /**
     * Builds a grid in the units of settings: 11 vertical lines evenly spaced from rangeMin to
     * rangeMax and 9 horizontal lines from level - fullScale up to level. Example: range 0..100,
     * level 0, full scale 80 gives vertical lines every 10 and horizontal lines every 10 from -80
     * to 0.
     */
    public final void uploadBounds(SpectrumSettings settings) {
        float rangeMin = settings.getRangeMin();
        float rangeMax = settings.getRangeMax();
        // levelMax is the top of the grid and fullScale its height, so levelWidth equals
        // getFullScale().
        float levelMax = settings.getLevel();
        float levelMin = levelMax - settings.getFullScale();
        float levelWidth = levelMax - levelMin;
        int marginX = 5;

        float xWidth = rangeMax - rangeMin;
        int xCount = 10;
        int xSubCount = xCount * 5;

        int yCount = 8;
        int ySubCount = yCount * 5;

        // 120 floats for the 20 full lines; the x-direction ticks take 300 and the y-direction
        // ticks 240, so 660 floats and 220 vertices in all.
        int normalSize = 3 * (xCount + 1 + yCount + 1) * 2;
        int xSubSize = 3 * xSubCount * 2;
        int ySubSize = 3 * ySubCount * 2;

        float[] buffer = new float[normalSize + xSubSize + ySubSize];

        int pos = 0;
        for (int i = 0; i < xCount + 1; i++) {
            float x = rangeMin + i * xWidth / xCount;
            buffer[pos++] = x;
            buffer[pos++] = levelMin;
            buffer[pos++] = 0.0f;

            buffer[pos++] = x;
            buffer[pos++] = levelMax;
            buffer[pos++] = 0.0f;

            // Tick marks along the centre vertical line
            if (i == marginX) {
                // Forty ticks, each 2 * xWidth / 100 wide; in the example they span x 49..51 at y
                // -80, -78, up to -2, never at levelMax.
                for (int j = 0; j < ySubCount; j++) {
                    float y = levelMin + levelWidth * j / ySubCount;
                    buffer[pos++] = x - xWidth / 100;
                    buffer[pos++] = y;
                    buffer[pos++] = 0.0f;

                    buffer[pos++] = x + xWidth / 100;
                    buffer[pos++] = y;
                    buffer[pos++] = 0.0f;
                }
            }
        }

        for (int i = 0; i < yCount + 1; i++) {
            float y = levelMin + i * levelWidth / yCount;
            buffer[pos++] = rangeMin;
            buffer[pos++] = y;
            buffer[pos++] = 0.0f;

            buffer[pos++] = rangeMax;
            buffer[pos++] = y;
            buffer[pos++] = 0.0f;

            // Tick marks along the centre horizontal line
            if (i == yCount / 2) {
                // Fifty ticks of half-height levelWidth / 80, which is 1 in the example, at x 0,
                // 2, up to 98.
                for (int j = 0; j < xSubCount; j++) {
                    float x = rangeMin + j * xWidth / xSubCount;
                    buffer[pos++] = x;
                    buffer[pos++] = y - levelWidth / 80;
                    buffer[pos++] = 0.0f;

                    buffer[pos++] = x;
                    buffer[pos++] = y + levelWidth / 80;
                    buffer[pos++] = 0.0f;
                }

            }
        }

        ByteBuffer bbVertices = ByteBuffer.allocateDirect(buffer.length * 4);
        bbVertices.order(ByteOrder.nativeOrder());

        final FloatBuffer array = bbVertices.asFloatBuffer();

        array.put(buffer);
        ((Buffer) array).position(0);

        vertexCount = array.limit() / 3;

        bufferIds = new int[1];

        GLES20.glGenBuffers(1, bufferIds, 0);
        SharedHelper.checkGlError("glGenBuffers");

        int[] ids = bufferIds;

        if (ids != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
            SharedHelper.checkGlError("glBindBuffer - init - " + ids[0]);
        }

        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, array.capacity() * 4, array, GLES20.GL_STATIC_DRAW);

        SharedHelper.checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        SharedHelper.instanceSeven.setFeatureP(false);
    }

    /**
     * gridCount is waveStyle.verticalDivisions. x runs from 0 to waveStyle.lastX, and y runs from
     * -1000 to 1000. A division count of 0 makes y 0 / 0, which is NaN.
     */
    public final void uploadLattice(boolean isGridVertical, WaveStyle waveStyle) {
        float gridRange = 1000;
        int gridCount = waveStyle.verticalDivisions;
        int subGridCount = gridCount * 5;
        // The horizontal tick half-height is 2000 / (8 * 10) = 25 with 8 divisions.
        float subRange = 2 * gridRange / (gridCount * 10);
        int marginX = 5;

        int xCount = 10;
        int xSubCount = xCount * 5;

        int yCount = gridCount;

        int xMax = waveStyle.lastX;
        int xMin = 0;
        int xWidth = xMax - xMin;
        // Integer division: lastX 1000 gives a tick half-width of 10, and any lastX below 100
        // gives 0, so the ticks on the vertical centre line shrink to points.
        int xSubRange = xWidth / 100;

        // The vertical variant draws a doubled centre line and no tick marks
        int ySubTicks = isGridVertical ? 0 : subGridCount;
        int xSubTicks = isGridVertical ? 0 : xSubCount;

        // The vertical variant adds one line for the doubled centre. With 8 divisions it holds 6 *
        // 21 = 126 floats; otherwise it holds 6 * 20 + 300 + 240 = 660.
        int normalSize = 3 * 2 * (xCount + 1 + yCount + 1 + (isGridVertical ? 1 : 0));
        int xSubSize = 3 * 2 * xSubTicks;
        int ySubSize = 3 * 2 * ySubTicks;
        float[] buffer = new float[normalSize + xSubSize + ySubSize];

        int pos = 0;

        for (int i = 0; i < xCount + 1; i++) {
            // xWidth * i is an int product before the float division; with lastX 1000 the lines
            // fall at 0, 100, up to 1000.
            float x = xMin + xWidth * i / (float) xCount;
            buffer[pos++] = x;
            buffer[pos++] = -gridRange;
            buffer[pos++] = 0.0f;

            buffer[pos++] = x;
            buffer[pos++] = gridRange;
            buffer[pos++] = 0.0f;

            if (i == marginX) {
                if (isGridVertical) {
                    // The second line sits one x unit right of the centre line, at 501 when lastX
                    // is 1000.
                    float w = 1;
                    buffer[pos++] = x + w;
                    buffer[pos++] = -gridRange;
                    buffer[pos++] = 0.0f;

                    buffer[pos++] = x + w;
                    buffer[pos++] = gridRange;
                    buffer[pos++] = 0.0f;
                }
                for (int j = 0; j < ySubTicks; j++) {
                    // Ticks step by 2000 / ySubTicks; with 8 divisions that is 50, from -1000 to
                    // 950.
                    float y = -gridRange + gridRange * 2 * j / ySubTicks;
                    buffer[pos++] = x - xSubRange;
                    buffer[pos++] = y;
                    buffer[pos++] = 0.0f;

                    buffer[pos++] = x + xSubRange;
                    buffer[pos++] = y;
                    buffer[pos++] = 0.0f;
                }
            }
        }

        for (int i = 0; i < yCount + 1; i++) {
            // gridRange * 2 * i is a float, so 8 divisions place lines every 250 from -1000 to
            // 1000.
            float y = -gridRange + gridRange * 2 * i / yCount;
            buffer[pos++] = xMin;
            buffer[pos++] = y;
            buffer[pos++] = 0.0f;

            buffer[pos++] = xMax;
            buffer[pos++] = y;
            buffer[pos++] = 0.0f;

            // With an odd count such as 5 this is i = 2, the line at -200, not a centre line.
            if (i == yCount / 2) {

                for (int j = 0; j < xSubTicks; j++) {
                    // With lastX 1000 the 50 ticks fall at x 0, 20, up to 980.
                    float x = (float) (xWidth * j) / xSubTicks + xMin;

                    buffer[pos++] = x;
                    buffer[pos++] = y - subRange;
                    buffer[pos++] = 0.0f;

                    buffer[pos++] = x;
                    buffer[pos++] = y + subRange;
                    buffer[pos++] = 0.0f;
                }
            }
        }

        ByteBuffer bbVertices = ByteBuffer.allocateDirect(buffer.length * 4);
        bbVertices.order(ByteOrder.nativeOrder());

        final FloatBuffer array = bbVertices.asFloatBuffer();

        array.put(buffer);
        ((Buffer) array).position(0);

        vertexCount = array.limit() / 3;

        bufferIds = new int[1];


        GLES20.glGenBuffers(1, bufferIds, 0);
        SharedHelper.checkGlError("glGenBuffers");

        int[] ids = bufferIds;

        if (ids != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
            SharedHelper.checkGlError("glBindBuffer - init - " + ids[0]);
        }

        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, array.capacity() * 4, array, GLES20.GL_STATIC_DRAW);

        SharedHelper.checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        RenderFlags.INSTANCE.setCursorVisible(false);
    }
}
