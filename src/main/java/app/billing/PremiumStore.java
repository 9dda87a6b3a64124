/*
 * Tracks which premium products the user is entitled to, keeping a per-SKU map in memory and
 * mirroring granted SKUs into a string set in shared preferences. Purchase lists arrive through
 * refreshPurchases, which feeds each one to handlePurchase. That method verifies signatures,
 * updates the entitlement, pending and acknowledgment sets, and schedules notification tasks when
 * something changed. Queries go through hasPremium and isEntitled, which read the memory cache
 * first, may trigger requestEntitlementCheckIfNeeded once billing counts as ready, and otherwise
 * fall back to the stored set. All state is static, most of it in concurrent collections shared
 * across threads.
 */
package app.billing;

import app.device.SharedHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;


import app.session.EventQueue;

import com.android.billingclient.api.Purchase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import util.BackgroundExecutor;
import app.util.Logger;
import app.util.TextCodec;

import app.util.Check;

/**
 * Store of premium entitlements, cached in memory and in shared preferences.
 */
public abstract class PremiumStore {

    /**
     * Product IDs checked by hasPremium and seeded into skuIds; either one being entitled counts
     * as premium.
     */
    private static final String LIFETIME_SKU = "scoppy.premium.lifetime";
    private static final String SUBSCRIPTION_SKU = "scoppy.premium.subscription";
    /**
     * Known SKUs, built on first need in refreshPurchases from the two product IDs; entries with
     * no cached result are then marked not entitled.
     */
    public static volatile CopyOnWriteArrayList<String> skuIds;
    /**
     * In-memory entitlement per SKU. A missing key means unknown and sends isEntitled on to
     * billing or preferences, while false is a definite answer.
     */
    public static final ConcurrentHashMap<String, Boolean> entitlements = new ConcurrentHashMap<>(1);
    /**
     * Latest Purchase seen for each product ID; cleared at the start of every refreshPurchases so
     * it reflects only the newest list.
     */
    public static final ConcurrentHashMap<String, Purchase> purchasesById = new ConcurrentHashMap<>();
    /**
     * SKUs whose purchase awaits payment; they are kept out of the default-false fill in
     * refreshPurchases and shown as waiting in the product view.
     */
    public static final CopyOnWriteArraySet<String> pendingIds = new CopyOnWriteArraySet<>();
    /**
     * SKUs with a verified purchase not yet acknowledged; an AcknowledgeTask is posted for each
     * one as it is added.
     */
    public static final CopyOnWriteArraySet<String> unacknowledgedIds = new CopyOnWriteArraySet<>();
    public static final EventQueue eventQueue = new EventQueue();
    /**
     * Counter whose previous value becomes the request id passed to executeWhenConnected.
     */
    public static int requestCount = 0;
    /**
     * Callback handed to BillingManager.executeWhenConnected and to PremiumSetupListener when
     * purchases are queried.
     */
    public static final PurchasesCallback queryCallback = new PurchasesLoadedCallback();

