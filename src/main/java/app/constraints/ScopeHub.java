package app.constraints;

import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;
import androidx.core.widget.NestedScrollView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import app.billing.BillingManager;
import app.complex.Complex;
import app.controls.BaseMenu;
import app.controls.MainMenu;
import app.controls.YtControlsMenu;
import app.scoppy.ui.ScoppyMenuHelper;
import app.scope.ScopeController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import util.BackgroundExecutor;
import app.util.Logger;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class ScopeHub implements PurchasesResponseListener {
    public static ScopeHub sInstance;
    public static ScopeHub sSecondary;
    public Object state;
    public Object cache;
    public Object queue;
    public Object holder;

    public ScopeHub(int kind) {
        // kind selects which role the four fields are set up for
        switch (kind) {
            case 3:
                this.state = new Pools.SimplePool(10);
                this.cache = new SimpleArrayMap();
                this.queue = new ArrayList<>();
                this.holder = new HashSet<>();
                break;
            case 5:
                this.state = new ArrayList<>();
                this.cache = new HashMap<>();
                this.queue = new HashMap<>();
                break;
            case 6:
                this.state = new ArrayMap();
                this.cache = new SparseArray<>();
                this.queue = new LongSparseArray();
                this.holder = new ArrayMap();
                break;
            case 8:
                this.state = null;
                this.cache = new ArrayList<>();
                this.queue = null;
                this.holder = "";
                break;
            case 11:
                this.state = new Complex(0.0);
                this.cache = new Complex(0.0);
                this.queue = new Complex(0.0);
                this.holder = new Complex(0.0);
                break;
        }
    }

    public ScopeHub(ScopeActivity a, ScopeController s) {
        this.state = a;
        this.cache = s;
        this.queue = (NestedScrollView) a.findViewById(R.id.rhs_menu_wrapper);
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        // A result code of 0 appends the returned purchases. Any other code is logged and
        // reported, and nothing is added.
        if (result.getResponseCode() == 0) {
            ((List) state).addAll(list);
        } else {
            Logger.log("a", "qp(inapp): " + BillingManager.describeResponseCode(result.getResponseCode()));
            ((ScoppyMenuHelper) cache).onQueryFailed(result.getResponseCode());
        }
        ((BillingClient) queue).queryPurchasesAsync("subs", (subsResult, subsList) -> {
            // Subscriptions are added the same way; then the purchases of both queries go to the
            // waiting listener with the first failed result, or the subscription result.
            if (subsResult.getResponseCode() == 0) {
                ((List) state).addAll(subsList);
            } else {
                Logger.log("a", "qp(subs): " + BillingManager.describeResponseCode(subsResult.getResponseCode()));
                ((ScoppyMenuHelper) cache).onQueryFailed(subsResult.getResponseCode());
            }
            BillingResult outcome = result.getResponseCode() != 0 ? result : subsResult;
            ((PurchasesResponseListener) holder).onQueryPurchasesResponse(outcome, (List) state);
        });
    }

    public final void removeNullValues() {
        ((HashMap) cache).values().removeAll(Collections.singleton((Object)null));
    }
    /**
     * Depth-first topological order: each node's edge targets land in result before the node
     * itself. A node already in result is skipped, and reaching a node still in visiting means a
     * cycle.
     */
    public final void visitNode( Object node, ArrayList result, HashSet visiting) {
        if (result.contains(node)) {
            return;
        }
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);

        ArrayList edges = (ArrayList) ((SimpleArrayMap)cache).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();

            for(int i = 0; i < size; ++i) {
                visitNode(edges.get(i), result, visiting);
            }
        }
        // The node leaves visiting only after all its edges are done, so a later path to it
        // returns early instead of reporting a false cycle.
        visiting.remove(node);
        result.add(node);
    }
    /**
     * Synchronized because the four fields act as shared scratch values, and two transforms
     * running at once on this object would overwrite each other's intermediates.
     */
    public final synchronized void fft(Complex[] values, int n) throws Exception {
        // Only powers of two pass, since the halving butterfly stages and the bit-reversal both
        // assume a full binary index. Zero also passes and changes nothing, because both loops are
        // skipped.
        if (Integer.highestOneBit(n) != n) {
            throw new Exception("n is not a power of 2");
        } else {
            // The shift keeps only the low log2(n) bits of a reversed index. For n = 8, 28 leading
            // zeros give a shift of 29, and reverse(1) >>> 29 = 4, so entries 1 and 4 trade
            // places.
            int shift = 1 + Integer.numberOfLeadingZeros(n);

            int k;
            int block;
            double tmp;
            // bit-reversal permutation
            for(int i = 0; i < n; ++i) {
                k = Integer.reverse(i) >>> shift;
                // Swapping only when k > i exchanges each pair once. Swapping again at the
                // mirrored index would undo it.
                if (k > i) {
                    Complex swap = values[k];
                    values[k] = values[i];
                    values[i] = swap;
                }
            }

            // butterflies; state holds the twiddle factor, cache/queue/holder are scratch values
            for(k = 2; k <= n; k *= 2) {
                for(int j = 0; j < k / 2; ++j) {
                    // The twiddle angle is -2πj/k. For k = 4, j = 1 it gives -π/2, so the factor
                    // is (0, -1).
                    tmp = -2 * j * Math.PI / k;
                    ((Complex)this.state).real = Math.cos(tmp);
                    ((Complex)this.state).imag = Math.sin(tmp);

                    for(block = 0; block < n / k; ++block) {
                        tmp = ((Complex)this.state).real * values[block * k + j + k / 2].real - ((Complex)this.state).imag * values[block * k + j + k / 2].imag;
                        double imag = ((Complex)this.state).real * values[block * k + j + k / 2].imag + ((Complex)this.state).imag * values[block * k + j + k / 2].real;
                        ((Complex) this.cache).real = tmp;
                        ((Complex) this.cache).imag = imag;
                        ((Complex) this.queue).real = values[block * k + j].real - ((Complex) this.cache).real;
                        ((Complex) this.queue).imag = values[block * k + j].imag - ((Complex) this.cache).imag;
                        // The odd slot is written first because the even slot's original value is
                        // still needed for the sum on the next lines. The even slot must stay
                        // last.
                        values[block * k + j + k / 2].real = ((Complex) this.queue).real;
                        values[block * k + j + k / 2].imag = ((Complex) this.queue).imag;
                        ((Complex) this.holder).real = values[block * k + j].real + ((Complex) this.cache).real;
                        ((Complex) this.holder).imag = values[block * k + j].imag + ((Complex) this.cache).imag;
                        values[block * k + j].real = ((Complex) this.holder).real;
                        values[block * k + j].imag = ((Complex) this.holder).imag;
                    }
                }
            }

        }
    }
    public final List getAddedFragments() {
        // An empty list returns the shared immutable empty list. Otherwise a copy is taken under
        // the lock, so callers can iterate while fragments are added.
        if (((ArrayList)this.state).isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (state) {
            ArrayList mFragments = new ArrayList<>((ArrayList) state);
            return mFragments;
        }
    }
    public final void showMenu(BaseMenu menu) {
        BaseMenu current = (BaseMenu) holder;
        // The old menu is told it is hidden before its views are removed from the container.
        if (current != null) {
            current.reset();
        }
        ((NestedScrollView) queue).removeAllViews();
        // holder must point to the new menu before inflation, so onShow is called on the menu that
        // now owns the views.
        holder = menu;
        ((ScopeActivity) state).getLayoutInflater().inflate(menu.getLayoutId(), (NestedScrollView) queue);
        BaseMenu shown = (BaseMenu) holder;
        if (shown != null) {
            shown.initViews();
        }
    }

    public final void onMenuButtonClicked(BaseMenu menu, int buttonId) {
        ScheduledExecutorService executor = BackgroundExecutor.executor;
        // The expand button (in the main menu) shows the controls menu. The collapse button (in the
        // controls menu) and every other id show the main menu.
        showMenu(buttonId != R.id.rhs_collapse_btn
                ? buttonId != R.id.rhs_expand_btn ? new MainMenu((ScopeActivity) state, this, menu.visible)
                : new YtControlsMenu((ScopeActivity) state, this, menu.visible) : new MainMenu((ScopeActivity) state, this, menu.visible));
    }

    public ScopeHub(PurchasesResponseListener a, ArrayList list, ScoppyMenuHelper m, BillingClient p) {
        this.holder = a;
        this.state = list;
        this.cache = m;
        this.queue = p;
    }
}
