/*
 * Handles clicks on YtControlsMenu buttons, chosen by an integer code. Some codes post an
 * ActionTask or RunToggleAction, some push an acquisition mode, and the rest open a value dialog
 * through the activity's fragment manager. The dialog codes branch on the scope device's display
 * mode: mode 2, the FFT view, gets spectrum dialogs titled with the current scale unit, while
 * other modes get per-channel or timebase dialogs. Nothing is kept between clicks; each handler
 * reads the menu's state when it runs.
 */
package app.controls;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.diagnostics.ChannelOffsetSlider;
import app.diagnostics.ChannelScaleSlider;
import app.diagnostics.CentreFrequencyAction;
import app.diagnostics.HorizontalOffsetSlider;
import app.diagnostics.PositionSlider;
import app.diagnostics.ScopeValueSlider;
import app.diagnostics.SpanAction;
import app.diagnostics.ScaleHandler;

import app.dialog.ChannelAction;
import app.dialog.TriggerDialogFragment;
import app.dialog.NumberValueDialogFragment;


import app.scoppy.ui.ScoppyMenuHelper;

import app.spectrum.SpectrumSettings;

import app.channel.Channel;
import app.channel.InputController;

import app.scope.AcquisitionMode;
import app.scope.ScopeController;

import app.device.SharedHelper;

import app.util.Check;


public final class MenuClickListener implements View.OnClickListener {
   /**
    * Codes 0 to 13 have their own cases; any other value opens the trigger dialog.
    */
   public final int action;
   public final YtControlsMenu menu;

   public MenuClickListener(YtControlsMenu menu, int action) {
      this.action = action;
      this.menu = menu;
   }

