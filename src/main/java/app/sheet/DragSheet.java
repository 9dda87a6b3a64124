/*
 * A slide sheet whose update call flips it on or off. When it turns on, it places its two start
 * slots at one and two thirds of the renderer's range, and its two end slots at one and two thirds
 * of the way from level minus full scale up to level. While applyState keeps it attached, it
 * listens to the renderer through an EventDispatcher of kind 0. It sets SharedHelper.featureQ
 * after each update and on stop.
 */
package app.sheet;

import app.device.SharedHelper;

import app.scope.ScopeController;

import app.spectrum.SpectrumSettings;

import app.util.Check;

public final class DragSheet extends SlideSheetBase {
    public final EventDispatcher listener;

    public DragSheet() {
        super();
        listener = new EventDispatcher(0, this);
    }

    @Override
    public final void attach(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        scoppy.renderer.addListener(listener);
    }

    @Override
    public final void detach(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        scoppy.renderer.removeListener(listener);
    }

    @Override
    public final void update(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        synchronized (this) {
            // Each call inverts enabled under the sheet's lock, so update works as an on/off
            // toggle.
            enabled = (!isEnabled());
        }
        if (isEnabled()) {
            SpectrumSettings renderer = scoppy.renderer;
            // Example: rangeMin and getRangeMin 0 with rangeMax 300 give span 300, so the start
            // slots land at 100 and 200.
            float span = renderer.rangeMax - renderer.rangeMin;
            float start = renderer.getRangeMin();
            startSlots[0].offset = span / 3.0f + start;
            startSlots[1].offset = span * 2.0f / 3.0f + start;
            float level = renderer.getLevel();
            // Example: level 10 and full scale 6 give base 4 and height 6, so the end slots land
            // at 6/3+4 = 6 and 12/3+4 = 8.
            float base = level - renderer.getFullScale();
            float height = level - base;
            float thirds = 3;
            endSlots[0].offset = height / thirds + base;
            endSlots[1].offset = height * 2 / thirds + base;
            setDragging(true);
            setExpanded(true);
        }
        else {
            setDragging(false);
            setExpanded(false);
        }
        // Runs after the flags are set, so the renderer listener is added when the sheet turns on
        // and removed when it turns off.
        applyState(scoppy);
        post(0, this);
        SharedHelper.featureQ = true;
    }

    @Override
    public final void onStop() {
        SharedHelper.featureQ = true;
    }

    @Override
    public final float computeEndValue(ScopeController scoppy, int index) {
        return (scoppy.renderer.rangeMax - scoppy.renderer.rangeMin) / (469) * index;
    }

    @Override
    public final float computeStartValue(ScopeController scoppy, int index) {
        return index;
    }
}