    /**
     * Applies one purchase to every product ID it covers and returns true if any of those IDs
     * changed entitlement. For example, a valid PURCHASED purchase for a SKU cached as false flips
     * it to true, schedules an EntitlementChangeTask and returns true; a second identical call
     * returns false.
     */
    public static boolean handlePurchase(Purchase purchase) {
        boolean pendingChanged = false, acknowledgedChanged;
        for (String id : purchase.getProducts()) {
            purchasesById.put(id, purchase);
            int purchaseState = purchase.getPurchaseState();
            if (purchaseState == 1) {  // PURCHASED
                // Stays false if verification throws, so a failed check is handled like an invalid
                // signature.
                boolean signatureValid = false;
                try {
                    TextCodec.getInstance();
                    signatureValid = AppContextProvider.verifySignature(TextCodec.decode("125142127133129135131130133139137149137135139157141140145147147160150145151154153166155159155159156163162163160158163162165163168165169171171174173171175173177196179179181179184181184190187185189206191197193199195194197197201203201216203203205203208205209211211209216216217229220221218220222235222223224222229229232234231250232239238239237240241242241256241262247263249252249267253251253259257260256255259257264261262261267279269265267288271276275292275276277277279278283287284286288284288292292290293296293298294294299297299315303301305309307308306304312310311315315318315332316314321336323335324337327340328324331343331348334334337354339352342340344347346346345346347351350363354351356355357370359371362357361365363361368367369365372371370373376370374372377382381385382381383381387403388392391403393396396392397412397400401414403403405404408404407424410423411411413415417418419418418419424418422421424427426429431433433429432432433450437437439445442444443459447460449451448455450450454455457455456459462456464465462469465465469469468473473487475488474476476480479481480479486487487483490491492493490488494499496495496496501504501507506503508502508504512514514514515527515518520517519518521527526521528527527544530532532530536535535554539555539539541556543560545563547564549555552556556556557572560556558559559576563580563580568568572568569590575591574572579579578580584585584589587587587606592594590596593611598592597603601618602604605619608611610613610613613609614615613634616614619636623621624627625643629628630631632636636647637651637641642637641640645644645647646644650647653655654650653674657660662662662658664662667670670681671686673686673690674681679683681694681700683687686684689691689693692688696707695710699696698705700706705702708708707708709726713713713727718715716722721733721726725728727744729727729733732733734735735735736740738738741759743761746749749751752752754755752751755761757762761777762763764764765770767784769768770772771792778780778781781779781782785802784787786789789790791789795791795811797812799801804804806817804811809813808806811811816811817831817817818817823821823826825824826831831848830833836834834839839838839856839856843848843864846852848850852850856854857856856858860859861860863881865881867885868874872873872877878873878878879897881886885887888885887886890903892896895912896893897903899900901899904901905903907906"), purchase.getOriginalJson(), purchase.getSignature());
                } catch (Throwable t) {
                    Logger.log("a", Log.ERROR, t);
                }
                if (signatureValid) {
                    acknowledgedChanged = setEntitled(id, true);
                    boolean acknowledged = purchase.isAcknowledged();
                    if (acknowledged) {
                        unacknowledgedIds.remove(id);
                    } else {
                        // Marks the SKU as awaiting acknowledgment and posts the acknowledgment to
                        // the main thread.
                        unacknowledgedIds.add(id);
                        SharedHelper.runOnMainThread(new AcknowledgeTask(purchase));
                    }
                } else {
                    // An invalid signature revokes the SKU, in preferences as well, and posts a
                    // PremiumNotifyTask of type 4 after 100 ms.
                    acknowledgedChanged = setEntitled(id, false);
                    BackgroundExecutor.handler.postDelayed(new PremiumNotifyTask(4), 100L);
                }
                // A completed purchase is no longer pending, whether its signature was valid or
                // not.
                pendingIds.remove(id);
            } else {
                purchaseState = purchase.getPurchaseState();
                if (purchaseState == 2) {  // PENDING
                    // Only the cached entry is dropped, leaving the stored preference set
                    // untouched, so isEntitled may fall back to it; the change flag is true only
                    // if an entry existed.
                    if (entitlements.get(id) == null) {
                        acknowledgedChanged = false;
                    } else {
                        entitlements.remove(id);
                        acknowledgedChanged = true;
                    }
                    pendingIds.add(id);
                } else {
                    // Any other state also drops the cached entry and clears pending status.
                    if (entitlements.get(id) == null) {
                        acknowledgedChanged = false;
                    } else {
                        entitlements.remove(id);
                        acknowledgedChanged = true;
                    }
                    pendingIds.remove(id);
                }
            }
            // Change listeners run 100 ms later on the background executor, not inside this loop.
            if (acknowledgedChanged) {
                BackgroundExecutor.executor.schedule(new EntitlementChangeTask(id), 100, TimeUnit.MILLISECONDS);
            }
            pendingChanged = pendingChanged || acknowledgedChanged;
        }
        return pendingChanged;
    }

    /**
     * Checks whether the lifetime or the subscription product is entitled.
     */
    public static boolean hasPremium(Context context, boolean forceFetch) {
        // Short-circuits, so the subscription SKU is consulted, and a check possibly requested,
        // only when the lifetime SKU is not entitled.
        return isEntitled(context, LIFETIME_SKU, forceFetch) || isEntitled(context, SUBSCRIPTION_SKU, forceFetch);
    }

    /**
     * Resolves entitlement in three stages: the cached map value; then, unless forceFetch is true,
     * a billing check once BillingManager counts as ready; then the preference set. With
     * forceFetch true and no cached entry it reads preferences directly.
     */
    public static boolean isEntitled(Context context, String id, boolean forceFetch) {
        Boolean entitled = entitlements.get(id);
        if (entitled != null) {
            return entitled;  // use cached result
        }
        if (!forceFetch) {
            BillingManager billingManager = BillingManager.getInstance();
            if (!billingManager.ready) {
                long nowMillis = System.currentTimeMillis();
                // The first call made while not ready starts the timer.
                if (billingManager.connectStartTime == 0) {
                    billingManager.connectStartTime = System.currentTimeMillis();
                }
                // An unready client counts as ready after more than 10 whole seconds: at 10.9 s
                // the integer division gives 10 and it keeps waiting, at 11 s it gives 11 and
                // proceeds.
                if ((nowMillis - billingManager.connectStartTime) / 1000L > 10) {
                    billingManager.ready = true;
                }
            }
            if (billingManager.ready) {  // isReady
                // The re-read below returns a result only if the map has an entry by the time this
                // call returns.
                requestEntitlementCheckIfNeeded();
                entitled = entitlements.get(id);
                if (entitled != null) {
                    return entitled;
                }
            }
        }
        // A null context falls back to the application context.
        if (context == null) {
            context = AppContextProvider.getAppContext();
        }
        SharedPreferences sharedPreferences = Check.getPreferences(context);
        Set<String> premiumProductIds = sharedPreferences.getStringSet("AEX01Z0HRA5492FG.3", null);
        // No stored set means nothing was ever granted, so every SKU reads as not entitled.
        if (premiumProductIds == null) {
            return false;
        }
        return premiumProductIds.contains(id);
    }

