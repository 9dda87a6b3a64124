/*
 * Many differently named null checks each forward to one of three kotlin.jvm.internal.Intrinsics
 * checks, which throw when the value is null and otherwise do nothing. Callers can therefore use
 * whichever name they were compiled against. Alongside them are equality helpers,
 * default-preference getters and AlertDialog builders whose shorter overloads all end in the
 * four-argument showMessage. There are also two colour constants, a mid-grey luminance and a
 * blocking HTTP GET that packs its outcome into a SocketResult. Every member is static, no method
 * keeps state between calls, and the private constructor stops instances.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import java.io.Closeable;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * The null checks that the compiled Kotlin code calls (under the names its call sites use, each
 * handed on to kotlin.jvm.internal.Intrinsics), and the app's message dialogs.
 */
public final class Check {
    private Check() {
    }

    /**
     * Throws when value is null, putting name in the message as the parameter's name; the eleven
     * methods below, up to notNull, make exactly the same call.
     */
    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkParameterIsNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkParameterNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void notNullParam(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void notNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void paramNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void parameterNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void requireParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void requireNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void requireNonNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void notNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /**
     * Throws when value is null, using expression as the text of the failed expression in the
     * message; every method down to requireNotNullValue forwards here the same way.
     */
    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void expectNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void notNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void requireExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void requireNotNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /**
     * Throws on null with the default message; requireNotNull below is the same call, and the
     * overload taking message uses that text instead.
     */
    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkNotNull(Object value, String message) {
        Intrinsics.checkNotNull(value, message);
    }

    public static void requireNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /**
     * Null-aware equality: two nulls are equal, otherwise the first object's equals decides; equal
     * and sameText forward here unchanged.
     */
    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean sameText(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /**
     * Compares with Float.compare, not ==, so NaN equals NaN while 0.0f and -0.0f differ;
     * approxEquals below uses this same exact test.
     */
    public static boolean areEqual(float first, float second) {
        return Float.compare(first, second) == 0;
    }

    /**
     * Same rule as the float overload: NaN equals NaN, 0.0 and -0.0 differ.
     */
    public static boolean areEqual(double first, double second) {
        return Double.compare(first, second) == 0;
    }

    public static boolean approxEquals(float first, float second) {
        return Float.compare(first, second) == 0;
    }

    /**
     * Throws Kotlin's UninitializedPropertyAccessException naming property as the lateinit
     * property; throwUninitialized, uninitialized and fail forward to the same call.
     */
    public static void throwUninitializedPropertyAccessException(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static void throwUninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static void uninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static void fail(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    /**
     * Computed in double and narrowed: 100 gives 2.0, 0 gives negative infinity and a negative
     * value gives NaN.
     */
    public static float log10(float value) {
        return (float) Math.log10(value);
    }

    /**
     * Closes closeable; when cause is non-null, an exception from close is added to cause as
     * suppressed instead of replacing it.
     */
    public static void closeReader(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    /**
     * The default preferences file of context's app; the two methods below read the same file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences defaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A message with an OK button, and a Help button that opens helpUrl where one is given. */
    public static void showMessage(final Context context, String title, String message, final String helpUrl) {
        // A null listener on OK still closes the dialog, since AlertDialog dismisses after a
        // button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null);
        // A null title leaves the dialog without title text.
        if (title != null) {
            builder.setTitle(title);
        }
        if (helpUrl != null) {
            // The neutral slot keeps Help apart from OK; helpUrl is parsed only when the button is
            // pressed.
            builder.setNeutralButton("Help", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the link in whichever app handles ACTION_VIEW for that Uri, for
                    // example a browser for an https address.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)));
                }
            });
        }
        // show both creates and displays the dialog, so no reference to it is kept.
        builder.show();
    }

    /**
     * Same as showMessage with a help link; showMessageDialog below does the same.
     */
    public static void showAlert(Context context, String title, String message, String helpUrl) {
        showMessage(context, title, message, helpUrl);
    }

    public static void showMessageDialog(Context context, String title, String message, String helpUrl) {
        showMessage(context, title, message, helpUrl);
    }

    /**
     * No Help button: passes a null helpUrl; showInfoDialog and the three-argument showDialog do
     * the same.
     */
    public static void showMessage(Context context, String title, String message) {
        showMessage(context, title, message, null);
    }

    public static void showInfoDialog(Context context, String title, String message) {
        showMessage(context, title, message, null);
    }

    public static void showDialog(Context context, String title, String message) {
        showMessage(context, title, message, null);
    }

    /** A question: the positive button only closes it, the negative one runs listener. */
    public static void showDialog(Context context, String message, String positive, String negative,
            DialogInterface.OnClickListener listener) {
        // Either button closes the question, but only the negative one calls listener, with which
        // set to DialogInterface.BUTTON_NEGATIVE.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positive, null)
                .setNegativeButton(negative, listener).show();
    }

    /** CIE D65 standard white point, XYZ with Y = 100 (colour appearance model, ViewingConditions). */
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};

    /** XYZ to CAM16 cone (RGB) response matrix, by row. */
    public static final float[][] cat02Matrix = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /** Relative luminance Y (white = 100) of mid grey, L* = 50: 100 * ((50 + 16) / 116)^3. */
    public static float luminance() {
        // 66 / 116 = 0.5690; cubed that is 0.1842, and times 100 about 18.42.
        double fy = (50.0d + 16.0d) / 116.0d;
        return (float) (100.0d * fy * fy * fy);
    }

    /**
     * A plain HTTP GET of uri, waiting at most timeoutMs to connect and again to read; the body is
     * decoded with charset. A failed request gives status -1 and no body.
     */
    public static SocketResult openUrl(Uri uri, int timeoutMs, java.nio.charset.Charset charset) {
        // Declared outside the try so the finally block can disconnect whatever connection was
        // opened, after a failure or after a return.
        java.net.HttpURLConnection connection = null;
        try {
            // openConnection on an http or https URL yields an HttpURLConnection; nothing is sent
            // until getResponseCode.
            connection = (java.net.HttpURLConnection) new java.net.URL(uri.toString()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Sends the request and blocks until the status line arrives, or until a timeout ends
            // it with an IOException.
            int status = connection.getResponseCode();
            // For error statuses getInputStream would throw, so their body is read from the error
            // stream; that stream may be null, which leaves body null.
            java.io.InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = null;
            if (in != null) {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                try {
                    byte[] chunk = new byte[4096];
                    int count;
                    // Reads 4096 bytes at a time; read returns -1 only at the end of the stream.
                    while ((count = in.read(chunk)) != -1) {
                        bytes.write(chunk, 0, count);
                    }
                } finally {
                    // Closed in finally so that a read failure does not leave the stream open when
                    // the IOException reaches the catch.
                    in.close();
                }
                // Decoded only after all bytes are collected, so a multi-byte character split
                // across two chunks still decodes correctly.
                body = new String(bytes.toByteArray(), charset);
            }
            return new SocketResult(status, body);
        } catch (java.io.IOException e) {
            // Logs the exception with its stack trace at WARN, under the tag Check.
            Logger.log("Check", android.util.Log.WARN, e, "openUrl");
            // A timeout, a refused connection or a malformed address all end here.
            return new SocketResult(-1, null);
        } finally {
            // Runs after either return above, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
