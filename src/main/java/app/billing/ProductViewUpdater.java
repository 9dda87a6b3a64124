/*
 * Applies UI updates to the purchase screen, chosen by type. Type 0 shows the progress wrapper
 * over the product list, 1 shows the list, and 2 refreshes every product row from PremiumStore and
 * the row's SkuDetails. Type 3 posts a type-1 update to the main thread, and any other type calls
 * the activity's start and foreground hooks. The row refresh reads entitlement and pending state
 * shared with the billing code, so it shows whatever PremiumStore holds when it runs.
 */
package app.billing;

import app.device.SharedHelper;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import util.BackgroundExecutor;

import xyz.zenlenex.billing.InAppPurchaseActivity;
import xyz.zenlenex.scoppy.R;

public final class ProductViewUpdater implements Runnable {

    public final int type;
    public final InAppPurchaseActivity activity;

    public ProductViewUpdater(InAppPurchaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean showUpgradeButton;
        switch (type) {
            case 0:
                activity.progressWrapper.setVisibility(View.VISIBLE);
                activity.scrollView.setVisibility(View.GONE);
                break;
            case 1:
                activity.progressWrapper.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                break;
            case 2:
                for (ProductEntry ph : activity.productViews.values()) {
                    showUpgradeButton = true;
                    // hasPremium is asked without forceFetch for each row, so it may start an
                    // entitlement check; its answer does not depend on the row.
                    boolean hasPremium = PremiumStore.hasPremium(activity.getApplicationContext(), false);
                    // Premium hides the upgrade button and replaces the description, whatever the
                    // row's own product.
                    if (hasPremium) {
                        showUpgradeButton = false;
                        ((TextView) ph.view.findViewById(R.id.in_app_purchase_product_desc)).setText(R.string.zmp_you_have_already_upgraded_to_premium);
                    } else if (!PremiumStore.pendingIds.contains(ph.productId)) {
                        ((TextView) ph.view.findViewById(R.id.in_app_purchase_product_desc))
                                .setText("No ads\nAll channels");
                    } else {
                        // A pending payment for this row's product also hides the button; only
                        // rows that are neither premium nor pending keep it.
                        showUpgradeButton = false;
                        ((TextView) ph.view.findViewById(R.id.in_app_purchase_product_desc)).setText(R.string.zmp_waiting_for_payment_to_complete);
                    }
                    ((TextView) ph.view.findViewById(R.id.in_app_purchase_product_title)).setText(ph.title);
                    SkuDetails skuDetails = ph.getSkuDetails();
                    // Price and trial are filled only for non-premium rows that have details;
                    // otherwise the price is cleared and the trial line hidden.
                    if (!hasPremium && skuDetails != null) {
                        String period = skuDetails.getSubscriptionPeriod();
                        String price = skuDetails.getPrice();
                        // An empty subscription period marks a one-time product, shown at its bare
                        // price. A yearly period uses the localized yearly format, and any other
                        // period is appended raw, so a price with period P1M becomes price/P1M.
                        if (!period.isEmpty()) {
                            if (!period.toUpperCase(Locale.US).equals("P1Y")) {
                                price = price + "/" + period;
                            } else {
                                price = activity.getString(R.string.zmp_s_slash_year, price);
                            }
                        }
                        ((TextView) ph.view.findViewById(R.id.in_app_purchase_product_price)).setText(price);
                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                        String freeTrialPeriodText = null;
                        // Known ISO 8601 trial periods map to a day count, and DEBUG is treated as
                        // three days. Any other value, such as P1M, becomes the text P1M free
                        // trial period.
                        if (!freeTrialPeriod.isEmpty()) {
                            String usPeriod = freeTrialPeriod.toUpperCase(Locale.US);
                            switch (usPeriod) {
                                case "P7D":
                                    freeTrialPeriodText = activity.getString(R.string.zmp_d_day_free_trial_period, 7);
                                    break;
                                case "P14D":
                                    freeTrialPeriodText = activity.getString(R.string.zmp_d_day_free_trial_period, 14);
                                    break;
                                case "P3D":
                                case "DEBUG":
                                    freeTrialPeriodText = activity.getString(R.string.zmp_d_day_free_trial_period, 3);
                                    break;
                                default:
                                    freeTrialPeriodText = usPeriod + " free trial period";
                                    break;
                            }
                        } 
                        if (freeTrialPeriodText != null) {
                            // A superscript three character is appended to the trial text before
                            // it is shown.
                            freeTrialPeriodText = freeTrialPeriodText + "\u00b3";
                            TextView freeTrialTextView = ph.view.findViewById(R.id.in_app_purchase_product_freetrial);
                            freeTrialTextView.setText(freeTrialPeriodText);
                            freeTrialTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((TextView) ph.view.findViewById(R.id.in_app_purchase_product_price)).setText("");
                        ((TextView) ph.view.findViewById(R.id.in_app_purchase_product_freetrial)).setVisibility(View.GONE);
                    }
                    ((Button) ph.view.findViewById(R.id.in_app_purchase_product_upgrade_button)).setVisibility(showUpgradeButton ? View.VISIBLE : View.GONE);
                    // Debug info is refreshed once per row, inside the loop.
                    activity.updateDebugInfo();
                }
                break;
            case 3:
                ScheduledExecutorService executor;
                executor = BackgroundExecutor.executor;
                // Hands off to a type-1 updater so the list is revealed on the main thread.
                SharedHelper.runOnMainThread(new ProductViewUpdater(activity, 1));
                break;
            default:
                // Types above 3, and negative ones, run both activity hooks in this order.
                activity.scoppyEnsureActivityStarted();
                activity.scoppyAfterAppForeground();
        }
    }

}
