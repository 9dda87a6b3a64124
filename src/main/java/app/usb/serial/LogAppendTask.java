/*
 * Appends one line of text to a text view of UsbDiagnosticsActivity each time it runs. The
 * constructor captures the host, the message and a kind, and run picks the target view from the
 * kind, then appends the message followed by a newline. Kind 1 writes to mDebugTextView, while
 * kind 0 and every other value take identical paths to logTextView. Android views may only be
 * changed on the thread that owns them, so run must execute on the activity's UI thread.
 */
package app.usb.serial;

import android.widget.TextView;

import app.util.Check;

import xyz.zenlenex.usb.UsbDiagnosticsActivity;

/**
 * Appends a message and a line break to a text view of
 * {@link UsbDiagnosticsActivity}: the debug view for kind 1,
 * the log view for any other kind.
 */
public final class LogAppendTask implements Runnable {

    /**
     * Only the value 1 selects the debug view; any other number, including unexpected ones, falls
     * back to the log view rather than being rejected.
     */
    public final int kind;
    public final UsbDiagnosticsActivity activity;
    public final String message;

    public LogAppendTask(UsbDiagnosticsActivity host, String text, int type) {
        this.kind = type;
        this.activity = host;
        this.message = text;
    }

    @Override
    public final void run() {
        int state = kind;
        String string = message;
        UsbDiagnosticsActivity usbDiagnosticsActivity = activity;

        switch (state) {
            default:
                UsbDiagnosticsActivity usbDiagnosticsActivity2 = usbDiagnosticsActivity;
                String string2 = string;
                Check.checkParameter(usbDiagnosticsActivity2, "this$0");
                Check.checkParameter(string2, "$msg");
                String str3 = "mLogTextView";
                TextView mLogTextView = usbDiagnosticsActivity2.logTextView;
                // The field is read and null-checked again before the newline is appended, so each
                // of the two appends is guarded on its own.
                if (mLogTextView != null) {
                    mLogTextView.append(string2);
                    TextView mLogTextView2 = usbDiagnosticsActivity2.logTextView;
                    if (mLogTextView2 != null) {
                        mLogTextView2.append("\n");
                    } else {
                        Check.throwUninitialized(str3);
                        // If the helper ever returns, throw null raises a NullPointerException, so
                        // a missing view always ends the task with an exception instead of
                        // silently dropping the message.
                        throw null;
                    }
                } else {
                    Check.throwUninitialized(str3);
                    throw null;
                }
                break;

            // This case repeats the default branch exactly, so kinds 0 and, for example, 5 both
            // end up in the log view.
            case 0:
                UsbDiagnosticsActivity usbDiagnosticsActivity3 = usbDiagnosticsActivity;
                String string3 = string;
                Check.checkParameter(usbDiagnosticsActivity3, "this$0");
                Check.checkParameter(string3, "$msg");
                mLogTextView = usbDiagnosticsActivity3.logTextView;
                if (mLogTextView != null) {
                    mLogTextView.append(string3);
                    TextView mLogTextView3 = usbDiagnosticsActivity3.logTextView;
                    if (mLogTextView3 != null) {
                        mLogTextView3.append("\n");
                    } else {
                        Check.throwUninitialized("mLogTextView");
                        throw null;
                    }
                } else {
                    Check.throwUninitialized("mLogTextView");
                    throw null;
                }
                break;

            case 1:
                UsbDiagnosticsActivity usbDiagnosticsActivity4 = usbDiagnosticsActivity;
                String string4 = string;
                Check.checkParameter(usbDiagnosticsActivity4, "this$0");
                Check.checkParameter(string4, "$msg");
                // Kind 1 is the only path to the debug view, with the same append-then-newline
                // order and null handling as the log view.
                TextView mDebugTextView = usbDiagnosticsActivity4.mDebugTextView;
                if (mDebugTextView != null) {
                    mDebugTextView.append(string4);
                    TextView mDebugTextView2 = usbDiagnosticsActivity4.mDebugTextView;
                    if (mDebugTextView2 != null) {
                        mDebugTextView2.append("\n");
                    } else {
                        Check.throwUninitialized("mDebugTextView");
                        throw null;
                    }
                } else {
                    Check.throwUninitialized("mDebugTextView");
                    throw null;
                }
                break;

        }
    }
}
