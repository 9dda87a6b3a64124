/*
 * Wraps one menu action, picked by an integer code, as a no-argument function that the menu
 * listeners post through SharedHelper.postSafely instead of running it during the click. Codes 0
 * and 1 toggle the channels from ranges 4 and 5, and code 2 starts acquisition. Code 3 and any
 * other code reset the scope's connection state into one of two modes and reconfigure it.
 */
package app.controls;

import kotlin.Unit;
import app.data.ScoppyHelper;
import kotlin.jvm.functions.Function0;
import app.scope.ConnectionState;
import app.task.LambdaBase;

public final class DeferredAction extends LambdaBase implements Function0 {
   public final int $actionType;
   public final MainMenu host;

   public DeferredAction(MainMenu $controls, int $actionType) {
      super(0);
      this.$actionType = $actionType;
      this.host = $controls;
   }

   /**
    * Codes 3 and above both clear paused and active and then call configure. They differ only in
    * whether primary or secondary is set, and in mode 0 versus mode 3.
    */
   public final void runAction() {
      switch(this.$actionType) {
      case 0:
         MainMenu.toggleChannel(this.host, this.host.device.getRange(4));
         break;
      case 1:
         MainMenu.toggleChannel(this.host, this.host.device.getRange(5));
         break;
      case 2:
         ScoppyHelper.startAcquisition(this.host.scope, this.host.activity, null);
         break;
      case 3:
         ConnectionState state = this.host.scope.device;
         state.primary = true;
         state.secondary = false;
         state.paused = false;
         state.active = false;
         state.mode = 0;
         state.configure(this.host.scope);
         break;
      default:
         state = this.host.scope.device;
         state.primary = false;
         state.secondary = true;
         state.paused = false;
         state.active = false;
         state.mode = 3;
         state.configure(this.host.scope);
      }

   }

   @Override
   public Object invoke() {
      switch(this.$actionType) {
      case 0:
         this.runAction();
         break;
      case 1:
         this.runAction();
         break;
      case 2:
         this.runAction();
         break;
      case 3:
         this.runAction();
         break;
      default:
         this.runAction();
      }

      return Unit.INSTANCE;
   }
}
