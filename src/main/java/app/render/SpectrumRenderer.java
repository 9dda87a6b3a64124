/*
 * Draws one trace over a grid with OpenGL ES 2.0. A frame rebuilds the vertex data only while an
 * acquisition flag is set or initialized is false. During a rebuild, XyDrawer fills resultHolder,
 * the vertices are copied into a direct native-order float buffer that grows on demand, and the X
 * and Y channels give a translate-then-scale model matrix, which is stored with the vertices in
 * traceParams. Every frame then clears the screen, uploads the view and projection matrices, draws
 * the grid through the lazily created GridMesh and draws the trace on top. releaseDrawer disposes
 * the mesh and clears initialized, so the next frame rebuilds.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.channel.AcquisitionFlags;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.util.Check;
import app.device.InputChannel;
import app.device.InputBase;
import app.device.SharedHelper;
import app.listeners.WaveStyle;
import app.scope.ScopeBase;
import app.scope.ScopeController;

/**
 * Renderer that draws the vertex data built by {@link XyDrawer} over the grid.
 */
public final class SpectrumRenderer extends AbstractGlRenderer {
	public FloatBuffer vertexBuffer;
	public GridMesh shaderProgram;

	/**
	 * Static, so every instance shares it. Each constructor resets it to identity, and a rebuild
	 * overwrites it only when both an X and a Y trace exist.
	 */
	public static final float[] modelMatrix = new float[16];
	public XyFrame resultHolder;
	public final TraceBuffer traceParams;
	public final XyDrawer vertexBuilder;

	public static final SharedHelper glHelper = new SharedHelper();
	public final float[] lineColour;

	/**
	 * These static options are read and passed to prepareChannels only during a rebuild, so a
	 * change takes effect at the next rebuild.
	 */
	public static boolean drawEnabled = true;
	public static int scaleMode = 0;
	public static int sampleStep = 1;

	@Override
	public void resetFrame() {
		// The old result holder is replaced so its vertex data is not reused, and then the scope
		// is cleared through setScope(null).
		resultHolder = new XyFrame();
		setScope(null);
	}

	@Override
	public void onScopeDetached(ScopeController scoppy) {
	}

