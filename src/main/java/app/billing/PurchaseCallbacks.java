/*
 * Billing callbacks for the purchase screen: product-details and purchase-update handlers that
 * behave the same for every type, and a message display whose form depends on type. Product
 * details are pushed into the activity before BillingManager is marked ready and reconnected with
 * a PremiumSetupListener carrying PremiumStore's query callback. Purchase results become user
 * messages, and pending purchases also trigger an inventory query.
 */
package app.billing;

import app.device.SharedHelper;
import app.session.ToastHelper;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import util.BackgroundExecutor;

import app.util.Check;

import app.message.MessageListener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import xyz.zenlenex.billing.FeedbackRunnable;
import xyz.zenlenex.billing.InAppPurchaseActivity;
import xyz.zenlenex.scoppy.R;

public final class PurchaseCallbacks implements MessageListener, PurchasesUpdatedListener, SkuDetailsResponseListener {

    public final int type;
    public final InAppPurchaseActivity activity;

    public PurchaseCallbacks(InAppPurchaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        // Details are applied before the size checks, so even a partial list updates the rows.
        InAppPurchaseActivity.applySkuDetails(activity, skuDetailsList);
        // No entries shows the localized error; exactly one entry, fewer than the two premium
        // products, shows a fixed warning instead.
        if (skuDetailsList.size() == 0) {
            new ToastHelper(Toast.makeText(activity, R.string.zmp_error_getting_product_details_from_play_store, Toast.LENGTH_SHORT)).show();
        } else if (skuDetailsList.size() == 1) {
            ToastHelper.showText(activity, "Error getting all product details from the Play Store");
        }
        BillingManager billingManager = BillingManager.getInstance();
        PurchasesCallback callback = PremiumStore.queryCallback;
        // Forces the manager out of connecting and into ready before reconnecting, so isEntitled
        // no longer waits on its timer.
        billingManager.connecting = false;
        billingManager.ready = true;
        billingManager.connectClient(new PremiumSetupListener(billingManager, callback));
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Response code 0 is OK in the Play Billing library; the loop only asks whether any
        // purchase is pending.
        if (billingResult.getResponseCode() == 0) {
            boolean pending = false;
            if (purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    // Any state other than 2, pending, counts as purchased here.
                    int purchaseState = 2;
                    if (purchase.getPurchaseState() != 2) {
                        purchaseState = 1;
                    }
                    if (purchaseState == 2) {
                        pending = true;
                    }
                }
            }
            // A pending purchase shows the pending thanks and queries inventory; otherwise,
            // including a null list, a FeedbackRunnable is posted after 100 ms.
            if (pending) {
                InAppPurchaseActivity.scoppyShowInfoAndQueryInventory(activity, activity.getString(R.string.zmp_thanks_for_upgrading_to_premium_pending));
                activity.scoppyAfterAppForeground();
            } else {
                BackgroundExecutor.handler.postDelayed(new FeedbackRunnable(this), 100);
            }
        } else if (billingResult.getResponseCode() == 7) {
            activity.scoppyEnsureActivityStarted();
            InAppPurchaseActivity.scoppyShowInfoAndQueryInventory(activity, "You have already upgraded to premium. Listen ad free and interruption free.");
        } else if (billingResult.getResponseCode() != 6 && billingResult.getResponseCode() != 1) {
            InAppPurchaseActivity.scoppyShowInfoAndQueryInventory(activity, BillingManager.describeResponseCode(billingResult.getResponseCode()));
        }
    }

    @Override 
    public final void showMessage(String message) { 
        // Type 0 shows a dialog on the calling thread with the activity's debug text appended;
        // other types post a plain message to the main thread.
        switch (type) { 
            case 0: 
                Check.showDialog(activity, "Billing Info", message + "\n\n" + activity.debugText.getText());
                break;
            default:
                ScheduledExecutorService executor;
                executor = BackgroundExecutor.executor;
                SharedHelper.runOnMainThread(() -> Check.showMessage(activity, null, message, null)); 
        }
    } 

}
