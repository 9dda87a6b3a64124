package app.session;

/**
 * Marker for objects that listen to the input controller's changes (see app.channel.InputListener).
 */
public interface ChangeListener {
}
