/*
 * Acts as the Kotlin declaration container for a plain Java class when full Kotlin reflection is
 * absent; CallableBase.getOwner returns one for top-level callables. Apart from getJClass, it only
 * compares and hashes by the wrapped class and labels itself as lacking reflection.
 */
package app.task;

import java.util.Collection;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;

import app.util.Check;

public final class BillingConnection implements ClassBasedDeclarationContainer {
    public final Class jClass;

    public BillingConnection(Class cls) {
        Check.checkParameterIsNotNull(cls, "jClass");
        this.jClass = cls;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    // The members of a top-level owner need full Kotlin reflection, which is not there.
    @Override
    public final Collection getMembers() {
        throw new KotlinReflectionNotSupportedError();
    }

    @Override
    public final boolean equals(Object obj) {
        // Two containers are equal when they wrap equal classes, which matches hashCode, since it
        // also uses jClass.
        if (obj instanceof BillingConnection) {
            Class cls = ((BillingConnection) obj).jClass;
            if (Check.areEqual(this.jClass, cls)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.jClass.toString());
        sb.append(" (Kotlin reflection is not available)");
        return sb.toString();
    }
}
