package app.constraints;

import sync.RecordChecks;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.z_2;
import androidx.core.widget.NestedScrollView;
import androidx.emoji2.text.EmojiMetadata;
import androidx.emoji2.text.v_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.fragment.app.FragmentState;
import androidx.fragment.app.FragmentStateManager;

import app.buffer.ByteBufferReader;
import buffer.MetadataList;
import app.channel.CompositeHelper;
import collection.ArrayMap;
import collection.LongSparseArray;
import collection.SimpleArrayMap;
import app.complex.Complex;
import app.controls.BaseMenu;
import controls.CollapsedMenu;
import app.controls.MainMenu;
import database.BaseRenderer;
import database.PositiveButtonListener;
import app.eventloop.ContextUtils;
import handlers.HandlerCallback;
import menu.AppContext;
import menu.MenuItemWrapper;
import menu.TraceState;
import app.scoppy.ui.ScoppyMenuHelper;
import model.ResultTask;
import model.ValueTask;
import purchase.PurchaseStatus;
import app.scope.ScopeController;
import solver.ObjectPool;
import solver.SolverVariable;
import sqlite.SqlStatement;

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

public final class ScopeHub implements actionmode.TraceRenderer, billing.BillingConnection {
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
                this.state = new ObjectPool(10, 1);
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
            case 9:
                this.state = new Object();
                this.cache = new Handler(Looper.getMainLooper(), new HandlerCallback(this));
                break;
            case 11:
                this.state = new Complex(0.0);
                this.cache = new Complex(0.0);
                this.queue = new Complex(0.0);
                this.holder = new Complex(0.0);
                break;
            default:
                this.state = new ObjectPool(256, 0);
                this.cache = new ObjectPool(256, 0);
                this.queue = new ObjectPool(256, 0);
                this.holder = new SolverVariable[32];
                break;
        }
    }

    /**
     * The first caller's context and helper build the shared instance. Later arguments are ignored
     * once it exists.
     */
    public static synchronized ScopeHub getInstance(Context c, CompositeHelper m) {
        if (sInstance == null)
            sInstance = new ScopeHub(c, m);
        return sInstance;
    }

    public ScopeHub(ScopeActivity a, ScopeController s) {
        this.state = a;
        this.cache = s;
        this.queue = (NestedScrollView) a.findViewById(R.id.rhs_menu_wrapper);
    }

    public ScopeHub(Context c,  CompositeHelper m) {
        // The application context is kept instead of the caller's, so an activity passed here is
        // not held by the components.
        c = c.getApplicationContext();
        this.state = new RenderResult(c, m);
        this.cache = new TraceRenderer(c, m);
        this.queue = new FftDrawer(c, m);
        this.holder = new BillingConnection(c, m);
    }

    public ScopeHub(Context context, ActionMode.Callback callback) {
        this.cache = context;
        this.state = callback;
        this.queue = new ArrayList<>();
        this.holder = new SimpleArrayMap();
    }

    @Override
    public final boolean onActionItemClicked2(actionmode.FftHandler mode, MenuItem item) {
        return ((ActionMode.Callback) state).onActionItemClicked(getActionModeWrapper(mode), new MenuItemWrapper((Context) cache, (supportmenu.TraceRenderer) item));
    }

    @Override
    public final void onPurchasesQueried(billing.QueryResult result, List list) {
        // A result code of 0 appends the returned purchases. Any other code is logged and
        // reported, and nothing is added.
        if (result.code == 0) {
            ((List) state).addAll(list);
        } else {
            PurchaseStatus status = PurchaseStatus.INSTANCE;
            Logger.log("a", "qp(inapp): " + PurchaseStatus.describe(result.code));
            ((ScoppyMenuHelper) cache).onQueryFailed(result.code);
        }
        ((billing.TraceRenderer) queue).queryPurchases("subs", new z_2(this, result, 23));
    }

    @Override
    public final boolean onPrepareActionMode2(actionmode.FftHandler mode, AppContext menu) {

        return ((ActionMode.Callback) state).onPrepareActionMode(getActionModeWrapper(mode), getMenuWrapper(menu));
    }

    @Override
    public final void onDestroyActionMode2(actionmode.FftHandler mode) {
        ((ActionMode.Callback) state).onDestroyActionMode(getActionModeWrapper(mode));
    }

    @Override
    public final boolean onCreateActionMode2(actionmode.FftHandler mode, AppContext menu) {
        return ((ActionMode.Callback) state).onCreateActionMode(getActionModeWrapper(mode), getMenuWrapper(menu));
    }

    public final void addFragment(Fragment fragment) {
        ArrayList mAdded = (ArrayList) state;
        // A fragment added twice throws. The check reads the list outside the lock that guards the
        // add.
        if (mAdded.contains(fragment))
            throw new IllegalStateException("Fragment already added: " + fragment);
        mAdded = (ArrayList) state;
        synchronized(state) {
            mAdded.add(fragment);
        }

        fragment.mAdded = true;
    }
    public final void removeNullValues() {
        ((HashMap) cache).values().removeAll(Collections.singleton((Object)null));
    }
    public final void deleteEntries(String id) {
        ((BaseRenderer) state).begin();
        PositiveButtonListener mListener = (PositiveButtonListener) queue;
        SqlStatement statement = mListener.acquire();
        // A null id binds SQL NULL instead of a string.
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(id, 1);
        }
        ((BaseRenderer) state).enter();

        try {
            statement.execute();
            ((BaseRenderer) state).markSuccessful();
        } finally {
            ((BaseRenderer) state).end();
            mListener.release(statement);
        }
    }
    public final void clearAll() {
        ((BaseRenderer)state).begin();

        PositiveButtonListener mListener = (PositiveButtonListener) holder;
        SqlStatement mp = mListener.acquire();

        ((BaseRenderer) state).enter();

        try {
            mp.execute();
            ((BaseRenderer)this.state).markSuccessful();
        } finally {
            ((BaseRenderer)state).end();
            mListener.release(mp);
        }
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
    public final Fragment findActiveFragment(String who) {
        FragmentStateManager manager = (FragmentStateManager)((HashMap)cache).get(who);
        return manager != null ? manager.mFragment : null;
    }
    public final Fragment findFragmentRecursive(String who) {
        Iterator iterator = ((HashMap)cache).values().iterator();

        while(true) {
            FragmentStateManager manager;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                manager = (FragmentStateManager)iterator.next();
            } while(manager == null);

            Fragment fragment = manager.mFragment;
            // When this fragment is not the match, the search continues in its child manager's
            // store.
            if (!who.equals(fragment.mWho)) {
                fragment = fragment.mChildFragmentManager.mFragmentStore.findFragmentRecursive(who);
            }

            if (fragment != null) {
                return fragment;
            }
        }
    }
    public final actionmode.Layer getActionModeWrapper(actionmode.FftHandler mode) {
        int count = ((ArrayList) queue).size();

        for(int i = 0; i < count; ++i) {
            actionmode.Layer wrapper = (actionmode.Layer) ((ArrayList) queue).get(i);
            // Wrappers are reused per handler, so callbacks for one mode always see the same
            // wrapper object.
            if (wrapper != null && wrapper.handler == mode) {
                return wrapper;
            }
        }

        actionmode.Layer created = new actionmode.Layer((Context) cache, mode);
        ((ArrayList) queue).add(created);
        return created;
    }
    public final ArrayList getActiveFragments() {
        ArrayList list = new ArrayList();
        Iterator iterator = ((HashMap)cache).values().iterator();

        while(iterator.hasNext()) {
            FragmentStateManager manager = (FragmentStateManager)iterator.next();
            if (manager != null) {
                list.add(manager);
            }
        }

        return list;
    }
    public final ArrayList getFragmentList() {
        ArrayList list = new ArrayList();
        Iterator iterator = ((HashMap)cache).values().iterator();

        while(iterator.hasNext()) {
            FragmentStateManager manager = (FragmentStateManager)iterator.next();
            list.add(manager != null ? manager.mFragment : null);
        }

        return list;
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
    public final Menu getMenuWrapper(AppContext menu) {
        Menu mMenuWrapper = (Menu) ((SimpleArrayMap) holder).getOrDefault(menu, null);
        // One menu wrapper is created per menu and kept in holder for later calls.
        if (mMenuWrapper == null) {
            mMenuWrapper = new TraceState((Context) cache, menu);
            ((SimpleArrayMap) holder).put(menu, mMenuWrapper);
        }

        return mMenuWrapper;
    }

    public final void showMenu(BaseMenu menu) {
        BaseMenu current = (BaseMenu) holder;
        // The old menu is told it is hidden before its views are removed from the container.
        if (current != null) {
            current.onHide();
        }
        ((NestedScrollView) queue).removeAllViews();
        // holder must point to the new menu before inflation, so onShow is called on the menu that
        // now owns the views.
        holder = menu;
        ((ScopeActivity) state).getLayoutInflater().inflate(menu.getLayoutId(), (NestedScrollView) queue);
        BaseMenu shown = (BaseMenu) holder;
        if (shown != null) {
            shown.onShow();
        }
    }

    public final void makeActive(FragmentStateManager manager) {
        Fragment fragment = manager.mFragment;
        String who = fragment.mWho;
        // An existing non-null entry for the same id is left in place, so the first manager
        // registered wins.
        if (((HashMap) cache).get(who) != null) {
            return;
        }
        ((HashMap) cache).put(fragment.mWho, manager);
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }

    public final void makeInactive(FragmentStateManager manager) {
        Fragment fragment = manager.mFragment;
        if (fragment.mRetainInstance) {
            ((FragmentManagerViewModel) holder).removeRetainedFragment(fragment);
        }
        // Putting null keeps the key in the map. The log line is written only when a non-null
        // manager was actually replaced.
        if (((HashMap) cache).put(fragment.mWho, null) == null) {
            return;
        }
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    public final void onMenuButtonClicked(BaseMenu menu, int buttonId) {
        ScheduledExecutorService executor = BackgroundExecutor.executor;
        // Only the collapse button shows the collapsed menu. The expand button and every other id
        // show the main menu.
        showMenu(buttonId != R.id.rhs_collapse_btn
                ? buttonId != R.id.rhs_expand_btn ? new MainMenu((ScopeActivity) state, this, menu.target)
                : new MainMenu((ScopeActivity) state, this, menu.target) : new CollapsedMenu((ScopeActivity) state, this, menu.target));
    }

    public final void checkCurrent() {
        synchronized (state) {
            RecordChecks.check(queue);
        }
    }

    public final FragmentState setSavedState(String who, FragmentState fragmentState) {
        // A null state removes the saved entry. Either way, the previous value is returned.
        return (FragmentState) (fragmentState != null ? ((HashMap) queue).put(who, fragmentState) : ((HashMap) queue).remove(who));
    }

    public ScopeHub(task.TaskHandle a, ArrayList list, ScoppyMenuHelper m, billing.TraceRenderer p) {
        this.holder = a;
        this.state = list;
        this.cache = m;
        this.queue = p;
    }
    public ScopeHub(BaseRenderer database) {
        this.state = database;
        this.cache = new ResultTask(this, database, 4);
        this.queue = new ValueTask(this, database, 0);
        this.holder = new ValueTask(this, database, 1);
    }
    public ScopeHub(Typeface a, MetadataList m) {
        this.holder = a;
        this.state = m;

        // read number of emojis
        this.queue = new v_2(1024);
        final ByteBufferReader reader = (MetadataList) state;
        // Field 6 holds a relative offset to the metadata vector. 0 means the field is absent, and
        // the count is then taken as 0.
        int offset = reader.readShort(6);
        final int metadataListSize;
        if (offset != 0) {
            int position = offset + reader.cursor;
            // The vector's position is the stored int plus the position it was read from, and the
            // first int there is the element count.
            int vector = reader.buffer.getInt(position) + position;
            metadataListSize = reader.buffer.getInt(vector);
        } else {
            metadataListSize = 0;
        }

        // Two chars per entry, so that a codepoint above U+FFFF fits as a surrogate pair. Entry i
        // starts at index 2i, so 3 entries need 6 chars.
        this.cache = new char[metadataListSize * 2];

        // read each emoji ("metadata")
        final ByteBufferReader reader1 = (MetadataList) state;
        int offsetCount = reader1.readShort(6);
        final int metadataCount;
        if (offsetCount != 0) {
            int position = offsetCount + reader1.cursor;
            int vector = reader1.buffer.getInt(position) + position;
            metadataCount = reader1.buffer.getInt(vector);
        } else {
            metadataCount = 0;
        }

        for (int i = 0; i < metadataCount; ++i) {
            EmojiMetadata metadata = new EmojiMetadata(this, i);
            ByteBufferReader metadataReader = metadata.getMetadataItem();

            // read the id codepoint of the emoji
            int rawOffset = metadataReader.readShort(4);
            // An absent id field gives codepoint 0.
            int codepoint = (rawOffset != 0
                    ? metadataReader.buffer.getInt(rawOffset + metadataReader.cursor)
                    : 0);

            // toChars writes one or two chars. With one, the second slot of the pair stays unset.
            Character.toChars(codepoint, ((char[]) cache), i * 2);

            // number of codepoints of the emoji
            int codepointsLength = metadata.getCodepointsLength();

            // The last index passed below is codepointsLength - 1, so a length of 0 or less is
            // rejected before indexing.
            ContextUtils.checkArgument("invalid metadata codepoint length", (codepointsLength > 0));
            // index the emoji by its codepoints
            ((v_2) queue).a(metadata, 0, codepointsLength - 1);
        }
    }
}
