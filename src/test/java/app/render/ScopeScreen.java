package app.render;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;


import app.device.FreshStart;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * The main screen on the Demo input, with the GL calls a GLSurfaceView would make done by hand
 * (Robolectric gives the view no surface), and touch input sent to views as a finger would.
 */
public final class ScopeScreen {
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[]{GL10.class}, (proxy, method, args) -> null);

    public final ScopeActivity activity;
    private long downTime;
    private long eventTime;

    /** Starts afresh (the previous test's input, tasks and singletons dropped) on the Demo input. */
    public ScopeScreen() {
        activity = FreshStart.start(204L);
        idle();
    }

    /** Presses Run unless the scope already runs. */
    public void run() {
        ScopeController scope = activity.scoppy;
        if (scope.getMode() != 1) {
            activity.findViewById(xyz.zenlenex.scoppy.R.id.main_menu_run_button).performClick();
            waitFor("running", () -> scope.getMode() == 1);
        }
    }

    /** Picks an item of the popup menu the last click opened. */
    public static void pickFromPopup(int itemId) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background executor run until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits for the pane's onStart to attach the scope, then creates and sizes the surface like the view's size. */
    public static ScopeController attach(BaseGlSurfaceView view) {
        AbstractGlRenderer renderer = view.getScopeRenderer();
        waitFor("scope attached", () -> renderer.getScope() != null);
        renderer.onSurfaceCreated(GL, new EGLConfig() {});
        renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
        return renderer.getScope();
    }

    /** Draws frames until the condition holds. */
    public static void drawUntil(String what, AbstractGlRenderer renderer, BooleanSupplier condition) {
        waitFor(what, () -> {
            renderer.onDrawFrame(GL);
            return condition.getAsBoolean();
        });
    }

    public void down(View view, float x, float y) {
        downTime = SystemClock.uptimeMillis();
        eventTime = downTime;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Each event comes 16 ms after the one before (a frame). */
    public void move(View view, float x, float y) {
        eventTime += 16;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    public void up(View view, float x, float y) {
        eventTime += 16;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0));
    }
}