	/**
	 * Creates the grid mesh lazily under the instance lock. While no scope is attached and no mesh
	 * exists it returns null, so callers must check for null.
	 */
	public synchronized GridMesh getOrCreateProgram() {
		GridMesh prg = shaderProgram;
		if (prg != null) {
			return prg;
		}
		ScopeController scoppy = getScope();
		if (scoppy == null) {
			return shaderProgram;
		}
		shaderProgram = new GridMesh(1);
		GridMesh prg1 = shaderProgram;
		Check.notNullParam(scoppy.getSnapshot(), "screenParams");
		prg1.uploadGrid();
		return shaderProgram;
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		ScopeController scoppy = getScope();
		if (scoppy == null) {
			return;
		}
		ScopeBase host = scoppy.host;
		// The active input mode comes from the calibration of the scope's host and is passed on to
		// prepareChannels.
		InputBase input = InputController.uiPoster.getCalibration(host).getActiveMode();
		float[] screenParams;
		synchronized (this) {
			screenParams = projectionMatrix;
		}
		float[] paramsSnap = screenParams;
		GridMesh prg = getOrCreateProgram();
		if (prg == null) {
			return;
		}
		Integer programId = getProgram();
		if (programId == null) {
			return;
		}
		int progId = programId.intValue();
		WaveStyle screenParams1 = scoppy.getSnapshot();
		AcquisitionFlags flags = AcquisitionFlags.INSTANCE;
		if (flags.isAnyEnabled() || !initialized) {
			// Rebuild the vertex data and the trace's model matrix.
			initialized = true;
			XyDrawer builder = vertexBuilder;
			XyFrame buffers = resultHolder;
			boolean enabled = drawEnabled;
			int mode = scaleMode;
			int step = sampleStep;
			builder.getClass();
			XyDrawer.prepareChannels(scoppy, input, this, enabled, mode, step, buffers);
			BatchData traces = buffers.f;
			float[] baseBuf = traces.vertices;
			if (baseBuf == null || baseBuf.length < 0) {
			baseBuf = new float[0];
			traces.vertices = baseBuf;
			}
			float[] data = baseBuf;
			float[] col = lineColour;
			FloatBuffer fb = vertexBuffer;
			// The buffer grows only when the vertex array holds more floats than its capacity, and
			// it never shrinks; for example, 900 floats arriving for a 600-float buffer allocate
			// 3600 bytes, at 4 bytes per float.
			boolean capReached = fb.capacity() < data.length;
			if (capReached) {
				ByteOrder order = ByteOrder.nativeOrder();
				ByteBuffer bytes = ByteBuffer.allocateDirect(data.length * 4).order(order);
				FloatBuffer newFb = bytes.asFloatBuffer();
				Check.notNullValue(newFb, "allocateDirect(vertexArr…eOrder()).asFloatBuffer()");
				vertexBuffer = newFb;
			}
			BatchData traces2 = buffers.f;
			int baseOffset = traces2.startIndex;
			int numPoints = traces2.vertexCount;
			fb = vertexBuffer;
			// The copy takes vertexCount*3 floats starting at startIndex, three coordinates per
			// vertex; for example, 200 vertices from startIndex 0 copy floats 0 to 599.
			boolean haveData = numPoints > traces2.stride;
			int count;
			int offsetPos;
			// At or below stride nothing is copied, but vertexCount is still passed to
			// setData below.
			if (haveData) {
				count = numPoints * 3;
				fb.put(data, baseOffset, count);
			} else {
				count = 0;
				offsetPos = 0;
				fb.put(data, offsetPos, count);
			}
			fb = vertexBuffer;
			((Buffer) fb).position(0);
			TraceBuffer traces3 = traceParams;
			FloatBuffer vertices = vertexBuffer;
			BatchData buffer = buffers.f;
			count = buffer.vertexCount;
			InputChannel ch2 = buffer.xTrace;
			InputChannel ch3 = buffer.yTrace;
			float[] inMatrix = modelMatrix;
			// The product is T*S, so a vertex (x, y) lands at (x*scaleOf(X)+translateOf(X),
			// y*scaleOf(Y)+translateOf(Y)); when either trace is missing, the previous matrix is
			// kept.
			if (ch2 != null && ch3 != null) {
				Matrix.setIdentityM(inMatrix, 0);
				Matrix.translateM(inMatrix, 0, translateOf(ch2), translateOf(ch3), 0.0f);
				Matrix.scaleM(inMatrix, 0, scaleOf(ch2), scaleOf(ch3), 1.0f);
			}
			traces3.setData(vertices, count, col, inMatrix);
			// While streaming, the grid's buffers are deleted and uploaded again after each
			// rebuild.
			if (flags.isStreamEnabled()) {
				Check.notNullParam(screenParams1, "screenParams");
				prg.deleteBuffers();
				prg.uploadGrid();
			}
		}
		// 16384 is GL_COLOR_BUFFER_BIT, so only colour is cleared.
		int mask = 16384;
		GLES20.glClear(mask);
		TraceBuffer traces4 = traceParams;
		float[] ladderColours = viewMatrix;
		float[] tempMatrix = gridModelMatrix;
		XyFrame snapshot = resultHolder;
		Check.notNullParam(traces4, "traceParams");
		Check.notNullParam(ladderColours, "viewMatrix");
		Check.notNullParam(tempMatrix, "gridModelMatrix");
		Check.notNullParam(paramsSnap, "projectionMatrix");
		Check.notNullParam(screenParams1, "screenParams");
		Check.notNullParam(snapshot, "result");
		// The locations are looked up on every frame, and each GL call below is followed by
		// checkGlError with a label naming that call.
		int attrPos = GLES20.glGetAttribLocation(progId, "vPosition");
		SharedHelper.checkGlError("glGetAttribLocation - vPosition");
		int uniformM = GLES20.glGetUniformLocation(progId, "mM");
		SharedHelper.checkGlError("glGetUniformLocation - mM");
		int uniformV = GLES20.glGetUniformLocation(progId, "mV");
		SharedHelper.checkGlError("glGetUniformLocation - mV");
		int uniformP = GLES20.glGetUniformLocation(progId, "mP");
		SharedHelper.checkGlError("glGetUniformLocation - mP");
		int uniformColor = GLES20.glGetUniformLocation(progId, "vColor");
		SharedHelper.checkGlError("glGetUniformLocation - vColor");
		GLES20.glEnableVertexAttribArray(attrPos);
		SharedHelper.checkGlError("glEnableVertexAttribArray");
		GLES20.glUniformMatrix4fv(uniformV, 1, false, ladderColours, 0);
		GLES20.glUniformMatrix4fv(uniformP, 1, false, paramsSnap, 0);
		// The grid is drawn first with its own model matrix, and the mM upload on the next line
		// then replaces it for the trace, which lands on top.
		prg.drawGrid(attrPos, uniformColor, uniformM, tempMatrix, screenParams1);
		GLES20.glUniformMatrix4fv(uniformM, 1, false, traces4.getModelMatrix(), 0);
		// Each vertex has three floats of type 5126 (GL_FLOAT), with a stride of 12 bytes.
		GLES20.glVertexAttribPointer(attrPos, 3, 5126, false, 12, traces4.getVertices());
		SharedHelper.checkGlError("glVertexAttribPointer");
		GLES20.glUniform4fv(uniformColor, 1, traces4.getColours(), 0);
		SharedHelper.checkGlError("glUniform4fv");
		GLES20.glLineWidth(screenParams1.traceLineWidth);
		SharedHelper.checkGlError("glLineWidth");
		// GL_TRIANGLES (4) when stride is at least 3, otherwise GL_LINE_STRIP (3).
		int topology = snapshot.f.stride >= 3 ? 4 : 3;
		// The count is the vertexCount stored at the last rebuild, even when that rebuild copied
		// no floats.
		GLES20.glDrawArrays(topology, 0, traces4.getCount());
		SharedHelper.checkGlError("glDrawArrays");
		GLES20.glDisableVertexAttribArray(attrPos);
		SharedHelper.checkGlError("glDisableVertexAttribArray");
	}

