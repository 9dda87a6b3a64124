package app.eventloop;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import androidx.core.view.MenuCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.Check;

/**
 * Small static helpers on contexts, menus and the time/div ladder that several screens share.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * Opens the link in whatever app handles VIEW intents. When no app can open it, an alert
     * tells the user instead of crashing.
     */
    public static void openUrl(Context context, String url) {
        Check.checkNotNullParameter(context, "context");
        Check.checkNotNullParameter(url, "url");
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception unused) {
            Check.showAlert(context, null, "Oops. Something went wrong. Sorry.", null);
        }
    }

    /**
     * Walks down the ContextWrapper chain to the Activity, or null when the chain holds none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The FragmentActivity behind the context, or null when the context has no Activity or the
     * Activity is not a FragmentActivity.
     */
    public static FragmentActivity asFragmentActivity(Context context) {
        Activity activity = getActivity(context);
        if (activity instanceof FragmentActivity) {
            return (FragmentActivity) activity;
        }
        return null;
    }

    /**
     * Position of a timebase on the 1, 2, ... 9 x 10^n ladder, 9 steps a decade; the inverse of
     * TimebaseSliderPopup.updateValue. For example 1 gives 0, 10 gives 9 and 300 gives 20. A value
     * between two rungs gives the lower one.
     */
    public static int toInt(long timebase) {
        int decade = 0;
        long pow = 1;
        while (timebase / pow >= 10) {
            pow *= 10;
            decade++;
        }
        long multiplier = timebase / pow;
        if (multiplier < 1) {
            multiplier = 1;
        }
        return (decade * 9) + (int) (multiplier - 1);
    }

    /**
     * Called on a popup's menu before it is inflated: groups in the menu are set apart by
     * dividers.
     */
    public static void prepareMenu(Menu menu) {
        Check.checkNotNullParameter(menu, "menu");
        MenuCompat.setGroupDividerEnabled(menu, true);
    }

    /**
     * True when the USB id table (entries vendorId << 16 | productId, as in the deviceids tables)
     * lists this vendor and product.
     */
    public static boolean containsVendorProduct(long[] ids, int vendorId, int productId) {
        long key = ((long) vendorId << 16) | productId;
        for (long id : ids) {
            if (id == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks ConcurrentEventLoop's task slot as closed after shutdown; new tasks then go to the
     * default executor.
     */
    public static final Object CLOSED = new Object();
}
