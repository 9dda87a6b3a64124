/*
 * A no-argument notification hook with a single onEvent method.
 */
package app.device;

public interface EventCallback {
    void onEvent();
}
