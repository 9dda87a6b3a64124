package app.controls;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.l0_2;

import app.diagnostics.ChannelOffsetSlider;
import app.diagnostics.ChannelScaleSlider;
import diagnostics.FftCentreDialog;
import diagnostics.FftSpanDialog;
import diagnostics.FftVertPosDialog;
import diagnostics.FftVertScaleDialog;
import diagnostics.HorzPosDialog;
import app.diagnostics.ScaleHandler;

import dialog.DialogArgs;
import dialog.MenuDialog;
import app.dialog.NumberValueDialogFragment;

import util.BackgroundExecutor;

import factory.HorzScaleDialogFactory;

import fft.FftUnits;

import app.channel.Channel;
import app.channel.InputController;

import app.scope.AcquisitionMode;
import app.scope.ScopeController;

import app.device.SharedHelper;

import app.util.Check;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Dispatches YtControlsMenu clicks by action code. Codes 3 to 6 open a different dialog when the
 * display mode is 2 than in any other mode.
 */
public final class MenuClickListener implements View.OnClickListener {
   public final int action;
   public final YtControlsMenu menu;

   public MenuClickListener(YtControlsMenu menu, int action) {
      this.action = action;
      this.menu = menu;
   }

   @Override
   public final void onClick(View view) {
      String unitName = "?";
      int action = this.action;
      YtControlsMenu menu = this.menu;
      switch (action) {
         case 0: {
            Check.notNullParameter(menu, "this$0");
            ScheduledExecutorService executor = BackgroundExecutor.executor;
            // These actions are handed to SharedHelper.postSafely rather than run inside the click
            // callback.
            SharedHelper.postSafely(new ActionRunnable(menu, 0));
            return;
         }
         case 1: {
            Check.notNullParameter(menu, "this$0");
            ScheduledExecutorService executor = BackgroundExecutor.executor;
            SharedHelper.postSafely(new ActionRunnable(menu, 3));
            return;
         }
         case 2: {
            Check.notNullParameter(menu, "this$0");
            ScheduledExecutorService executor = BackgroundExecutor.executor;
            SharedHelper.postSafely(new ActionRunnable(menu, 4));
            return;
         }
         case 3: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            int displayMode = scope.device.getDisplayMode();
            FragmentActivity activity = menu.activity;
            NumberValueDialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            // display mode 2 is the FFT view
            if (displayMode == 2) {
               dialog = new FftVertScaleDialog();
               StringBuilder builder = new StringBuilder("FFT Vertical Scale (");
               int unit = scope.fftSettings.verticalUnit;
               // An out-of-range unit index is swallowed here and the "?" fallback remains, giving
               // e.g. "FFT Vertical Scale (?/div)".
               try {
                  unitName = FftUnits.names[unit];
               } catch (Exception e) {}
               String title = builder.append(unitName).append("/div)").toString();
               Check.notNullParameter(title, "title");
               Bundle bundle = new Bundle();
               bundle.putString("key-title", title);
               dialog.setArguments(bundle);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "FftVertScaleDialog";
            } else {
               Channel channel = menu.device.getSelectedChannel();
               // Without a selected channel, no dialog opens.
               if (channel == null) {
                  return;
               }

               ChannelScaleSlider scaleDialog = new ChannelScaleSlider();
               String title = channel.getName() + " Volts/div";
               float voltsPerDiv = channel.getVoltsPerDiv();
               Check.notNullParameter(title, "title");
               // The channel id is stored under "key-channel-id" next to the title and the current
               // volts per division.
               DialogArgs.numberValue(scaleDialog, title, voltsPerDiv, null).putInt("key-channel-id", channel.id);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "VertScaleDialogFragment";
               dialog = scaleDialog;
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         case 4: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            int displayMode = scope.device.getDisplayMode();
            FragmentActivity activity = menu.activity;
            NumberValueDialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            if (displayMode == 2) {
               dialog = new FftVertPosDialog();
               StringBuilder builder = new StringBuilder("FFT Vertical Position (");
               int unit = scope.fftSettings.verticalUnit;
               try {
                  // The same fallback gives "FFT Vertical Position (?)".
                  unitName = FftUnits.names[unit];
               } catch (Exception e) {}
               String title = builder.append(unitName).append(')').toString();
               Check.notNullParameter(title, "title");
               Bundle bundle = new Bundle();
               bundle.putString("key-title", title);
               dialog.setArguments(bundle);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "FftVertPosDialog";
            } else {
               Channel channel = menu.device.getSelectedChannel();
               if (channel == null) {
                  return;
               }

               ChannelOffsetSlider positionDialog = new ChannelOffsetSlider();
               // The cast happens before the division, so the fraction survives: 1,500,000 µV
               // shows as 1.5 and 250,000 µV as 0.25.
               float position = (float) channel.getPositionMicroVolts() / 1000000;
               String title = channel.getName() + " Position (Volts)";
               Check.notNullParameter(title, "title");
               DialogArgs.numberValue(positionDialog, title, position, null).putInt("key-channel-id", channel.id);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "VertPosDialogFragment";
               dialog = positionDialog;
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         case 5: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            int displayMode = scope.device.getDisplayMode();
            FragmentActivity activity = menu.activity;
            DialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            if (displayMode == 2) {
               FftSpanDialog spanDialog = new FftSpanDialog();
               dialog = spanDialog;
               DialogArgs.prefixValue(spanDialog, "Span");
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "FftSpanDialog";
            } else {
               dialog = HorzScaleDialogFactory.create(scope);
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "HorzScaleDialog";
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         case 6: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            int displayMode = scope.device.getDisplayMode();
            FragmentActivity activity = menu.activity;
            DialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            if (displayMode == 2) {
               FftCentreDialog centreDialog = new FftCentreDialog();
               dialog = centreDialog;
               DialogArgs.prefixValue(centreDialog, "Center");
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "FftCentreDialog";
            } else {
               // the screen spans 10 divisions
               float position = (float) scope.getHorizontalOffset() / scope.getTimebase().fullScale * 10;
               HorzPosDialog positionDialog = new HorzPosDialog();
               dialog = positionDialog;
               // Shown with one decimal place. An offset of a quarter of fullScale reads 2.5 divs.
               // Because the division is in float, a fullScale of 0 gives Infinity or NaN rather
               // than an exception.
               DialogArgs.numberValue(positionDialog, "Horz. Position (divs)", position, "%2.1f");
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "HorzPosDialog";
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         case 7: {
            Check.notNullParameter(menu, "this$0");
            // The collapse button's id is what navigate() receives, so the menu's views must
            // already be bound.
            View collapseButton = menu.collapseButton;
            if (collapseButton == null) {
               Check.uninitialized("collapseButton");
               throw null;
            }

            int id = collapseButton.getId();
            menu.menuManager.navigate(menu, id);
            return;
         }
         case 8: {
            Check.notNullParameter(menu, "this$0");
            ScheduledExecutorService executor = BackgroundExecutor.executor;
            SharedHelper.postSafely(new l0_2(4, menu));
            return;
         }
         case 9: {
            Check.notNullParameter(menu, "this$0");
            ScheduledExecutorService executor = BackgroundExecutor.executor;
            SharedHelper.postSafely(new ActionRunnable(menu, 25));
            return;
         }
         case 10:
            Check.notNullParameter(menu, "this$0");
            menu.pushSettings(AcquisitionMode.NONE, menu.device);
            return;
         case 11:
            Check.notNullParameter(menu, "this$0");
            menu.pushSettings(AcquisitionMode.AUTO, menu.device);
            return;
         case 12: {
            Check.notNullParameter(menu, "this$0");
            InputController device = menu.device;
            // Type 204 is the demo input. NORMAL trigger is refused there, and the toggle is
            // unchecked so it does not stay on when the mode was never applied.
            if (device.getCurrentType() == 204) {
               Check.showMessage(menu.activity, null, "NORMAL trigger is not available in DEMO mode.", null);
               ToggleButton normalButton = menu.normalButton;
               if (normalButton == null) {
                  Check.uninitialized("normalButton");
                  throw null;
               }

               normalButton.setChecked(false);
            } else {
               menu.pushSettings(AcquisitionMode.NORMAL, device);
            }

            return;
         }
         case 13: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            Check.notNullParameter(scope, "scoppy");
            ScaleHandler levelDialog = new ScaleHandler();
            // The dialog opens pre-filled with the current trigger level in volts.
            DialogArgs.numberValue(levelDialog, "Trig. Level (Volts)", scope.trigger.getLevelVolts(), null);
            levelDialog.show(menu.activity.getSupportFragmentManager(), "TrigLevelDialogFragment");
            return;
         }
         default:
            // Any code not listed above opens the menu dialog.
            Check.notNullParameter(menu, "this$0");
            MenuDialog.Companion.show(menu.activity);
            return;
      }
   }
}
