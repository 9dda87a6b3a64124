package app.text;

/**
 * First-strong text direction over the first count characters: 0 right-to-left, 1 left-to-right,
 * 2 none found.
 */
public interface DirectionDetector {
    int detectDirection(CharSequence text, int count);
}
