/*
 * Calls one YtControlsMenu refresh method picked by step: 0 updates the vertical channels, 1 the
 * run buttons, and 2 or any other value the trigger controls. Each branch checks that owner is not
 * null before calling.
 */
package app.controls;

import app.util.Check;

public final class StepRunnable implements Runnable {
   /**
    * Values above 2 need no branch of their own; ResultHandler posts 3 and gets the default.
    */
   public final int step;
   public final YtControlsMenu owner;

   public StepRunnable(YtControlsMenu owner, int step) {
      this.step = step;
      this.owner = owner;
   }

   @Override
   public final void run() {
      int step = this.step;
      YtControlsMenu owner = this.owner;
      switch (step) {
         case 0:
            {
               Check.checkNotNull(owner, "this$0");
               owner.updateVertChannels();
               break;
            }
         case 1:
            {
               Check.checkNotNull(owner, "this$0");
               owner.updateRunButtons();
            break;
         }
         case 2:
            {
               Check.checkNotNull(owner, "this$0");
               owner.updateTriggerControls();
            break;
         }
         default:
            {
               Check.checkNotNull(owner, "this$0");
               owner.updateTriggerControls();
         }
      }
   }
}
