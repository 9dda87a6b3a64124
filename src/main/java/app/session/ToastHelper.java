package app.session;

import android.content.Context;
import android.widget.Toast;

/**
 * Short on-screen notices. The static form builds and shows a short toast; an instance wraps a toast
 * that the caller built itself.
 */
public final class ToastHelper {
    public final Toast toast;

    public ToastHelper(Toast toast) {
        this.toast = toast;
    }

    public final void show() {
        this.toast.show();
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Same as show(Context, String). */
    public static void showText(Context context, String message) {
        show(context, message);
    }
}
