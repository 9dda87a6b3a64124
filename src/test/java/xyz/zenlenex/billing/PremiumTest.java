package xyz.zenlenex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.billing.BillingManager;
import app.billing.PremiumStore;
import app.channel.Channel;
import app.channel.InputController;
import app.device.FreshStart;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Premium with the Play Billing stand-in (unpaid): the purchase screen and what premium gates. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * The product id that keys the SKU details map and the entitlement map.
     */
    private static final String LIFETIME = "scoppy.premium.lifetime";

    /** The billing state is app-wide: a new process starts with none. */
    @Before
    public void freshBilling() {
        // JUnit runs every test in one JVM, so without this reset a purchase list or entitlement
        // set by one test would carry into the next.
        BillingClient.setTestPurchases(null);
        BillingManager.instance = null;
        BillingManager.pendingPurchases = null;
        BillingManager.skuDetailsMap.clear();
        PremiumStore.entitlements.clear();
        PremiumStore.purchasesById.clear();
        PremiumStore.pendingIds.clear();
        PremiumStore.unacknowledgedIds.clear();
        PremiumStore.isChecking = false;
        BillingGlobals.reconnecting = false;
        // Pointed at Robolectric's application before any screen is built.
        AppContextProvider.application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared here as well, so the signed purchase set by
        // aPurchaseThatDoesNotVerifyGrantsNothing does not outlive its test.
        BillingClient.setTestPurchases(null);
        FreshStart.reset();
    }

    /** Runs the main looper (its clock too) until condition holds; background work runs on real threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            // Each pass advances the looper clock 100 ms but sleeps only 10 ms, so delayed posts
            // fire fast: a 10 s delay is reached after about 1 s of sleeping.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so waits can compare with equals
        // without a null check.
        return dialog == null ? "" : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** Starts the purchase screen with intent and lets it load (the stand-in answers on the main looper). */
    private static InAppPurchaseActivity openPurchaseScreen(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible.
        InAppPurchaseActivity screen = Robolectric.buildActivity(InAppPurchaseActivity.class, intent).setup().get();
        // All three must hold: the screen shown, the purchase list fetched, and the lifetime
        // product's details cached.
        waitFor(() -> screen.scrollView.getVisibility() == View.VISIBLE && BillingManager.pendingPurchases != null
                && BillingManager.skuDetailsMap.containsKey(LIFETIME));
        // One more idle runs whatever the load posted after the last condition became true.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void freeAppShowsAdAndUpgradeWhichOpensThePurchaseScreenAnsweringUnpaid() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        View ad = activity.findViewById(R.id.myadimage);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rhs_menu_upgrade_btn).getVisibility());
        // the ad opens the store page
        ad.performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the upgrade
        // click gets the upgrade intent rather than this store one.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        activity.findViewById(R.id.rhs_menu_upgrade_btn).performClick();
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppPurchaseActivity.class.getName(), upgrade.getComponent().getClassName());
        InAppPurchaseActivity screen = openPurchaseScreen(upgrade);

        // the product card: title, the stand-in's price, offered (not bought)
        View card = screen.findViewById(R.id.in_app_purchase_product_wrapper0);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(screen.getString(R.string.zmp_one_time_payment), text(card, R.id.in_app_purchase_product_title));
        assertEquals(BillingClient.PRICE, text(card, R.id.in_app_purchase_product_price));
        assertEquals("No ads\nAll channels", text(card, R.id.in_app_purchase_product_desc));
        // Hidden because the intent carries no debug extra; debugModeShowsTheBillingState covers
        // the shown case.
        assertEquals(View.GONE, screen.findViewById(R.id.in_app_purchase_debug_wrapper).getVisibility());

        // Upgrade: the billing flow is refused, the screen says why, nothing is bought
        card.findViewById(R.id.in_app_purchase_product_upgrade_button).performClick();
        // Compares against the app's own text for response code 3, so the test follows any wording
        // change in describeResponseCode.
        waitFor(() -> latestMessage().equals(BillingManager.describeResponseCode(3)));
        assertFalse(PremiumStore.hasPremium(screen, true));

        // Refresh: progress, then the card again, still offered
        shadowOf(screen).clickMenuItem(R.id.iap_activity_refresh_item);
        // After one idle the progress panel must already show; the wait below then covers the
        // reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.progressWrapper.getVisibility());
        waitFor(() -> screen.scrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.in_app_purchase_product_upgrade_button).getVisibility());

        // Purchase details: none
        shadowOf(screen).clickMenuItem(R.id.iap_activity_purchase_details);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No purchases", latestMessage());

        // Up: handled, toward the main screen (the host's task switch is not run here)
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(ScopeActivity.class.getName(), NavUtils.getParentActivityName(screen));
    }

    @Test
    public void aPurchaseThatDoesNotVerifyGrantsNothing() throws Exception {
        // signed with no key the app accepts: the app's signature check stays in force
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.0001\",\"productId\":\"" + LIFETIME + "\",\"purchaseState\":0,"
                        + "\"purchaseToken\":\"tokenvalue\",\"acknowledged\":true}",
                "c2lnbmF0dXJl")));
        InAppPurchaseActivity screen = openPurchaseScreen(new Intent());
        // The map holds null until the check has run and FALSE once the purchase was found not to
        // entitle, so the wait and the assert below test different things.
        waitFor(() -> PremiumStore.entitlements.get(LIFETIME) != null);

        assertEquals(Boolean.FALSE, PremiumStore.entitlements.get(LIFETIME));
        assertFalse(PremiumStore.hasPremium(screen, false));
        assertTrue(AppContextProvider.shouldShowAd());
        // the purchase is listed, the card still offers the upgrade
        shadowOf(screen).clickMenuItem(R.id.iap_activity_purchase_details);
        shadowOf(Looper.getMainLooper()).idle();
        // The listing shows the order and product ids, with the token written as [token] rather
        // than its value.
        assertEquals("Order Id: GPA.0001 [token]\nProduct Id: " + LIFETIME + "\n", latestMessage());
        View card = screen.findViewById(R.id.in_app_purchase_product_wrapper0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.in_app_purchase_product_upgrade_button).getVisibility());
    }

    @Test
    public void debugModeShowsTheBillingState() throws Exception {
        // The debug extra turns on both the screen's debug panel and each card's debug wrapper.
        InAppPurchaseActivity screen = openPurchaseScreen(new Intent().putExtra("debug", true));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.in_app_purchase_debug_wrapper).getVisibility());
        View card = screen.findViewById(R.id.in_app_purchase_product_wrapper0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.in_app_purchase_product_dbg_wrapper).getVisibility());
        // after a refresh it shows the purchase state the query found
        shadowOf(screen).clickMenuItem(R.id.iap_activity_refresh_item);
        waitFor(() -> screen.debugText.getText().toString().contains(
                "productId=" + LIFETIME + "\n  GoogleBilling: isPurchased=false"));
        // the product's details
        card.findViewById(R.id.in_app_purchase_product_dbg_detailsbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestMessage().startsWith("SkuDetails: {\"productId\":\"" + LIFETIME + "\""));
        // Billing Info: the manager's state and the debug text
        screen.onDumpBillingInfoClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        String info = latestMessage();
        assertTrue(info, info.startsWith("client.isReady=true\nready=true\nconnecting=false"));
        // The dump ends with the debug text the screen already shows, so both are read after the
        // refresh above.
        assertTrue(info, info.contains("purchases=[]") && info.endsWith(screen.debugText.getText().toString()));
    }

    @Test
    public void billingErrorsSayWhetherTheNetworkIsDown() throws Exception {
        InAppPurchaseActivity screen = openPurchaseScreen(new Intent());
        BillingResult failed = BillingResult.newBuilder().setResponseCode(2).build();
        // Robolectric starts with an active network, so this first report adds the question about
        // the internet.
        BillingManager.reportNetworkError(BillingManager.getInstance(), failed, "Error getting Premium Purchase details");
        waitFor(() -> latestMessage().equals("Error getting Premium Purchase details. Are you connected to the internet?"));
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same report switches to the plain no-network text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BillingManager.reportNetworkError(BillingManager.getInstance(), failed, "Error getting Premium Purchase details");
        waitFor(() -> latestMessage().equals("No network connection"));
    }

    @Test
    public void theFreeTierKeepsOnlyTheFreeChannels() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        InputController input = InputController.uiPoster.getCalibration(activity.scoppy.host);
        Channel ch1 = input.getRange(0);
        Channel ch2 = input.getRange(1);
        // CH2 is made visible so the free-tier pass has something to undo.
        ch2.setVisible(true);
        // the ad timer (ScopeTask 0, 10 s after start) re-applies the free tier
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> !ch2.isVisible());
        assertTrue(ch1.isVisible());
        // and the entitlement check of onResume (5 s after) found no purchase
        waitFor(() -> Boolean.FALSE.equals(PremiumStore.entitlements.get(LIFETIME)));
    }

    @Test
    public void mathChannelsNeedPremiumOnABoardInput() throws Exception {
        ScopeActivity activity = FreshStart.start(100L);
        Channel m1 = InputController.uiPoster.getCalibration(activity.scoppy.host).getRange(4);
        assertFalse(m1.isEnabled());
        // The popup's click listener is called directly with the M1 item instead of a tap.
        activity.findViewById(R.id.rhs_menu_maths_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupMenu maths = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(maths).getOnMenuItemClickListener().onMenuItemClick(maths.getMenu().findItem(R.id.maths_main_menu_m1));
        waitFor(() -> latestMessage().equals("This feature requires the premium upgrade."));
        // The refusal leaves M1 off, as it started.
        assertFalse(m1.isEnabled());
    }
}
