package app.session;

/** Receives what an EventQueue posts with post(Object). */
public interface ResultListener {
    void onResult(Object value);
}
