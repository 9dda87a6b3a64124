/*
 * Handles long presses on YtControlsMenu buttons, chosen by an integer code; any code other than 0
 * to 3 calls applyChannel on the scope with the menu's input controller.
 */
package app.controls;

import android.view.View;


import app.device.SharedHelper;

import app.util.Check;


/**
 * Long-press counterpart for YtControlsMenu. Codes 0 to 3 each post a different ActionTask
 * action.
 */
public final class MenuLongClickListener implements View.OnLongClickListener {
   public final int action;
   public final YtControlsMenu menu;

   public MenuLongClickListener(YtControlsMenu menu, int action) {
      this.action = action;
      this.menu = menu;
   }

   @Override
   public final boolean onLongClick(View view) {
      int action = this.action;
      YtControlsMenu menu = this.menu;
      switch (action) {
         case 0: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 7));
            // Returning true marks the long press as consumed, so Android does not also deliver a
            // click to the view's click listener.
            return true;
         }
         case 1: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 12));
            return true;
         }
         case 2: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 17));
            return true;
         }
         case 3: {
            Check.notNullParameter(menu, "this$0");
            SharedHelper.postSafely(new ActionTask(menu, 22));
            return true;
         }
         // Unlike codes 0 to 3, this calls the scope directly instead of posting the work through
         // SharedHelper.postSafely.
         default:
            Check.notNullParameter(menu, "this$0");
            menu.scope.applyChannel(menu.device);
            return true;
      }
   }
}
