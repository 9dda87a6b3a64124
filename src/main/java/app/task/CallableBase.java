/*
 * Abstract base for callable references, carrying a receiver, owner class, name, signature and a
 * top-level flag. reflected is transient, so it is left out of serialization, while the other five
 * fields are kept.
 */
package app.task;

import java.io.Serializable;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.ReflectionFactory;
import kotlin.reflect.KCallable;

public abstract class CallableBase implements KCallable, Serializable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean topLevel;
    public transient KCallable reflected;

    public CallableBase(Object receiver, Class owner, String name, String signature, boolean topLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.topLevel = topLevel;
    }

    public final ClassBasedDeclarationContainer getOwner() {
        Class cls = this.owner;
        // No owner yields null; a top-level owner gets a BillingConnection wrapper, and any other
        // owner gets a ClassReference from Reflection.newTypeReference.
        if (cls == null) {
            return null;
        }
        if (this.topLevel) {
            ReflectionFactory renderer = Reflection.factory;
            renderer.getClass();
            return new BillingConnection(cls);
        }
        return Reflection.newTypeReference(cls);
    }
}
