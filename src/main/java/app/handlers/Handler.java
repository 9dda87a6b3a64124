package app.handlers;

/** What the hidden Demox input (type 205, app.device.DataCommandHandler) caches and registers on close. */
public interface Handler {
}
