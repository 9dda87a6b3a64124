package app.task;

import java.io.Serializable;

import app.reflect.ReflectedCallable;

/**
 * Base for callable references. reflected is transient, so it is not serialized and is null after
 * deserialization; the other fields are final and set once.
 */
public abstract class CallableBase implements ReflectedCallable, Serializable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean topLevel;
    public transient ReflectedCallable reflected;

    public CallableBase(Object receiver, Class owner, String name, String signature, boolean topLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.topLevel = topLevel;
    }

    public final TraceRenderer getOwner() {
        Class cls = this.owner;
        if (cls == null) {
            return null;
        }
        // A null owner yields null. Top-level owners are wrapped in a BillingConnection, and all
        // others go through Reflection.newTypeReference.
        if (this.topLevel) {
            BaseRenderer renderer = Reflection.factory;
            // The result is unused; the call only throws if the factory is null.
            renderer.getClass();
            return new BillingConnection(cls);
        }
        return Reflection.newTypeReference(cls);
    }
}
