package app.task;

public abstract class Reflection {
    public static final BaseRenderer factory;

    public static TypeReference newTypeReference(Class cls) {
        BaseRenderer renderer = factory;
        renderer.getClass();
        return new TypeReference(cls);
    }

    static {
        // Uses the reflection factory implementation if it loads and casts; any listed failure
        // falls back to a plain BaseRenderer, so factory is non-null once initialization
        // completes.
        BaseRenderer renderer = null;
        try {
            Object impl = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            renderer = (BaseRenderer) impl;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }
        factory = renderer != null ? renderer : new BaseRenderer();
    }
}
