package app.render;

import app.expr.EvalContext;

/**
 * The XY frame result, the XY counterpart of RenderState2: f is the vertex batch, g evaluates the
 * math channels plotted on an axis.
 */
public final class XyFrame {
    public final BatchData f = new BatchData();
    public final EvalContext g = new EvalContext();
}
