/*
 * GL surface view that installs a SpectrumRenderer, passing false to setRenderer, and overrides
 * nothing of its own.
 */
package xyz.zenlenex.scoppy.ui.opengl;

import android.content.Context;
import android.util.AttributeSet;

import app.render.BaseGlSurfaceView;
import app.render.SpectrumRenderer;

public final class XyGLSurfaceView extends BaseGlSurfaceView {
    public XyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new SpectrumRenderer(), false);
    }
}