   @Override
   public final void onClick(View view) {
      // Fallback unit label, used when the renderer's scale type is not a valid index into the
      // unit names.
      String unitName = "?";
      int action = this.action;
      YtControlsMenu menu = this.menu;
      switch (action) {
         // Codes 0, 1, 2 and 9 post ActionTask actions 0, 3, 4 and 25, so the listener code and
         // the task code are not the same number.
         case 0: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 0));
            return;
         }
         case 1: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 3));
            return;
         }
         case 2: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 4));
            return;
         }
         case 3: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            // Vertical scale: the FFT view edits the spectrum scale, and other modes edit the
            // volts/div of the current channel.
            int displayMode = scope.device.getMode();
            FragmentActivity activity = menu.activity;
            NumberValueDialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            // display mode 2 is the FFT view
            if (displayMode == 2) {
               dialog = new ScopeValueSlider();
               StringBuilder builder = new StringBuilder("FFT Vertical Scale (");
               int unit = scope.renderer.scaleType;
               // A scale type outside the array throws, and the exception is swallowed, so the
               // title falls back to FFT Vertical Scale (?/div).
               try {
                  unitName = SpectrumSettings.UNIT_NAMES[unit];
               } catch (Exception e) {}
               String title = builder.append(unitName).append("/div)").toString();
               Check.notNullParameter(title, "title");
               Bundle bundle = new Bundle();
               bundle.putString("key-title", title);
               dialog.setArguments(bundle);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "FftVertScaleDialog";
            } else {
               Channel channel = menu.device.getCurrentRange();
               // With no current channel the click does nothing and no dialog opens.
               if (channel == null) {
                  return;
               }

               ChannelScaleSlider scaleDialog = new ChannelScaleSlider();
               String title = channel.getShortName() + " Volts/div";
               float voltsPerDiv = channel.getScaledValue();
               Check.notNullParameter(title, "title");
               // The dialog starts from the channel's scaled volts/div value, and the channel
               // index is stored next to the title under key-channel-id.
               ChannelAction.setup(scaleDialog, title, voltsPerDiv, null).putInt("key-channel-id", channel.channelIndex);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "VertScaleDialogFragment";
               dialog = scaleDialog;
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         // Vertical position mirrors code 3; the FFT title here ends with the unit alone, without
         // /div.
         case 4: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            int displayMode = scope.device.getMode();
            FragmentActivity activity = menu.activity;
            NumberValueDialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            if (displayMode == 2) {
               dialog = new HorizontalOffsetSlider();
               StringBuilder builder = new StringBuilder("FFT Vertical Position (");
               int unit = scope.renderer.scaleType;
               try {
                  unitName = SpectrumSettings.UNIT_NAMES[unit];
               } catch (Exception e) {}
               String title = builder.append(unitName).append(')').toString();
               Check.notNullParameter(title, "title");
               Bundle bundle = new Bundle();
               bundle.putString("key-title", title);
               dialog.setArguments(bundle);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "FftVertPosDialog";
            } else {
               Channel channel = menu.device.getCurrentRange();
               if (channel == null) {
                  return;
               }

               ChannelOffsetSlider positionDialog = new ChannelOffsetSlider();
               // The offset is divided by one million in float for a dialog titled in volts, so
               // 2500000 is shown as 2.5.
               float position = (float) channel.getOffsetPercent() / 1000000;
               String title = channel.getShortName() + " Position (Volts)";
               Check.notNullParameter(title, "title");
               ChannelAction.setup(positionDialog, title, position, null).putInt("key-channel-id", channel.channelIndex);
               fragmentManager = activity.getSupportFragmentManager();
               tag = "VertPosDialogFragment";
               dialog = positionDialog;
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         // Horizontal scale: the FFT view edits the span, and other modes get the timebase dialog
         // built from the scope.
         case 5: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            int displayMode = scope.device.getMode();
            FragmentActivity activity = menu.activity;
            DialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            if (displayMode == 2) {
               SpanAction spanDialog = new SpanAction();
               dialog = spanDialog;
               ChannelAction.prefixValue(spanDialog, "Span");
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "FftSpanDialog";
            } else {
               dialog = ScoppyMenuHelper.createTimebaseSetting(scope);
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "HorzScaleDialog";
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         // Horizontal position: the FFT view edits the centre frequency, and other modes edit the
         // offset in divisions.
         case 6: {
            Check.notNullParameter(menu, "this$0");
            ScopeController scope = menu.scope;
            int displayMode = scope.device.getMode();
            FragmentActivity activity = menu.activity;
            DialogFragment dialog;
            FragmentManager fragmentManager;
            String tag;
            if (displayMode == 2) {
               CentreFrequencyAction centreDialog = new CentreFrequencyAction();
               dialog = centreDialog;
               ChannelAction.prefixValue(centreDialog, "Center");
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "FftCentreDialog";
            } else {
               // the screen spans 10 divisions
               float position = (float) scope.getOffset() / scope.getSnapshot().pointCount * 10;
               PositionSlider positionDialog = new PositionSlider();
               dialog = positionDialog;
               // Shown with one decimal place. An offset of a quarter of the width reads 2.5 divs.
               // Because the division is in float, a width of 0 gives Infinity or NaN rather
               // than an exception.
               ChannelAction.setup(positionDialog, "Horz. Position (divs)", position, "%2.1f");
               fragmentManager = activity.getSupportFragmentManager();
               Check.notNullValue(fragmentManager, "activity.supportFragmentManager");
               tag = "HorzPosDialog";
            }

            dialog.show(fragmentManager, tag);
            return;
         }
         case 7: {
            Check.notNullParameter(menu, "this$0");
            // The collapse button's id is what onMenuButtonClicked() receives, so the menu's views must
            // already be bound.
            View collapseButton = menu.collapseButton;
            if (collapseButton == null) {
               Check.uninitialized("collapseButton");
               throw null;
            }

            int id = collapseButton.getId();
            menu.menuManager.onMenuButtonClicked(menu, id);
            return;
         }
         case 8: {
            Check.notNullParameter(menu, "this$0");
            // The run toggle is posted rather than run directly, like the ActionTask codes.
            SharedHelper.postSafely(new RunToggleAction(menu));
            return;
         }
         case 9: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 25));
            return;
         }
         case 10:
            Check.notNullParameter(menu, "this$0");
            // Codes 10 and 11 push the NONE and AUTO acquisition modes at once, with none of the
            // demo check that code 12 does.
            menu.pushSettings(AcquisitionMode.NONE, menu.device);
            return;
         case 11:
            Check.notNullParameter(menu, "this$0");
            menu.pushSettings(AcquisitionMode.AUTO, menu.device);
            return;
         case 12: {
            Check.notNullParameter(menu, "this$0");
            InputController device = menu.device;
            // NORMAL is refused in demo mode (type 204); the toggle is unchecked again after the
            // message so it does not stay shown as on.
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
            // The trigger level dialog starts from the level currently held in the scope's channel
            // config.
            ChannelAction.setup(levelDialog, "Trig. Level (Volts)", scope.channelConfig.getLevel(), null);
            levelDialog.show(menu.activity.getSupportFragmentManager(), "TrigLevelDialogFragment");
            return;
         }
         // Every unlisted code, including any code above 13, opens the trigger dialog.
         default:
            Check.notNullParameter(menu, "this$0");
            TriggerDialogFragment.Companion.show(menu.activity);
            return;
      }
   }
}
