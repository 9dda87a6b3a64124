package app.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.channel.Channel;
import app.scope.ScopeController;
import app.session.TouchGestureListener;
import app.sheet.SlideSheetBase;
import app.sheet.Slot;

/**
 * GLES2 surface for one scope pane. Its renderer draws the scope attached to it; with gestures on,
 * touches go to a TouchGestureListener (taps, drags, flings) and a ScaleListener (pinches), which
 * call the hooks below from the UI thread or, through tasks, from the background executor. Each
 * hook does nothing by default; a pane overrides the ones it supports.
 */
public abstract class BaseGlSurfaceView extends GLSurfaceView {
    public AbstractGlRenderer scopeRenderer;
    /** The cursor slot picked by the last press; null when the press missed every slot. */
    public Slot selectedSlot;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public BaseGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shaders are GLSL ES 1.0, so a GLES2 context is needed.
        setEGLContextClientVersion(2);
    }

    /**
     * Installs the renderer (this starts the render thread) and, when gestures is true, the touch
     * and pinch detectors.
     */
    public final void setRenderer(AbstractGlRenderer renderer, boolean gestures) {
        this.scopeRenderer = renderer;
        setRenderer(renderer);
        if (gestures) {
            TouchGestureListener listener = new TouchGestureListener(1, this);
            this.gestureDetector = new GestureDetector(getContext(), listener);
            this.gestureDetector.setOnDoubleTapListener(listener);
            this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
        }
    }

    public final AbstractGlRenderer getScopeRenderer() {
        return this.scopeRenderer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        this.scaleDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onTouchEnd(event);
        }
        return true;
    }

    /** The gesture is over: the slot picked by its press is let go. */
    public void onTouchEnd(MotionEvent event) {
        this.selectedSlot = null;
    }

    /** The cursor sheet whose slots a press can pick. */
    public SlideSheetBase getSlideSheet(ScopeController scope) {
        return null;
    }

    /** Asks for the next frame to be rebuilt. */
    public void refresh() {
    }

    /** Moves the selected slot to where the finger is (e2). */
    public void dragSlot(ScopeController scope, Slot slot, MotionEvent e1, MotionEvent e2) {
    }

    /** A press that has already been checked against the slots. */
    public void handleDown(ScopeController scope, MotionEvent event) {
    }

    /** The current horizontal position in pixels, where a fling starts from. */
    public float getOffset(ScopeController scope) {
        return 0.0f;
    }

    /** The smallest fling step, in pixels, that changes what is shown. */
    public float getMinimumVisibleChange(ScopeController scope) {
        return 1.0f;
    }

    /** A horizontal pinch step: positive when the span shrank, negative when it grew. */
    public void zoomStep(ScopeController scope, int step) {
    }

    /** A vertical pinch step on one channel. */
    public void zoomTrace(ScopeController scope, Channel channel, int step) {
    }

    /** A horizontal drag of distanceX pixels. */
    public void handleTouch(ScopeController scope, MotionEvent e1, MotionEvent e2, float distanceX) {
    }

    /** A vertical drag: y is the finger's position, distanceY the move in pixels. */
    public void pan(ScopeController scope, float y, float distanceX, float distanceY) {
    }

    /** A fling position, in pixels. */
    public void zoomScope(ScopeController scope, float position) {
    }
}
