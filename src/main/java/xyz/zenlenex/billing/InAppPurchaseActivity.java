/*
 * Premium purchase screen that builds the product cards, sends their buttons to the shared
 * BillingManager and keeps the cards and status area current. onCreate installs two
 * PurchaseCallbacks as the manager's errorCallback and purchaseListener, and onDestroy clears
 * them. onCreate also registers each card in productViews under its product id, with any cached
 * SkuDetails. Button clicks connect the billing client and then either fetch missing details or
 * launch the billing flow, and redraws go through ProductViewUpdater instances of different kinds,
 * run on the main thread or posted with a delay.
 */
package xyz.zenlenex.billing;

import app.device.SharedHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.billing.BillingManager;
import app.billing.PremiumStore;
import app.billing.ProductClickListener;
import app.billing.ProductEntry;
import app.billing.ProductViewUpdater;
import app.billing.PurchaseCallbacks;

import app.channel.CompositeHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

import util.BackgroundExecutor;
import app.util.Logger;

import androidx.core.app.NavUtils;

import app.util.Check;

import xyz.zenlenex.scoppy.R;

/**
 * Implements in app purchase activity.
 */
public class InAppPurchaseActivity extends AppCompatActivity
{
    public static final int NO_RESULT = 0;

    /**
     * Set only when the activity was started with the debug extra; every debug-only branch tests
     * this field for null instead of reading the extra again.
     */
    public TextView debugText;

    /**
     * Cards keyed by product id. Each ProductEntry's skuDetails field is only read or written
     * while holding that entry's monitor.
     */
    public final ConcurrentHashMap<String, ProductEntry> productViews = new ConcurrentHashMap<>(1);

    /**
     * Kind 2 callbacks that onCreate installs as the billing manager's errorCallback.
     */
    public final PurchaseCallbacks connectedCallback = new PurchaseCallbacks(this, 2);

    /**
     * Kind 3 callbacks that onCreate installs as the billing manager's purchaseListener.
     */
    public final PurchaseCallbacks disconnectedCallback = new PurchaseCallbacks(this, 3);

    public View progressWrapper;

    public View scrollView;

    /**
     * Stores each SkuDetails on the card whose product id equals its getSku(). Details for
     * products without a card are dropped, a null list changes nothing, and no card is redrawn
     * here.
     */
    public static void updateSkuDetails(final InAppPurchaseActivity activity, final List list)
    {
        if (null != list)
        {
            for (final SkuDetails details : (List<SkuDetails>) list)
            {
                final String productId = details.getSku();
                final ProductEntry productEntry = (ProductEntry) activity.productViews.get(productId);
                if (null != productEntry)
                {
                    synchronized (productEntry)
                    {
                        productEntry.skuDetails = details;
                    }
                }
            }
        }
    }

    /**
     * Takes product details as updateSkuDetails does, then refreshes the product cards so the
     * prices show.
     */
    public static void applySkuDetails(final InAppPurchaseActivity activity, final List list)
    {
        updateSkuDetails(activity, list);
        activity.queryInventory();
    }

    /**
     * Shows the text in a message dialog, then refreshes the product cards.
     */
    public static void scoppyShowInfoAndQueryInventory(final InAppPurchaseActivity activity, final String text)
    {
        Check.showMessage(activity, null, text, null);
        activity.queryInventory();
    }

    /**
     * Runs scoppyShowInfoAndQueryInventory on BackgroundExecutor's handler after 100 ms instead of
     * at once.
     */
    public static void postDelayedUpdate(final InAppPurchaseActivity activity, final String text)
    {
        BackgroundExecutor.handler.postDelayed(() -> scoppyShowInfoAndQueryInventory(activity, text), 100L);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);

        progressWrapper = findViewById(R.id.in_app_purchase_activity_progress_wrapper);
        scrollView = findViewById(R.id.in_app_purchase_activity_scrollview);

        // The extra defaults to false, so without it debugText stays null and all debug views stay
        // hidden.
        if (getIntent().getBooleanExtra("debug", false))
        {
            debugText = findViewById(R.id.in_app_purchase_activity_debug);
            findViewById(R.id.in_app_purchase_debug_wrapper).setVisibility(View.VISIBLE);
        }

