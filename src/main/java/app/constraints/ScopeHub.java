/*
 * Holds four untyped slots whose contents depend on the constructor, so one class serves several
 * unrelated roles: adapting appcompat action-mode callbacks to a framework callback, chaining
 * in-app and subscription purchase queries, running shared Room statements in a transaction,
 * ordering a dependency graph, an in-place FFT, swapping right-hand menus in a scroll container,
 * and a lazily created set of constraint trackers. Each method casts the slots to the types its
 * role needs, so calling it on an instance built for another role throws ClassCastException.
 */
package app.constraints;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.SupportActionModeWrapper;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.solver.SolverVariable;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.util.Pools;
import androidx.core.widget.NestedScrollView;
import androidx.emoji2.text.EmojiMetadata;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.impl.constraints.trackers.BatteryChargingTracker;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.StorageNotLowTracker;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import app.billing.BillingManager;
import app.buffer.ByteBufferReader;
import app.channel.CompositeHelper;
import app.complex.Complex;
import app.controls.BaseMenu;
import app.controls.MainMenu;
import app.controls.YtControlsMenu;
import app.eventloop.ContextUtils;
import app.scoppy.ui.ScoppyMenuHelper;
import app.scope.ScopeController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.util.Logger;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class ScopeHub implements androidx.appcompat.view.ActionMode.Callback, PurchasesResponseListener {
    public static ScopeHub sInstance;
    public static ScopeHub sSecondary;
    /**
     * Role-dependent slots; the constructor used decides what each holds, and each method casts
     * them to the types it expects.
     */
    public Object state;
    public Object cache;
    public Object queue;
    public Object holder;

    /**
     * Kind 3 gives the SimpleArrayMap that visitNode reads; kind 5 gives the HashMap for
     * removeNullValues and the ArrayList for getAddedFragments.
     */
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
            // fft casts all four slots to Complex, and only this kind fills every slot that way.
            case 11:
                this.state = new Complex(0.0);
                this.cache = new Complex(0.0);
                this.queue = new Complex(0.0);
                this.holder = new Complex(0.0);
                break;
            default:
                this.state = new Pools.SimplePool(256);
                this.cache = new Pools.SimplePool(256);
                this.queue = new Pools.SimplePool(256);
                this.holder = new SolverVariable[32];
                break;
        }
    }

    /**
     * The first call creates the hub and later calls return it unchanged, ignoring their
     * arguments; synchronization keeps two threads from both creating one.
     */
    public static synchronized ScopeHub getInstance(Context c, TaskExecutor m) {
        if (sInstance == null)
            sInstance = new ScopeHub(c, m);
        return sInstance;
    }

    /**
     * holder stays null until the first showMenu, which is why showMenu checks it before reset.
     */
    public ScopeHub(ScopeActivity a, ScopeController s) {
        this.state = a;
        this.cache = s;
        this.queue = (NestedScrollView) a.findViewById(R.id.rhs_menu_wrapper);
    }

    public ScopeHub(Context c,  TaskExecutor m) {
        // The long-lived trackers get the application context rather than whatever context the
        // caller passed.
        c = c.getApplicationContext();
        this.state = new BatteryChargingTracker(c, m);
        this.cache = new BatteryNotLowTracker(c, m);
        this.queue = new NetworkTracker(c, m.getMainThreadExecutor());
        this.holder = new StorageNotLowTracker(c, m);
    }

    /**
     * queue collects one Layer per appcompat mode and holder maps each menu to its wrapper, so
     * repeated callbacks hand the framework callback the same objects.
     */
    public ScopeHub(Context context, ActionMode.Callback callback) {
        this.cache = context;
        this.state = callback;
        this.queue = new ArrayList<>();
        this.holder = new SimpleArrayMap();
    }

    @Override
    public final boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        // The mode goes through the cached Layer, but the item gets a fresh MenuItemWrapperICS on
        // every click.
        return ((ActionMode.Callback) state).onActionItemClicked(getActionModeWrapper(mode), new MenuItemWrapperICS((Context) cache, (SupportMenuItem) item));
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        // Code 0 is the billing library's OK; successful purchases are appended to the shared list
        // in state, which both queries fill before it is handed on.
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
            // For example, if in-app succeeds and subs fails, the listener gets the subs result
            // and a list holding only the in-app purchases.
            BillingResult outcome = result.getResponseCode() != 0 ? result : subsResult;
            ((PurchasesResponseListener) holder).onQueryPurchasesResponse(outcome, (List) state);
        });
    }

    @Override
    public final boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {

        return ((ActionMode.Callback) state).onPrepareActionMode(getActionModeWrapper(mode), getMenuWrapper(menu));
    }

    @Override
    public final void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        ((ActionMode.Callback) state).onDestroyActionMode(getActionModeWrapper(mode));
    }

    @Override
    public final boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        return ((ActionMode.Callback) state).onCreateActionMode(getActionModeWrapper(mode), getMenuWrapper(menu));
    }

    /**
     * Removing through the values view removes from the map itself, so {a=1, b=null} becomes
     * {a=1}.
     */
    public final void removeNullValues() {
        ((HashMap) cache).values().removeAll(Collections.singleton((Object)null));
    }
    /**
     * The shared statement is acquired and released around each call so it can be reused; argument
     * index 1 is the first SQLite placeholder, and a null id is bound as SQL NULL.
     */
    public final void deleteEntries(String id) {
        ((RoomDatabase) state).assertNotSuspendingTransaction();
        SharedSQLiteStatement mListener = (SharedSQLiteStatement) queue;
        SupportSQLiteStatement statement = mListener.acquire();
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }
        ((RoomDatabase) state).beginTransaction();

        // If execute throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // delete back; the statement is released only after the transaction ends.
        try {
            statement.execute();
            ((RoomDatabase) state).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) state).endTransaction();
            mListener.release(statement);
        }
    }
    /**
     * Same transaction pattern as deleteEntries, with the statement in holder and no arguments to
     * bind.
     */
    public final void clearAll() {
        ((RoomDatabase)state).assertNotSuspendingTransaction();

        SharedSQLiteStatement mListener = (SharedSQLiteStatement) holder;
        SupportSQLiteStatement mp = mListener.acquire();

        ((RoomDatabase) state).beginTransaction();

        try {
            mp.execute();
            ((RoomDatabase)this.state).setTransactionSuccessful();
        } finally {
            ((RoomDatabase)state).endTransaction();
            mListener.release(mp);
        }
    }
    /**
     * Depth-first post-order: a node is added to result only after all nodes it points to, so
     * dependencies come first. With A→[B], B→[C], visitNode(A) yields [C, B, A]; with A→[B],
     * B→[A], B finds A still in visiting and throws.
     */
    public final void visitNode( Object node, ArrayList result, HashSet visiting) {
        if (result.contains(node)) {
            return;
        }
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);

        // A node with no entry in the map is treated as having no dependencies.
        ArrayList edges = (ArrayList) ((SimpleArrayMap)cache).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();

            for(int i = 0; i < size; ++i) {
                visitNode(edges.get(i), result, visiting);
            }
        }
        visiting.remove(node);
        result.add(node);
    }
    /**
     * Iterative radix-2 transform done in place on values; the method is synchronized because all
     * calls share the four scratch Complex objects in the slots.
     */
    public final synchronized void fft(Complex[] values, int n) throws Exception {
        if (Integer.highestOneBit(n) != n) {
            throw new Exception("n is not a power of 2");
        } else {
            // Shifting the reversed 32-bit index right by this amount keeps its low log2(n) bits:
            // for n=8, shift is 1+28=29, and i=1 maps to k=4 (001 to 100).
            int shift = 1 + Integer.numberOfLeadingZeros(n);

            int k;
            int block;
            double tmp;
            // bit-reversal permutation
            for(int i = 0; i < n; ++i) {
                k = Integer.reverse(i) >>> shift;
                // Swapping only when k > i keeps each pair from being swapped twice.
                if (k > i) {
                    Complex swap = values[k];
                    values[k] = values[i];
                    values[i] = swap;
                }
            }

            // butterflies; state holds the twiddle factor, cache/queue/holder are scratch values
            for(k = 2; k <= n; k *= 2) {
                for(int j = 0; j < k / 2; ++j) {
                    // Twiddle w = e^(-2πij/k); for k=4, j=1 it is cos(-π/2) + i·sin(-π/2) = -i.
                    tmp = -2 * j * Math.PI / k;
                    ((Complex)this.state).real = Math.cos(tmp);
                    ((Complex)this.state).imag = Math.sin(tmp);

                    // Each block of size k uses the same twiddle for its j-th pair: top index
                    // block*k+j and bottom index k/2 further on.
                    for(block = 0; block < n / k; ++block) {
                        tmp = ((Complex)this.state).real * values[block * k + j + k / 2].real - ((Complex)this.state).imag * values[block * k + j + k / 2].imag;
                        double imag = ((Complex)this.state).real * values[block * k + j + k / 2].imag + ((Complex)this.state).imag * values[block * k + j + k / 2].real;
                        ((Complex) this.cache).real = tmp;
                        ((Complex) this.cache).imag = imag;
                        ((Complex) this.queue).real = values[block * k + j].real - ((Complex) this.cache).real;
                        ((Complex) this.queue).imag = values[block * k + j].imag - ((Complex) this.cache).imag;
                        // w·b was saved in cache before the bottom slot is overwritten, so both
                        // outputs a-w·b and a+w·b are formed from the original pair.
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
    /**
     * Linear search by identity on the wrapped appcompat mode; a new Layer is created and kept
     * only when none matches.
     */
    public final Layer getActionModeWrapper(androidx.appcompat.view.ActionMode mode) {
        int count = ((ArrayList) queue).size();

        for(int i = 0; i < count; ++i) {
            Layer wrapper = (Layer) ((ArrayList) queue).get(i);
            if (wrapper != null && wrapper.handler == mode) {
                return wrapper;
            }
        }

        Layer created = new Layer((Context) cache, mode);
        ((ArrayList) queue).add(created);
        return created;
    }
    /**
     * Returns a copy made while holding the list's lock, so callers can iterate it while the
     * original changes; an empty list gives the immutable empty list.
     */
    public final List getAddedFragments() {
        if (((ArrayList)this.state).isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (state) {
            ArrayList mFragments = new ArrayList<>((ArrayList) state);
            return mFragments;
        }
    }
    /**
     * The menu must be a SupportMenu; its wrapper is built once and then reused from holder.
     */
    public final Menu getMenuWrapper(Menu menu) {
        Menu mMenuWrapper = (Menu) ((SimpleArrayMap) holder).getOrDefault(menu, null);
        if (mMenuWrapper == null) {
            mMenuWrapper = new MenuWrapperICS((Context) cache, (SupportMenu) menu);
            ((SimpleArrayMap) holder).put(menu, mMenuWrapper);
        }

        return mMenuWrapper;
    }

    /**
     * The old menu is reset and the container emptied before the new layout is inflated into the
     * NestedScrollView, and initViews runs only once that layout is attached.
     */
    public final void showMenu(BaseMenu menu) {
        BaseMenu current = (BaseMenu) holder;
        if (current != null) {
            current.reset();
        }
        ((NestedScrollView) queue).removeAllViews();
        holder = menu;
        ((ScopeActivity) state).getLayoutInflater().inflate(menu.getLayoutId(), (NestedScrollView) queue);
        BaseMenu shown = (BaseMenu) holder;
        if (shown != null) {
            shown.initViews();
        }
    }

    /**
     * A new menu object is built on every click, taking this hub and the current menu's visible
     * flag.
     */
    public final void onMenuButtonClicked(BaseMenu menu, int buttonId) {
        // The expand button (in the main menu) shows the controls menu. The collapse button (in the
        // controls menu) and every other id show the main menu.
        showMenu(buttonId != R.id.rhs_collapse_btn
                ? buttonId != R.id.rhs_expand_btn ? new MainMenu((ScopeActivity) state, this, menu.visible)
                : new YtControlsMenu((ScopeActivity) state, this, menu.visible) : new MainMenu((ScopeActivity) state, this, menu.visible));
    }

    /**
     * Used for purchase queries: holder is the listener that receives the combined result, state
     * the list that accumulates purchases, queue the client that runs the subscription query.
     */
    public ScopeHub(PurchasesResponseListener a, ArrayList list, ScoppyMenuHelper m, BillingClient p) {
        this.holder = a;
        this.state = list;
        this.cache = m;
        this.queue = p;
    }

    /**
     * The framework ActionMode handed to the wrapped callback: appcompat's SupportActionModeWrapper,
     * which keeps the mode it wraps where only its own package can read it, so the mode is kept
     * here as well for getActionModeWrapper to match.
     */
    public static final class Layer extends SupportActionModeWrapper {
        /**
         * Kept so getActionModeWrapper can match an existing wrapper to its mode by identity.
         */
        public final androidx.appcompat.view.ActionMode handler;

        public Layer(Context context, androidx.appcompat.view.ActionMode handler) {
            super(context, handler);
            this.handler = handler;
        }
    }
}
