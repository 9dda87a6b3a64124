/*
 * Holds what SpectrumRenderer needs to draw one trace: a vertex FloatBuffer, a vertex count, an
 * RGBA colour and a 4x4 model matrix. setData replaces all four after null checks, and the getters
 * return exactly what was stored. The mode is fixed at construction and selects a switch branch in
 * every method, and every mode takes identical steps. Until setData first runs, the buffer and
 * both arrays are empty and vertexCount is -1.
 */
package app.render;

import java.nio.FloatBuffer;

import app.util.Check;

public final class TraceBuffer {
	public final int mode;
	public FloatBuffer vertexBuffer;
	public int vertexCount;
	public float[] colour;
	public float[] modelMatrix;

	public final float[] getColours() {
		switch (mode) {
			case 0:
				return this.colour;
			case 1:
				return this.colour;
			default:
				return this.colour;
		}
	}

	public final float[] getModelMatrix() {
		switch (this.mode) {
			case 0:
				return this.modelMatrix;
			case 1:
				return this.modelMatrix;
			default:
				return this.modelMatrix;
		}
	}

	public final FloatBuffer getVertices() {
		switch (this.mode) {
			case 0:
				return this.vertexBuffer;
			case 1:
				return this.vertexBuffer;
			default:
				return this.vertexBuffer;
		}
	}

	public final int getCount() {
		switch (this.mode) {
			case 0:
				return this.vertexCount;
			case 1:
				return this.vertexCount;
			default:
				return this.vertexCount;
		}
	}

	/**
	 * The buffer and arrays are stored by reference, not copied, so the getters see later changes
	 * by the caller, such as SpectrumRenderer rewriting its shared modelMatrix. vertexCount is not
	 * checked and may be zero or negative.
	 */
	public final void setData(FloatBuffer vertexBuffer, int vertexCount, float[] incolour, float[] inmodelMatrix) {
		switch (mode) {
			case 0:
				Check.notNullParam(vertexBuffer, "invertexBuffer");
				Check.notNullParam(incolour, "incolour");
				Check.notNullParam(inmodelMatrix, "inmodelMatrix");
				this.vertexBuffer = vertexBuffer;
				this.vertexCount = vertexCount;
				this.colour = incolour;
				this.modelMatrix = inmodelMatrix;
				break;
			case 1:
				Check.notNullParam(vertexBuffer, "invertexBuffer");
				Check.notNullParam(incolour, "incolour");
				Check.notNullParam(inmodelMatrix, "inmodelMatrix");
				this.vertexBuffer = vertexBuffer;
				this.vertexCount = vertexCount;
				this.colour = incolour;
				this.modelMatrix = inmodelMatrix;
				break;
			default:
				Check.notNullParam(vertexBuffer, "invertexBuffer");
				Check.notNullParam(incolour, "incolour");
				Check.notNullParam(inmodelMatrix, "inmodelMatrix");
				this.vertexBuffer = vertexBuffer;
				this.vertexCount = vertexCount;
				this.colour = incolour;
				this.modelMatrix = inmodelMatrix;
				break;
		}
	}

	/**
	 * Each mode starts with an empty heap buffer, empty colour and matrix arrays, and a count of
	 * -1.
	 */
	public TraceBuffer(int mode) {
		this.mode = mode;
		switch (mode) {
			case 0:
				FloatBuffer allocate = FloatBuffer.allocate(0);
				Check.notNullValue(allocate, "allocate(0)");
				this.vertexBuffer = allocate;
				this.vertexCount = -1;
				this.colour = new float[0];
				this.modelMatrix = new float[0];
				return;
			case 1:
				FloatBuffer allocate2 = FloatBuffer.allocate(0);
				Check.notNullValue(allocate2, "allocate(0)");
				this.vertexBuffer = allocate2;
				this.vertexCount = -1;
				this.colour = new float[0];
				this.modelMatrix = new float[0];
				return;
			default:
				FloatBuffer allocate3 = FloatBuffer.allocate(0);
				Check.notNullValue(allocate3, "allocate(0)");
				this.vertexBuffer = allocate3;
				this.vertexCount = -1;
				this.colour = new float[0];
				this.modelMatrix = new float[0];
		}
	}
}
