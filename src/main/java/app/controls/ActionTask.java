/*
 * Runs one control action of a YtControlsMenu, chosen by the integer kind fixed at construction,
 * as a Kotlin Function0 callback. invoke sends every kind to runAction, which reads the owner's
 * scope, device, repeaters and single button. Most kinds from 0 to 26 act directly on the scope,
 * the trigger state or ScoppyHelper. Several kinds instead hand a fresh ActionTask of a
 * neighbouring kind to SharedHelper.postSafely, so the same action can run either in place or
 * posted. Any kind above 26 or below 0 posts kind 26.
 */
package app.controls;

import android.widget.ToggleButton;

import app.channel.InputController;
import app.channel.TriggerEdge;
import app.channel.TriggerState;
import kotlin.Unit;
import app.data.ScoppyHelper;
import app.device.InputChannel;
import app.device.InputBase;
import app.device.SharedHelper;
import app.scope.ScopeController;
import app.session.DelayedTapHandler;
import app.task.LambdaBase;
import app.util.Check;
import kotlin.jvm.functions.Function0;


public final class ActionTask extends LambdaBase implements Function0 {
   /**
    * Selects the branch of runAction; values outside 0 to 26 fall to the default branch, which
    * posts kind 26.
    */
   public final int kind;
   /**
    * Supplies everything the actions touch: scope, device, the repeater handlers and the single
    * button.
    */
   public final YtControlsMenu owner;

   public ActionTask(YtControlsMenu owner, int kind) {
      super(0);
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      Unit unit = Unit.INSTANCE;
      switch (kind) {
         case 0:
            { runAction();
            break; }
         case 1:
            { runAction();
            break; }
         case 2:
            { runAction();
            break; }
         case 3:
            { runAction();
            break; }
         case 4:
            { runAction();
            break; }
         case 5:
            { runAction();
            break; }
         case 6:
            { runAction();
            break; }
         case 7:
            { runAction();
            break; }
         case 8:
            { runAction();
            break; }
         case 9:
            { runAction();
            break; }
         case 10:
            { runAction();
            break; }
         case 11:
            { runAction();
            break; }
         case 12:
            { runAction();
            break; }
         case 13:
            { runAction();
            break; }
         case 14:
            { runAction();
            break; }
         case 15:
            { runAction();
            break; }
         case 16:
            { runAction();
            break; }
         case 17:
            { runAction();
            break; }
         case 18:
            { runAction();
            break; }
         case 19:
            { runAction();
            break; }
         case 20:
            { runAction();
            break; }
         case 21:
            { runAction();
            break; }
         case 22:
            { runAction();
            break; }
         case 23:
            { runAction();
            break; }
         case 24:
            { runAction();
            break; }
         case 25:
            { runAction();
            break; }
         case 26:
            { runAction();
            break; }
         default:
            { runAction();
         } 
      }
      return unit;
   }

