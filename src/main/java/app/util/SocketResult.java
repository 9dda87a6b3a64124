package app.util;

/**
 * The answer to an HTTP request made by Check.openUrl: the status code (-1 when no answer came)
 * and the body text (null when there was none). The body is read under this object's lock.
 */
public final class SocketResult {
    public final int status;
    public String body;

    public SocketResult(int status, String body) {
        this.status = status;
        synchronized (this) {
            this.body = body;
        }
    }
}
