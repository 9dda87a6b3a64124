package app.session;

/** Receives what an EventQueue posts with post(int, Object). */
public interface EventListener {
    void onEvent(int flags, Object source);
}
