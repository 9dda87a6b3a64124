package app.controls;

import app.scope.ScopeController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Run/stop button of MainMenu and YtControlsMenu: a running (1) or armed single-shot (3) scope
 * stops (2); a stopped one runs.
 */
public final class RunToggleAction implements Function0 {
   public final BaseMenu menu;

   public RunToggleAction(BaseMenu menu) {
      this.menu = menu;
   }

   @Override
   public final Object invoke() {
      ScopeController scope = menu.scope;
      int mode = scope.getMode();
      scope.setMode(mode == 1 || mode == 3 ? 2 : 1);
      return Unit.INSTANCE;
   }
}
