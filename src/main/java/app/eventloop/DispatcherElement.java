/*
 * Abstract closeable context element; loading the class checks that CoroutineContextElement.KEY is
 * not null and reports it as baseKey.
 */
package app.eventloop;

import java.io.Closeable;

import app.util.Check;

public abstract class DispatcherElement extends CoroutineContextElement implements Closeable {
    static {
        Check.checkNotNullParameter(CoroutineContextElement.KEY, "baseKey");
    }
}
