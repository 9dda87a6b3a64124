package app.render;

import java.nio.FloatBuffer;

import app.channel.Channel;

/** Vertex buffers and channels for up to 14 traces. */
public final class RenderBatch {
	public int traceCount;
	public final FloatBuffer[] buffers;
	public final Channel[] traceChannels;

	public RenderBatch() {
		// Parallel arrays: index i of buffers and of traceChannels belongs to the same trace.
		// Both always hold 14 entries.
		this.buffers = new FloatBuffer[14];
		this.traceChannels = new Channel[14];
	}
}
