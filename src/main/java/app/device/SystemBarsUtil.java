/*
 * Static wrappers over Android window and activity calls: they read this app's recorded process
 * exits and turn light styling on or off for the navigation and status bars.
 */
package app.device;

import android.app.ActivityManager;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class SystemBarsUtil {
   /**
    * A null package, pid 0 and a maximum of 0 ask for every recorded exit of the caller's own
    * package.
    */
   public static List getProcessExitReasons(ActivityManager activityManager) {
      return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
   }

   /**
    * 16 is APPEARANCE_LIGHT_NAVIGATION_BARS, and the second argument is the mask, so only that
    * flag changes.
    */
   public static void enableLightNavBar(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(16, 16);
   }

   public static void disableLightNavBar(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(0, 16);
   }

   /**
    * 8 is APPEARANCE_LIGHT_STATUS_BARS; a value of 0 under the same mask clears it.
    */
   public static void enableLightStatusBar(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(8, 8);
   }

   public static void disableLightStatusBar(WindowInsetsController windowInsetsController) {
      windowInsetsController.setSystemBarsAppearance(0, 8);
   }
}
