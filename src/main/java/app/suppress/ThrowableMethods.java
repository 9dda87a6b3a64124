/*
 * At class initialisation, looks up through reflection the public Throwable method named
 * addSuppressed that takes one Throwable, for ThrowableSuppressor to call. The field is null when
 * no such method is found.
 */
package app.suppress;

import java.lang.reflect.Method;
import app.util.Check;

public abstract class ThrowableMethods {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Check.checkNotNullExpressionValue(methods, "throwableMethods");
        Method found = null;
        for (Method method : methods) {
            if (Check.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                Check.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                // Any other parameter count gives null, so only a one-parameter addSuppressed can
                // match.
                Object singleType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (Check.areEqual(singleType, Throwable.class)) {
                    found = method;
                    break;
                }
            }
        }
        addSuppressedMethod = found;

        // getSuppressed is looked up as well, but the result is not kept.
        for (int i = 0; i < methods.length && !Check.areEqual(methods[i].getName(), "getSuppressed"); i++) {
        }
    }
}
