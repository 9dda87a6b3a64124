package app.task;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.ReflectionFactory;

public abstract class Reflection {
    public static final ReflectionFactory factory;

    public static ClassReference newTypeReference(Class cls) {
        ReflectionFactory renderer = factory;
        renderer.getClass();
        return new ClassReference(cls);
    }

    static {
        // Uses the reflection factory implementation if it loads and casts; any listed failure
        // falls back to a plain ReflectionFactory, so factory is non-null once initialization
        // completes.
        ReflectionFactory renderer = null;
        try {
            Object impl = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            renderer = (ReflectionFactory) impl;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }
        factory = renderer != null ? renderer : new ReflectionFactory();
    }
}