        // These fields now point at this activity's callbacks and replace whatever was set before,
        // until onDestroy sets them to null.
        BillingManager.getInstance().errorCallback = connectedCallback;
        BillingManager.getInstance().purchaseListener = disconnectedCallback;

        final ConcurrentHashMap entitlements = PremiumStore.entitlements;
        // The array holds only the lifetime id, so the first branch below is the one taken and the
        // card reads as a one-time payment.
        final String productId = new String[]{"scoppy.premium.lifetime"}[0];
        String description;

        if ("scoppy.premium.lifetime".equals(productId))
        {
            description = getString(R.string.zmp_one_time_payment);
            if (null != debugText)
            {
                description += " [OTP]";
            }
        }
        else if ("scoppy.premium.subscription".equals(productId))
        {
            description = getString(R.string.zmp_subscription) + "\u00b2";
            if (null != debugText)
            {
                description += " [SUB]";
            }
        }
        else
        {
            refreshStatus(false);
            return;
        }

        final int productWrapperId;

        // The slot depends on how many cards are already registered: none gives wrapper0, one
        // gives wrapper1 and two give wrapper2. With three or more there is no slot and only the
        // status refresh runs. On a fresh activity the map is empty, so wrapper0 is used.
        switch (productViews.size())
        {
        case 0:
            productWrapperId = R.id.in_app_purchase_product_wrapper0;
            break;
        case 1:
            productWrapperId = R.id.in_app_purchase_product_wrapper1;
            break;
        case 2:
            productWrapperId = R.id.in_app_purchase_product_wrapper2;
            break;
        default:
            refreshStatus(false);
            return;
        }

        final View productView = findViewById(productWrapperId);
        productView.setVisibility(View.VISIBLE);

        // The product id is stored as the button's tag; onUpgradeButtonClicked reads it back from
        // the clicked view.
        final Button upgradeButton = ((Button) productView.findViewById(R.id.in_app_purchase_product_upgrade_button));
        upgradeButton.setTag(productId);
        upgradeButton.setOnClickListener(new ProductClickListener(this, 0));

        final ProductEntry productEntry = new ProductEntry(productId, description, productView);
        final View productDbgWrapper = productView.findViewById(R.id.in_app_purchase_product_dbg_wrapper);
        productDbgWrapper.setVisibility(null == debugText ? View.GONE : View.VISIBLE);

        // Seeds the card from details the manager has already cached, which may be null; with
        // null, an upgrade click fetches details instead of starting a purchase.
        final SkuDetails skuDetails = (SkuDetails) BillingManager.skuDetailsMap.get(productId);
        synchronized (productEntry)
        {
            productEntry.skuDetails = skuDetails;
        }

        if (null != debugText)
        {
            final Button consumeButton = ((Button) productView.findViewById(R.id.in_app_purchase_product_dbg_consumebutton));
            final Button upgradeDebugButton = ((Button) productView.findViewById(R.id.in_app_purchase_product_dbg_upgradebutton));
            final Button detailsButton = ((Button) productView.findViewById(R.id.in_app_purchase_product_dbg_detailsbutton));
            consumeButton.setTag(productId);
            consumeButton.setOnClickListener(new ProductClickListener(this, 1));

            upgradeDebugButton.setTag(productId);
            upgradeDebugButton.setOnClickListener(new ProductClickListener(this, 2));

            detailsButton.setTag(productId);
            detailsButton.setOnClickListener(new ProductClickListener(this, 3));
        }

        // The entry is registered only after its view, listeners and details are set, so a lookup
        // by id finds a finished card.
        this.productViews.put(productId, productEntry);

