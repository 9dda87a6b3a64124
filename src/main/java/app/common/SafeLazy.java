/*
 * Computes a value through a Kotlin Function0 on the first getValue call and caches it.
 * Double-checked locking on the instance means that once a value is stored, every later call
 * returns it without locking. The private marker object tells "not yet computed" apart from a
 * stored null.
 */
package app.common;

import kotlin.jvm.functions.Function0;

import java.io.Serializable;

import app.util.Check;

public final class SafeLazy implements Serializable {
    // Held by _value until the initializer has run; no initializer can return it.
    private static final Object UNINITIALIZED = new Object();

    public Function0 initializer;
    public volatile Object _value;
    public final Object lock;

    public SafeLazy(Function0 initializer) {
        super();
        this.initializer = initializer;
        this._value = UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue() {
        // The volatile read lets the already-initialized path return without taking the lock.
        Object current = this._value;
        Object marker = UNINITIALIZED;

        if (current != marker) { return current; }

        synchronized (this.lock) {
            Object value = this._value;

            // Re-check under the lock, because another thread may have stored the value while this
            // one waited.
            if (value != marker) { return value; }

            Function0 it = this.initializer;
            Check.checkNotNull(it);
            Object created = it.invoke();
            this._value = created;
            // The initializer is dropped only after the value is stored. If invoke throws, neither
            // field changes and a later call runs the initializer again.
            this.initializer = null;
            return created;
        }
    }

    @Override
    public final String toString() {
        // Compares against the marker first, so printing never triggers initialization.
        return (this._value != UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.");
    }
}
