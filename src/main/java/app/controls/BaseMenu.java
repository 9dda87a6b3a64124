/*
 * Abstract base for the app's menus: it stores the hub it was created from and a visibility flag,
 * and derives the scope and input controller from that hub once, when the object is built.
 * Subclasses give a layout id and bind their views in initViews.
 */
package app.controls;

import app.channel.InputController;
import app.constraints.ScopeHub;
import app.scope.ScopeController;
import app.text.TextCheck;

import app.util.Check;

/**
 * menuManager.cache must be a ScopeController or the cast fails. scope and device are fixed at
 * construction.
 */
public abstract class BaseMenu extends TextCheck {
   public final ScopeHub menuManager;
   public boolean visible;
   public final ScopeController scope;
   public final InputController device;

   public BaseMenu(ScopeHub menuManager, boolean visible) {
      super();
      Check.notNullParameter(menuManager, "menuManager");
      this.menuManager = menuManager;
      this.visible = visible;
      this.scope = (ScopeController) menuManager.cache;
      // The input controller is looked up from the scope's host, so it belongs to the scope taken
      // from the hub just above.
      this.device = InputController.uiPoster.getCalibration(this.scope.host);
   }

   /**
    * Only stores the flag; a subclass that must redraw when visibility changes overrides this.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public abstract int getLayoutId();

   public abstract void initViews();
}
