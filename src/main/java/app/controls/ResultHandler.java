/*
 * Result callback that reacts to scope or trigger events by posting a StepRunnable through
 * SharedHelper.runOnMainThread. Kinds 0 and 1 expect a ScopeController and post step 1 or step 2
 * respectively. Any other kind expects a TriggerState and posts step 3, which StepRunnable handles
 * like step 2.
 */
package app.controls;

import app.channel.TriggerState;
import app.device.SharedHelper;
import app.scope.ScopeController;
import app.session.ResultListener;
import app.util.Check;


public final class ResultHandler implements ResultListener {
   public final int kind;
   public final YtControlsMenu owner;

      public ResultHandler(YtControlsMenu owner, int kind) {
         this.kind = kind;
         this.owner = owner;
      }

   @Override
   public final void onResult(Object event) {
      switch (kind) {
         case 0:
            { handleEvent((ScopeController) event);
            break; }
         case 1:
            { handleEvent((ScopeController) event);
            break; }
         default:
            {
               Check.checkNotNull((TriggerState) event, "t");
               SharedHelper.runOnMainThread(new StepRunnable(owner, 3));
         }
      }
   }

   public final void handleEvent(ScopeController t) {
      int kind = this.kind;
      YtControlsMenu owner = this.owner;
      switch (kind) {
         case 0:
            {
               Check.checkNotNull(t, "t");
               SharedHelper.runOnMainThread(new StepRunnable(owner, 1));
	 break;
}

               default:
               {
               Check.checkNotNull(t, "t");
                  SharedHelper.runOnMainThread(new StepRunnable(owner, 2));
         }
      }
   }
}