    /**
     * Rebuilds state from a full purchase list. Each purchase goes through handlePurchase, and
     * known SKUs absent from the list end up false in memory.
     */
    public static void refreshPurchases(List<Purchase> purchases) {
        // Cleared first so purchases missing from this list do not linger.
        purchasesById.clear();
        boolean changed = false;
        for (Purchase purchase : purchases) {
            // handlePurchase sits before the || so every purchase is processed, even after an
            // earlier one reported a change.
            changed = handlePurchase(purchase) || changed;
        }
        // The fill runs on the first load, when the map is empty, or after any change; an
        // unchanged, non-empty cache is left alone.
        if (entitlements.size() == 0 || changed) {
            if (skuIds == null) {
                // The list is built in full before being published to the volatile field, so
                // readers never see it half filled.
                synchronized (PremiumStore.class) {
                    CopyOnWriteArrayList<String> updatedSkuIds = new CopyOnWriteArrayList<>();
                    updatedSkuIds.add(LIFETIME_SKU);
                    updatedSkuIds.add(SUBSCRIPTION_SKU);
                    skuIds = updatedSkuIds;
                }
            }
            for (String skuId : skuIds) {
                if (!entitlements.containsKey(skuId) && !pendingIds.contains(skuId)) {
                    // Written straight to the map rather than through setEntitled, so preferences
                    // keep any earlier grant; pending SKUs stay unknown.
                    entitlements.put(skuId, false);  // missing purchase == not entitled
                }
            }
            // When nothing changed, no EntitlementChangeTask was scheduled, so a PremiumNotifyTask
            // of type 3 is sent after 100 ms instead.
            if (!changed) {
                BackgroundExecutor.executor.schedule(new PremiumNotifyTask(3), 100, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Updates entitlement for the given SKU. Returns true if the value changed.
     */
    public static boolean setEntitled(String skuId, boolean entitled) {
        Boolean existing = entitlements.get(skuId);
        // Returns false only when the cached value already matches; any other case counts as a
        // change, even when preferences already agree.
        if (existing != null && existing == entitled) {
            return false;
        }
        entitlements.put(skuId, entitled);
        SharedPreferences prefs = Check.getPreferences(AppContextProvider.getAppContext());
        // The empty default means a missing key behaves like a set with no granted SKUs.
        Set<String> current = prefs.getStringSet("AEX01Z0HRA5492FG.3", new HashSet<>());
        if (entitled) {
            if (current.contains(skuId)) {
                // Preferences already hold the SKU, so nothing is written, but the in-memory
                // change is still reported.
                return true;
            }
            // The set from getStringSet must not be changed in place, so edits go to a copy that
            // is then stored.
            current = new HashSet<>(current);  // make mutable
            current.add(skuId);
        } else {
            if (!current.contains(skuId)) {
                return true;
            }
            current = new HashSet<>(current);  // make mutable
            current.remove(skuId);
        }
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        prefs.edit().putStringSet("AEX01Z0HRA5492FG.3", current).apply();
        return true;
    }

    /**
     * Set while a check is in flight so repeated calls do not start another query.
     */
    public static volatile boolean isChecking = false;

    /**
     * Starts one entitlement query through BillingManager, always on the main thread.
     */
    public static void requestEntitlementCheckIfNeeded() {
        // Every call uses up a request id, even one that returns early because a check is already
        // running.
        int requestId = requestCount;
        requestCount = requestId + 1;
        if (isChecking) {
            // Returning before the try also skips the timed notification below.
            return;
        }
        try {
            isChecking = true;
            if (SharedHelper.isMainThread()) {
                // Already on the main thread, so the query starts directly; otherwise it is posted
                // there.
                BillingManager.getInstance().executeWhenConnected(queryCallback, requestId);
            } else {
                SharedHelper.runOnMainThread(new ExecuteWhenConnectedTask(requestId));
            }
        } finally {
            // Scheduled even if starting the query throws, so a PremiumNotifyTask of type 2
            // follows every started check after 10 seconds.
            BackgroundExecutor.executor.schedule(new PremiumNotifyTask(2), 10000L, TimeUnit.MILLISECONDS);
        }
    }

}