        refreshStatus(false);
    }

    @Override
    public final void onDestroy()
    {
        // Unhooks both callbacks so the manager no longer reaches this destroyed activity through
        // them.
        BillingManager.getInstance().errorCallback = null;
        BillingManager.getInstance().purchaseListener = null;
        super.onDestroy();
    }

    /**
     * Debug action: a BillingInfoDumpTask built around an empty builder and a kind 0 callbacks
     * object is wrapped in a WhenConnectedListener and handed to connectClient.
     */
    public void onDumpBillingInfoClicked(final View v)
    {
        final BillingManager billingManager = BillingManager.getInstance();
        final PurchaseCallbacks callback = new PurchaseCallbacks(this, 0);
        final StringBuilder sb = new StringBuilder();
        final BillingInfoDumpTask helper = new BillingInfoDumpTask(billingManager, sb, callback);
        billingManager.connectClient(new WhenConnectedListener(billingManager, helper));
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        // The up arrow goes to the parent activity declared for this screen, and the event is
        // consumed here.
        if (menuItem.getItemId() == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        if (menuItem.getItemId() == R.id.iap_activity_refresh_item)
        {
            // A user-requested refresh delays the kind 4 updater by one second instead of zero.
            refreshStatus(true);
        }
        else if (menuItem.getItemId() == R.id.iap_activity_purchase_details)
        {
            final StringBuilder sb = new StringBuilder();
            final List<Purchase> purchases = BillingManager.pendingPurchases;
            // A null from pendingPurchases is reported as an error and an empty list as no
            // purchases.
            if (null == purchases)
            {
                sb.append("Error getting purchase details");
            }
            else if (0 == purchases.size())
            {
                sb.append("No purchases");
            }
            else
            {
                for (final Purchase purchase : purchases)
                {
                    String orderId = purchase.getOrderId();
                    if (TextUtils.isEmpty(orderId))
                    {
                        // An empty order id is turned into null, so the line then reads "Order Id:
                        // null".
                        orderId = null;
                    }
                    sb.append("Order Id: ").append(orderId);
                    final String token = purchase.getPurchaseToken();
                    // Only the first five token characters are shown; for example the token
                    // abcdefgh adds " [abcde]" and a newline. A token of five or fewer characters
                    // adds nothing, not even the newline.
                    if (token.length() > 5)
                    {
                        sb.append(" [").append(token.substring(0, 5)).append("]\n");
                    }
                    for (String productId : purchase.getProducts())
                    {
                        sb.append("Product Id: ").append(productId).append("\n");
                    }
                }
            }

            Check.showInfoDialog(this, getString(R.string.purchase_details_tc), sb.toString());
        }

        // The refresh and details items also reach the superclass and return its result; only the
        // up arrow returns true directly.
        return super.onOptionsItemSelected(menuItem);
    }

    public void onUpgradeButtonClicked(final View v)
    {
        // A missing tag, or an id without a card, is logged and the click is ignored.
        final String productId = (String) v.getTag();
        if (null == productId)
        {
            Logger.log("a", "IAPA[542]");
            return;
        }

        final ProductEntry productView = (ProductEntry) productViews.get(productId);
        if (null == productView)
        {
            Logger.log("a", "IAPA[548]");
            return;
        }

        final SkuDetails skuDetails;
        // Reads the details under the entry's lock, like the writers in onCreate and
        // updateSkuDetails.
        synchronized (productView)
        {
            skuDetails = productView.skuDetails;
        }
        final BillingManager billingManager = BillingManager.getInstance();
        // Without details no billing flow starts on this click; a ProductDetailsFetchTask for this
        // card runs through a WhenConnectedListener instead.
        if (null == skuDetails)
        {
            final ProductDetailsFetchTask r = new ProductDetailsFetchTask(this, productView);
            billingManager.connectClient(new WhenConnectedListener(billingManager, r));
            return;
        }

        final ScheduledExecutorService executor = BackgroundExecutor.executor;
        // With details present, BillingFlowLauncher gets the manager, the details and this
        // activity and is passed straight to connectClient.
        billingManager.connectClient(new BillingFlowLauncher(billingManager, skuDetails, this));
    }

    public final void refreshBilling()
    {
        // Redraws the cards at once, then reconnects with the same kind 1 callbacks as
        // scoppyAfterAppForeground; onNewIntent goes through this path.
        queryInventory();
        final BillingManager billingManager = BillingManager.getInstance();
        billingManager.connectClient(new WhenConnectedListener(billingManager, new PurchaseCallbacks(this, 1)));
    }

    /**
     * Starts the kind 0 updater through runOnMainThread at once, posts kind 3 after 5000 ms, and
     * posts kind 4 after 0 ms, or 1000 ms when userRequested. For example, refreshStatus(true)
     * runs kind 4 about one second in and kind 3 about five seconds in.
     */
    public final void refreshStatus(final boolean userRequested)
    {
        final ScheduledExecutorService executor = BackgroundExecutor.executor;
        SharedHelper.runOnMainThread(new ProductViewUpdater(this, 0));
        final Handler handler = BackgroundExecutor.handler;
        handler.postDelayed(new ProductViewUpdater(this, 3), 5000);

        //noinspection NumericCast
        handler.postDelayed(new ProductViewUpdater(this, 4), userRequested ? (long) 1000 : (long) 0);
    }

    /**
     * Refreshes the product cards so the screen shows the current purchase state.
     */
    public final void scoppyEnsureActivityStarted()
    {
        queryInventory();
    }

    /**
     * Reconnects the billing client and fetches the product details again (PurchaseCallbacks kind
     * 1), which in turn reloads the purchases.
     */
    public final void scoppyAfterAppForeground()
    {
        final BillingManager billingManager = BillingManager.getInstance();
        billingManager.connectClient(new WhenConnectedListener(billingManager, new PurchaseCallbacks(this, 1)));
    }

    public final void updateDebugInfo()
    {
        if (null == debugText)
        {
            return;
        }

        final StringBuilder sb = new StringBuilder();
        final ConcurrentHashMap e = PremiumStore.entitlements;
        // Each value is appended as the map holds it, so a product id missing from entitlements
        // prints isPurchased=null.
        sb.append("OneTimePaymentPremium productId=scoppy.premium.lifetime")
          .append("\n  GoogleBilling: isPurchased=").append(e.get("scoppy.premium.lifetime"))
          .append("\nSubscriptionPremium productId=scoppy.premium.subscription")
          .append("\n  GoogleBilling: isPurchased=").append(e.get("scoppy.premium.subscription"))
          .append("\n\n");

        final Purchase p = (Purchase) PremiumStore.purchasesById.get("scoppy.premium.subscription");
        if (null != p)
        {
            sb.append("\nPurchase=").append(p.toString());
        }

        debugText.setText(sb.toString());
    }

    /**
     * Hands a kind 2 ProductViewUpdater to SharedHelper.runOnMainThread; nothing here contacts the
     * billing client.
     */
    public final void queryInventory()
    {
        final ScheduledExecutorService executor = BackgroundExecutor.executor;
        SharedHelper.runOnMainThread(new ProductViewUpdater(this, 2));
    }

    public void onConsumeLegacyPremiumClicked(final View v)
    {
        final ConcurrentHashMap entitlements = PremiumStore.entitlements;
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.in_app_purchase_activity_menu, menu);
        return true;
    }

    @Override
    public final void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        refreshBilling();
    }

    /**
     * Dialog shown after upgrading to premium, offering to rate the app.
     */
    @SuppressWarnings({"squid:S1118", "WeakerAccess"})
    public static class UpgradeFeedbackDialog extends DialogFragment
    {
        @SuppressWarnings("MagicNumber")
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The strings and the builder both need a context, so a fragment that is not attached
            // throws IllegalStateException instead of building a dialog.
            final Context context = getActivity();
            if (null == context)
            {
                throw new IllegalStateException();
            }

            final String message = context.getString(R.string.zmp_thanks_for_upgrading_to_premium_etc);
            final String yes = context.getString(R.string.zmp_rate);
            final String no = context.getString(R.string.zmp_no_thanks);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            // Rate opens the store listing and closes the screen; No thanks only closes the
            // screen.
            builder.setPositiveButton(yes, new RateClickListener(this));
            builder.setNegativeButton(no, new DismissClickListener(this));
            return builder.create();
        }
    }
}
