/*
 * Stand-in for outside code: the USB serial driver library's read callback (the app calls it under
 * the name drivers.BaseFragment). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

/** Receives the bytes of every completed bulk-in read, on the port's reader thread. */
public interface BaseFragment {
    void onDataReceived(byte[] data);
}