	@Override
	public void releaseDrawer() {
		// initialized is cleared only when a mesh existed, so a second release changes nothing.
		GridMesh prg = shaderProgram;
		if (prg != null) {
			prg.dispose();
			shaderProgram = null;
			initialized = false;
		}
	}

	/**
	 * The divisor is the channel's scaled value times 8. A math channel returns 2000/unitsPerDiv,
	 * so a scaled value of 0.5 gives 4 units and a scale of 500. Any other channel returns
	 * range/unitsPerDiv times 2000/resolution: a range of 10, a scaled value of 1 (8 units) and a
	 * resolution of 4096 give 1.25*0.48828, which is about 0.610.
	 */
	public static final float scaleOf(InputChannel cfg) {
		InputBase input = cfg.input;
		Channel channel = cfg.ch;
		int samples = 8;
		float scaledValue = channel.getScaledValue();
		float unitsPerDiv = scaledValue * samples;
		int chIndex = channel.channelIndex;
		boolean isMath = ChannelId.isMath(chIndex);
		if (isMath) {
			return 2000.0f / unitsPerDiv;
		}
		float range = cfg.getMax() - cfg.getMin();
		short bits = input.getResolution();
		synchronized (input) {}
		int levels = bits + 0;
		float displayHeight = 2000.0f / levels;
		return (range / unitsPerDiv) * displayHeight;
	}

	/**
	 * Maps the zero level of a trace into shader coordinates.
	 */
	public static final float translateOf(InputChannel cfg) {
		// A math channel returns only offset*2.5. Any other channel finds the sample index of 0 V,
		// resolution*(0-min)/(max-min), truncates it and clamps it to 0..resolution, then scales
		// it into screen units. For example, min -5, max 5, resolution 4096 and a scaled value of
		// 1 give sample 2048, atZero 4096000 and atZero/fullScale 1000; then 10*1000/8 gives 1250,
		// so screenZero is -1250 before the offset term is added.
		Channel channel = cfg.ch;
		InputBase input = cfg.input;
		int chIndex = channel.channelIndex;
		boolean isMath = ChannelId.isMath(chIndex);
		if (isMath) {
			return channel.getOffset() * 2.5f;
		}
		float curMin = cfg.getMin();
		float curMax = cfg.getMax();
		float zeroVolts = 0.0f;
		float zeroIndex = 0.0f;
		synchronized (input) {}
		int bits = input.getResolution();
		float fullScale = bits - zeroIndex;
		int sample = (int) (fullScale * (zeroVolts - curMin) / (curMax - curMin) + zeroIndex);
		int maxPos = input.getResolution();
		int displaySample = Math.min(sample, maxPos);
		input.lockState();
		float atZero = Math.max(displaySample, 0) * 2000.0f;
		bits = input.getResolution();
		input.lockState();
		fullScale = bits - zeroIndex;
		float screenZero = zeroIndex - (cfg.getMax() - cfg.getMin()) * (atZero / fullScale) / (channel.getScaledValue() * 8);
		return screenZero + channel.getOffset() * 2.5f;
	}

	/**
	 * The vertex buffer starts as a zero-capacity direct buffer, so the first rebuild with any
	 * vertices allocates a new one. The line colour is opaque white, and the projection is
	 * orthographic over -1000 to 1000 in x and y, the same 2000-unit span used by scaleOf and
	 * translateOf.
	 */
	public SpectrumRenderer() {
		super();
		XyFrame holder = new XyFrame();
		this.resultHolder = holder;
		this.traceParams = new TraceBuffer(1);
		XyDrawer drawer = new XyDrawer();
		this.vertexBuilder = drawer;
		float[] colour = new float[4];
		colour[0] = 1.0f;
		colour[1] = 1.0f;
		colour[2] = 1.0f;
		colour[3] = 1.0f;
		this.lineColour = colour;

		ByteBuffer buffer = ByteBuffer.allocateDirect(0);
		ByteOrder nativeOrder = ByteOrder.nativeOrder();
		FloatBuffer floats = buffer.order(nativeOrder).asFloatBuffer();
		Check.notNullValue(floats, "allocateDirect(0).order(…eOrder()).asFloatBuffer()");
		this.vertexBuffer = floats;

		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.orthoM(projectionMatrix, 0, -1000.0f, 1000.0f, -1000.0f, 1000.0f, -1.0f, 1.0f);
	}

	@Override
	public VertexRange getSurfaceState() {
		return vertexBuilder;
	}

	/**
	 * Attaching only checks that the scope is not null.
	 */
	@Override
	public void onScopeAttached(ScopeController scoppy) {
		Check.notNullParam(scoppy, "scoppy");
	}
}
