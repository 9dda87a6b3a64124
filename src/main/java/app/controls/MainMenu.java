/*
 * Drives the right-hand main menu of the scope screen. initViews looks up each button in the
 * activity, gives each one a MenuActionListener with a fixed code, builds the two mode labels,
 * registers an observer on the scope's command queue and then calls update. update redraws the
 * buttons from the current input type, the scope's device and mode, and the visibility flag;
 * setVisible triggers it, and reset removes the observer again. Because update needs every view
 * bound, initViews must run before update or setVisible. toggleChannel is a static helper that
 * flips a channel on or off, subject to a sync check.
 */
package app.controls;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.data.ScoppyHelper;
import app.sheet.EventDispatcher;
import app.channel.Channel;
import app.channel.InputController;
import app.constraints.ScopeHub;
import app.scope.ScopeController;
import app.device.InputBase;
import app.device.SharedHelper;



import app.util.Check;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class MainMenu extends BaseMenu {
   /**
    * View fields stay null until initViews binds them; update and initViews reach
    * Check.uninitialized followed by throw null when one is still null.
    */
   public View expandButton;
   public ImageButton mainMenuRunButton;
   public ImageButton mainMenuSingleButton;
   public View upgradeButton;
   public View settingsButton;
   public Button modeButton;
   public Button displayButton;
   public View helpButton;
   public View aboutButton;
   public View exitButton;
   public View channelsButton;
   public View mathButton;
   public View saveSamplesButton;
   public View pwmSigGenButton;
   /**
    * Both mode labels are built in initViews; update shows one or the other depending on whether
    * the scope's device is secondary.
    */
   public SpannableString modeButtonScopeText;
   public SpannableString modeButtonLogicAnalyserText;
   public final FragmentActivity activity;
   /**
    * Created once per menu, so the same instance is added to the command queue in initViews and
    * removed in reset.
    */
   public final EventDispatcher scopeObserver;

   /**
    * menuManager is checked again here although the superclass already checked it; the activity is
    * kept for view lookups and for the premium prompt.
    */
   public MainMenu(ScopeActivity activity, ScopeHub menuManager, boolean visible) {
      super(menuManager, visible);
      Check.notNullParameter(activity, "activity");
      Check.notNullParameter(menuManager, "menuManager");
      this.activity = activity;
      this.scopeObserver = new EventDispatcher(6, this);
   }

   /**
    * Toggles the channel when allowed and forces it off when not, then refreshes the controller
    * and the active mode. Example: a non-demo channel that is off, with the sync check returning
    * false, stays off, the mode is refreshed, and the premium prompt is shown.
    */
   public static final void toggleChannel(MainMenu menu, Channel channel) {
      int kind = channel.kind;
      Context applicationContext = menu.activity.getApplicationContext();
      // 204 is the demo input type
      boolean granted = ScoppyHelper.refreshSyncState(BillingGlobals.logger, applicationContext, 2) || kind == 204;
      // refreshSyncState is the left operand, so it always runs; a demo channel (kind 204) is
      // allowed even when it returns false.
      if (granted) {
         channel.setEnabled(!channel.isEnabled());
      } else {
         // Without permission the channel is forced off rather than toggled, so a denied tap can
         // never turn a channel on.
         channel.setEnabled(false);
      }

      // Enabling also makes the channel visible; disabling leaves its visibility unchanged.
      if (channel.isEnabled()) {
         channel.setVisible(true);
      }

      // The controller dispatches its events first, and the active mode then updates its channels
      // from the scope; both steps run whether or not the change was allowed.
      InputController device = menu.device;
      device.dispatchEvents(device);
      InputBase activeMode = device.getActiveMode();
      ScopeController scope = menu.scope;
      Check.notNullParameter(scope, "scp");
      activeMode.updateChannels(scope);
      // The prompt is scheduled on the main thread only after the channel state and the mode have
      // been updated.
      if (!granted) {
         SharedHelper.runOnMainThread(() -> AppContextProvider.showPremiumRequired(menu.activity));
      }
   }

   @Override
   public final void reset() {
      // Removes the observer added at the end of initViews, so it stops receiving events from the
      // scope's command queue.
      this.scope.commandQueue.removeListener(this.scopeObserver);
   }

   @Override
   public final void update() {
      // Needs all views bound by initViews; a view that is still null reaches Check.uninitialized
      // and then throw null, so calling update too early throws.
      int type = this.device.getCurrentType();
      View upgradeButton = this.upgradeButton;
      if (upgradeButton == null) {
         Check.uninitialized("upgradeButton");
         throw null;
      }

      // 0 and 8 are View.VISIBLE and View.GONE: the upgrade button is shown only while the visible
      // flag is true.
      upgradeButton.setVisibility(this.visible ? 0 : 8);
      View singleButton = this.mainMenuSingleButton;
      if (singleButton == null) {
         Check.uninitialized("mainMenuSingleButton");
         throw null;
      }

      // The single-shot button, and the PWM button further down, are removed while the current
      // type is the demo type 204.
      singleButton.setVisibility(type == 204 ? 8 : 0);
      ScopeController scope = this.scope;
      TextView modeButton;
      SpannableString modeText;
      // A secondary device gets the logic analyzer label and also loses the display button below;
      // any other device shows the oscilloscope label and the display button.
      if (!scope.device.isSecondary()) {
         modeButton = this.modeButton;
         if (modeButton == null) {
            Check.uninitialized("modeButton");
            throw null;
         }

         modeText = this.modeButtonScopeText;
         if (modeText == null) {
            Check.uninitialized("modeButtonScopeText");
            throw null;
         }
      } else {
         modeButton = this.modeButton;
         if (modeButton == null) {
            Check.uninitialized("modeButton");
            throw null;
         }

         modeText = this.modeButtonLogicAnalyserText;
         if (modeText == null) {
            Check.uninitialized("modeButtonLogicAnalyserText");
            throw null;
         }
      }

      modeButton.setText(modeText, TextView.BufferType.SPANNABLE);
      View displayButton = this.displayButton;
      if (displayButton == null) {
         Check.uninitialized("displayButton");
         throw null;
      }

      displayButton.setVisibility(scope.device.isSecondary() ? 8 : 0);
      ImageView singleImage;
      int singleIcon;
      // Modes 1 and 3 both give the run button a stop icon and differ only in the single button's
      // icon, plus-one for 1 and sync for 3; any other mode shows a play icon and plus-one.
      if (scope.getMode() == 1) {
         ImageView runImage = this.mainMenuRunButton;
         if (runImage == null) {
            Check.uninitialized("mainMenuRunButton");
            throw null;
         }

         runImage.setImageResource(R.drawable.ic_baseline_stop_black_24);
         singleImage = this.mainMenuSingleButton;
         if (singleImage == null) {
            Check.uninitialized("mainMenuSingleButton");
            throw null;
         }

         singleIcon = R.drawable.ic_baseline_plus_one_24;
      } else if (scope.getMode() == 3) {
         ImageView runImage = this.mainMenuRunButton;
         if (runImage == null) {
            Check.uninitialized("mainMenuRunButton");
            throw null;
         }

         runImage.setImageResource(R.drawable.ic_baseline_stop_black_24);
         singleImage = this.mainMenuSingleButton;
         if (singleImage == null) {
            Check.uninitialized("mainMenuSingleButton");
            throw null;
         }

         singleIcon = R.drawable.ic_baseline_sync_24;
      } else {
         ImageView runImage = this.mainMenuRunButton;
         if (runImage == null) {
            Check.uninitialized("mainMenuRunButton");
            throw null;
         }

         runImage.setImageResource(R.drawable.ic_baseline_play_arrow_24);
         singleImage = this.mainMenuSingleButton;
         if (singleImage == null) {
            Check.uninitialized("mainMenuSingleButton");
            throw null;
         }

         singleIcon = R.drawable.ic_baseline_plus_one_24;
      }

      singleImage.setImageResource(singleIcon);
      View pwmSigGenButton = this.pwmSigGenButton;
      if (pwmSigGenButton == null) {
         Check.uninitialized("pwmSigGenButton");
         throw null;
      }

      pwmSigGenButton.setVisibility(type == 204 ? 8 : 0);
   }

   @Override
   public final int getLayoutId() {
      // Layout resource that holds the views initViews looks up.
      return R.layout.rhs_main_menu;
   }

   @Override
   public final void initViews() {
      // Every view is fetched from the activity rather than from an inflated menu view, so the
      // menu layout must already be part of the activity's content; a missing id fails the
      // notNullValue check.
      Activity activity = this.activity;
      View view = activity.findViewById(R.id.rhs_expand_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_expand_btn)");
      this.expandButton = view;
      view = activity.findViewById(R.id.main_menu_run_button);
      Check.notNullValue(view, "activity.findViewById(R.id.main_menu_run_button)");
      this.mainMenuRunButton = (ImageButton) view;
      view = activity.findViewById(R.id.main_menu_single_button);
      Check.notNullValue(view, "activity.findViewById(R.\u2026.main_menu_single_button)");
      this.mainMenuSingleButton = (ImageButton) view;
      view = activity.findViewById(R.id.rhs_menu_upgrade_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_upgrade_btn)");
      this.upgradeButton = view;
      view = activity.findViewById(R.id.rhs_menu_settings_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_settings_btn)");
      this.settingsButton = view;
      view = activity.findViewById(R.id.rhs_menu_mode_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_mode_btn)");
      this.modeButton = (Button) view;
      view = activity.findViewById(R.id.rhs_menu_display_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_display_btn)");
      this.displayButton = (Button) view;
      view = activity.findViewById(R.id.rhs_menu_help_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_help_btn)");
      this.helpButton = view;
      view = activity.findViewById(R.id.rhs_menu_about_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_about_btn)");
      this.aboutButton = view;
      view = activity.findViewById(R.id.rhs_menu_exit_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_exit_btn)");
      this.exitButton = view;
      view = activity.findViewById(R.id.rhs_menu_channels_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_channels_btn)");
      this.channelsButton = view;
      view = activity.findViewById(R.id.rhs_menu_maths_btn);
      Check.notNullValue(view, "activity.findViewById(R.id.rhs_menu_maths_btn)");
      this.mathButton = view;
      view = activity.findViewById(R.id.rhs_menu_save_samples_btn);
      Check.notNullValue(view, "activity.findViewById(R.\u2026hs_menu_save_samples_btn)");
      this.saveSamplesButton = view;
      view = activity.findViewById(R.id.rhs_menu_pwm_siggen_btn);
      Check.notNullValue(view, "activity.findViewById(R.\u2026.rhs_menu_pwm_siggen_btn)");
      this.pwmSigGenButton = view;

      // Each button gets a MenuActionListener whose integer code selects its action; the codes do
      // not follow button order (exit is 1, PWM 2, maths 3, save samples 4, run 5), so changing a
      // code changes what that button does.
      View button = this.expandButton;
      if (button == null) {
         Check.uninitialized("expandButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 0));
      button = this.mainMenuRunButton;
      if (button == null) {
         Check.uninitialized("mainMenuRunButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 5));
      button = this.mainMenuSingleButton;
      if (button == null) {
         Check.uninitialized("mainMenuSingleButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 6));
      button = this.upgradeButton;
      if (button == null) {
         Check.uninitialized("upgradeButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 7));
      button = this.settingsButton;
      if (button == null) {
         Check.uninitialized("settingsButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 8));

      // The second line of each mode label is drawn smaller
      SpannableString scopeText = this.modeButtonScopeText = new SpannableString("Mode\nOscilloscope");
      RelativeSizeSpan scopeTextSpan = new RelativeSizeSpan(0.8F);
      SpannableString storedScopeText = this.modeButtonScopeText;
      if (storedScopeText == null) {
         Check.uninitialized("modeButtonScopeText");
         throw null;
      }

      // Index 5 is just past the word Mode and its newline, so the 0.8 size span covers only the
      // mode name: in the 17-character scope label it runs from 5 to 17.
      scopeText.setSpan(scopeTextSpan, 5, storedScopeText.length(), 33);
      SpannableString logicText = this.modeButtonLogicAnalyserText = new SpannableString("Mode\nLogic Analyzer");
      RelativeSizeSpan logicTextSpan = new RelativeSizeSpan(0.8F);
      SpannableString storedLogicText = this.modeButtonLogicAnalyserText;
      if (storedLogicText == null) {
         Check.uninitialized("modeButtonLogicAnalyserText");
         throw null;
      }

      // The same span on the 19-character logic analyzer label runs from 5 to 19.
      logicText.setSpan(logicTextSpan, 5, storedLogicText.length(), 33);

      button = this.modeButton;
      if (button == null) {
         Check.uninitialized("modeButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 9));
      button = this.displayButton;
      if (button == null) {
         Check.uninitialized("displayButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 10));
      button = this.helpButton;
      if (button == null) {
         Check.uninitialized("helpButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 11));
      button = this.channelsButton;
      if (button == null) {
         Check.uninitialized("channelsButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 12));
      button = this.aboutButton;
      if (button == null) {
         Check.uninitialized("aboutButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 13));
      button = this.exitButton;
      if (button == null) {
         Check.uninitialized("exitButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 1));
      button = this.pwmSigGenButton;
      if (button == null) {
         Check.uninitialized("pwmSigGenButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 2));
      button = this.mathButton;
      if (button == null) {
         Check.uninitialized("mathButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 3));
      button = this.saveSamplesButton;
      if (button == null) {
         Check.uninitialized("saveSamplesButton");
         throw null;
      }

      button.setOnClickListener(new MenuActionListener(this, 4));
      // Save samples already received its listener above; here it is only made visible.
      button = this.saveSamplesButton;
      if (button == null) {
         Check.uninitialized("saveSamplesButton");
         throw null;
      }

      button.setVisibility(View.VISIBLE);
      // The observer is registered before the first update, and reset must remove it; update runs
      // last so the freshly bound views start out matching the current state.
      this.scope.commandQueue.addListener(this.scopeObserver);
      this.update();
   }

   @Override
   public final void setVisible(boolean visible) {
      // Unlike the base version, this also redraws at once, so the upgrade button follows the
      // flag; calling it before initViews fails inside update.
      this.visible = visible;
      this.update();
   }
}
