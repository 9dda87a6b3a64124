/*
 * Prefixes each message with the current date, stores it in a 50-slot ring buffer, then posts this
 * log to its listeners.
 */
package app.device;

import java.util.Date;

import app.session.EventQueue;
import app.session.RingBuffer;

public final class DebugLog extends EventQueue {
	public final RingBuffer history = new RingBuffer(50);

	public final void append(String msg) {
		String entry = new Date() + ": " + msg;
		this.history.add(entry);
		this.post(this);
	}
}
