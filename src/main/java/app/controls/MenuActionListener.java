/*
 * Acts as the click handler for each button of the main menu bar, with actionId choosing the
 * button's behaviour. Most branches do one of three things: open a dialog, post a DeferredAction
 * or RunToggleAction through SharedHelper.postSafely, or build a PopupMenu anchored on the button.
 * A popup's selections go to a MenuSelectionListener whose menuId names the menu, except the
 * channels popup, which uses a ChannelMenuListener. Anchor buttons are read from MainMenu fields
 * that must be set before the click, or the branch throws.
 */
package app.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.billing.PremiumStore;
import app.data.ScoppyHelper;
import app.device.SharedHelper;
import app.dialog.SignalGenDialogFragment;
import app.eventloop.ContextUtils;
import app.util.Check;

import xyz.zenlenex.billing.InAppPurchaseActivity;
import xyz.zenlenex.scoppy.R;

import java.util.concurrent.ConcurrentHashMap;

public final class MenuActionListener implements View.OnClickListener {
    public final int actionId;
    public final MainMenu host;

    public MenuActionListener(MainMenu mainMenu, int i) {
        this.actionId = i;
        this.host = mainMenu;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainMenu mainMenu = this.host;
        switch (this.actionId) {
            case 0:
                // Forwards the expand button's own id to the menu manager. MenuSelectionListener
                // calls the same method with rhs_expand_btn after an FFT choice.
                mainMenu.menuManager.onMenuButtonClicked(mainMenu, mainMenu.expandButton.getId());
                return;
            case 1:
                mainMenu.activity.finishAndRemoveTask();
                return;
            case 2:
                SignalGenDialogFragment.Companion.show(mainMenu.activity);
                return;
            case 3:
                View view2 = mainMenu.mathButton;
                // throwUninitialized reports the unset field. The throw null after it ensures the
                // branch ends here even if that call returns, and the same guard protects every
                // anchored popup below.
                if (view2 == null) {
                    Check.throwUninitialized("mathButton");
                    throw null;
                }
                FragmentActivity activity = mainMenu.activity;
                // The popup is rebuilt on every click, so its contents and check marks reflect the
                // state at that moment.
                PopupMenu popupMenu = new PopupMenu(activity, view2, 3);
                Menu menu = popupMenu.getMenu();
                ContextUtils.prepareMenu(menu);
                popupMenu.getMenuInflater().inflate(R.menu.maths_main_menu, menu);
                // The M1 and M2 check marks mirror whether ranges 4 and 5 are enabled. These are
                // the same ranges that DeferredAction codes 0 and 1 toggle when the items are
                // picked.
                menu.findItem(R.id.maths_main_menu_m1).setChecked(mainMenu.device.getRange(4).isEnabled());
                menu.findItem(R.id.maths_main_menu_m2).setChecked(mainMenu.device.getRange(5).isEnabled());
                popupMenu.setOnMenuItemClickListener(new MenuSelectionListener(mainMenu, 3));
                popupMenu.show();
                return;
            case 4:
                // Export is gated: when refreshSyncState with code 2 returns false, the
                // premium-required screen is shown and no popup opens.
                if (!ScoppyHelper.refreshSyncState(BillingGlobals.logger, mainMenu.activity.getApplicationContext(), 2)) {
                    AppContextProvider.showPremiumRequired(mainMenu.activity);
                    return;
                }
                View view3 = mainMenu.saveSamplesButton;
                if (view3 == null) {
                    Check.throwUninitialized("saveSamplesButton");
                    throw null;
                }
                FragmentActivity activity2 = mainMenu.activity;
                PopupMenu popupMenu2 = new PopupMenu(activity2, view3, 3);
                Menu menu2 = popupMenu2.getMenu();
                popupMenu2.getMenuInflater().inflate(R.menu.export_menu, menu2);
                popupMenu2.setOnMenuItemClickListener(new MenuSelectionListener(mainMenu, 2));
                popupMenu2.show();
                return;
            case 5:
                // Both posted actions run later through SharedHelper.postSafely, not inside the
                // click. Code 6's DeferredAction starts acquisition with the host's scope and
                // activity.
                SharedHelper.postSafely(new RunToggleAction(mainMenu));
                return;
            case 6:
                SharedHelper.postSafely(new DeferredAction(mainMenu, 2));
                return;
            case 7:
                ConcurrentHashMap entitlements = PremiumStore.entitlements;
                Context context = mainMenu.activity;
                Intent intent = new Intent(context, InAppPurchaseActivity.class);
                intent.setFlags(268566528);
                context.startActivity(intent);
                return;
            case 8:
                View view4 = mainMenu.settingsButton;
                if (view4 == null) {
                    Check.throwUninitialized("settingsButton");
                    throw null;
                }
                FragmentActivity activity3 = mainMenu.activity;
                PopupMenu popupMenu3 = new PopupMenu(activity3, view4, 3);
                Menu menu3 = popupMenu3.getMenu();
                popupMenu3.getMenuInflater().inflate(R.menu.settings_menu, menu3);
                // Settings choices go to MenuSelectionListener menu 1, where each listed item
                // opens its own dialog.
                popupMenu3.setOnMenuItemClickListener(new MenuSelectionListener(mainMenu, 1));
                popupMenu3.show();
                return;
            case 9:
                Button button = mainMenu.modeButton;
                if (button == null) {
                    Check.throwUninitialized("modeButton");
                    throw null;
                }
                FragmentActivity activity4 = mainMenu.activity;
                PopupMenu popupMenu4 = new PopupMenu(activity4, button, 3);
                Menu menu4 = popupMenu4.getMenu();
                popupMenu4.getMenuInflater().inflate(R.menu.mode_menu, menu4);
                // Exactly one mode is checked: logic analyser when the connection state reports
                // secondary, oscilloscope otherwise.
                menu4.findItem(R.id.mode_menu_oscilloscope).setChecked(!mainMenu.scope.device.isSecondary());
                menu4.findItem(R.id.mode_menu_logic_analyser).setChecked(mainMenu.scope.device.isSecondary());
                popupMenu4.setOnMenuItemClickListener(new MenuSelectionListener(mainMenu, 4));
                popupMenu4.show();
                return;
            case 10:
                View view5 = mainMenu.displayButton;
                if (view5 == null) {
                    Check.throwUninitialized("displayButton");
                    throw null;
                }
                FragmentActivity activity5 = mainMenu.activity;
                PopupMenu popupMenu5 = new PopupMenu(activity5, view5, 3);
                Menu menu5 = popupMenu5.getMenu();
                ContextUtils.prepareMenu(menu5);
                popupMenu5.getMenuInflater().inflate(R.menu.display_menu, menu5);
                // Display choices go to menu 0, which rewrites the connection state's view flags
                // and posts it.
                popupMenu5.setOnMenuItemClickListener(new MenuSelectionListener(mainMenu, 0));
                popupMenu5.show();
                return;
            case 11:
                Context context2 = mainMenu.activity;
                // Any exception from parsing the link or starting the viewer is caught and shown
                // as an alert, so the click does not crash. One example is no installed app being
                // able to open the link.
                try {
                    Uri parse = Uri.parse("https://docs.example/app-help/");
                    context2.startActivity(new Intent("android.intent.action.VIEW", parse));
                    return;
                } catch (Exception unused) {
                    Check.showAlert(context2, null, "Oops. Something went wrong. Sorry.", null);
                    return;
                }
            case 12:
                View view6 = mainMenu.channelsButton;
                if (view6 == null) {
                    Check.throwUninitialized("channelsButton");
                    throw null;
                }
                FragmentActivity activity6 = mainMenu.activity;
                // This popup uses the two-argument constructor. It passes itself to
                // ChannelMenuListener, which needs it to inflate the channel submenus and to find
                // the CH2 entry.
                PopupMenu popupMenu6 = new PopupMenu(activity6, view6);
                Menu menu6 = popupMenu6.getMenu();
                popupMenu6.getMenuInflater().inflate(R.menu.channels_menu, menu6);
                popupMenu6.setOnMenuItemClickListener(new ChannelMenuListener(mainMenu, popupMenu6));
                popupMenu6.show();
                return;
            default:
                // Every actionId not matched above, including 13 and any other value, shows the
                // app's version details.
                Check.showMessage(mainMenu.activity, "App", "Version Code: 1030\nVersion Name:1.030");
                return;
        }
    }
}