   public final void runAction() {
      int kind = this.kind;
      YtControlsMenu owner = this.owner;
      switch (kind) {
         case 0:
            {
               // Device mode 2 routes the update to displayControl; every other mode updates
               // timebaseControl.
               ScopeController scope = owner.scope;
               Check.checkNotNull(scope, "scoppy");
               if (scope.device.getMode() == 2) {
                  scope.displayControl.update(scope);
               } else {
                  scope.timebaseControl.update(scope);
               }
   break;
            }
            case 1:
            {
               // Calls adjustLevel with +4 on the channel at the trigger's position; if the level
               // is then at or above the returned pair's second value, pending work on
               // triggerLevelMoreRepeater is cancelled. A null channel at that position skips the
               // whole step.
               TriggerState trigger = owner.scope.channelConfig;
               InputBase activeMode = owner.device.getActiveMode();
               int position = trigger.getPosition();
               // The trigger position is used directly as an index into the active mode's
               // channels, so it must lie inside that array.
               InputChannel channel = activeMode.channels[position];
               if (channel != null) {
                  float voltage = ((Number)trigger.adjustLevel(channel, 4).second).floatValue();
                  if (trigger.getLevel() >= voltage) {
                     DelayedTapHandler repeater = owner.triggerLevelMoreRepeater;
                     if (repeater != null) {
                        repeater.cancelPending();
                     }
                  }
               }
   break;
            }
            case 2:
            {
               // Posts kind 1 rather than running it here; kinds 6, 9, 11, 14, 16, 19, 21 and 24
               // follow the same pattern with the kind just below them.
               SharedHelper.postSafely(new ActionTask(owner, 1));
   break;
            }
            case 3:
            {
               owner.scope.channelConfig.setEdge(TriggerEdge.RISING_EDGE);
   break;
            }
            case 4:
            {
               owner.scope.channelConfig.setEdge(TriggerEdge.FALLING_EDGE);
   break;
            }
            case 5:
            {
   // When adjustVoltageStep returns true for a step of -1, pending work on vertScaleLessRepeater
   // is cancelled; case 8 does the same with +1 and vertScaleMoreRepeater.
   if (ScoppyHelper.adjustVoltageStep(owner.scope, -1)) {
               DelayedTapHandler repeater = owner.vertScaleLessRepeater;
               if (repeater != null) {
                  repeater.cancelPending();
               }
            }

   break;
            }
            case 6:
            {
               SharedHelper.postSafely(new ActionTask(owner, 5));
   break;
            }
            case 7:
            {
               ScoppyHelper.autoVoltageScale(owner.scope);
   break;
            }
            case 8:
            {
   if (ScoppyHelper.adjustVoltageStep(owner.scope, 1)) {
               DelayedTapHandler repeater = owner.vertScaleMoreRepeater;
               if (repeater != null) {
                  repeater.cancelPending();
               }
            }

   break;
            }
            case 9:
            {
               SharedHelper.postSafely(new ActionTask(owner, 8));
   break;
            }
            case 10:
            {
               // Cases 10 and 13 pass opposite offsets of -4 and +4; cases 15 and 18, and cases 20
               // and 23, pair +1 and -1 the same way for time scale and vertical scale.
               ScoppyHelper.adjustVerticalOffset(owner.scope, -4);
   break;
            }
            case 11:
            {
               SharedHelper.postSafely(new ActionTask(owner, 10));
   break;
            }
            case 12:
            {
               ScoppyHelper.resetZoom(owner.scope);
   break;
            }
            case 13:
            {
               ScoppyHelper.adjustVerticalOffset(owner.scope, 4);
   break;
            }
            case 14:
            {
               SharedHelper.postSafely(new ActionTask(owner, 13));
   break;
            }
            case 15:
            {
               ScoppyHelper.adjustTimeScale(owner.scope, 1);
   break;
            }
            case 16:
            {
               SharedHelper.postSafely(new ActionTask(owner, 15));
   break;
            }
            case 17:
            {
               ScoppyHelper.centerVertical(owner.scope);
   break;
            }
            case 18:
            {
               ScoppyHelper.adjustTimeScale(owner.scope, -1);
   break;
            }
            case 19:
            {
               SharedHelper.postSafely(new ActionTask(owner, 18));
   break;
            }
            case 20:
            {
               ScoppyHelper.adjustVerticalScale(owner.scope, -1);
   break;
            }
            case 21:
            {
               SharedHelper.postSafely(new ActionTask(owner, 20));
   break;
            }
            case 22:
            {
               ScoppyHelper.resetTrigger(owner.scope);
   break;
            }
            case 23:
            {
               ScoppyHelper.adjustVerticalScale(owner.scope, 1);
   break;
            }
            case 24:
            {
               SharedHelper.postSafely(new ActionTask(owner, 23));
   break;
            }
            case 25:
            {
               // Scope mode 3 ends in onCleanup on the calibration's active mode; any other mode
               // starts acquisition through ScoppyHelper with the activity and the single button.
               int mode = owner.scope.getMode();
               ScopeController scope = owner.scope;
               if (mode == 3) {
                  Check.checkNotNull(scope, "scoppy");
                  InputController.uiPoster.getCalibration(scope.host).getActiveMode().onCleanup();
               } else {
                  ToggleButton singleButton = owner.singleButton;
                  // A null singleButton goes to Check.fail; the throw null after it stops the
                  // method even if fail returns, since throwing null raises a
                  // NullPointerException.
                  if (singleButton == null) {
                     Check.fail("singleButton");
                     throw null;
                  }

                  ScoppyHelper.startAcquisition(scope, owner.activity, singleButton);
               }
   break;
            }
            case 26:
            {
               // Mirror of case 1: adjustLevel with -4, compared against the pair's first value,
               // with an at-or-below level cancelling triggerLevelLessRepeater.
               TriggerState trigger = owner.scope.channelConfig;
               InputBase activeMode = owner.device.getActiveMode();
               int position = trigger.getPosition();
               InputChannel channel = activeMode.channels[position];
               if (channel != null) {
                  float voltage = ((Number)trigger.adjustLevel(channel, -4).first).floatValue();
                  if (trigger.getLevel() <= voltage) {
                     DelayedTapHandler repeater = owner.triggerLevelLessRepeater;
                     if (repeater != null) {
                        repeater.cancelPending();
                     }
                  }
               }
   break;
            }
            default:
            {
               // Every kind not listed, including negative ones, posts kind 26.
               SharedHelper.postSafely(new ActionTask(owner, 26));
         }
      }
   }
}
