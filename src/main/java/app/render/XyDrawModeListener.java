package app.render;

import android.view.View;
import android.widget.AdapterView;

import app.channel.AcquisitionFlags;

/**
 * The XY draw-mode spinner: the chosen mode goes to SpectrumRenderer.drawEnabled and the XY
 * vertices are rebuilt on the next frame.
 */
public final class XyDrawModeListener implements AdapterView.OnItemSelectedListener {
    public final XyDrawMode[] modes;

    public XyDrawModeListener(XyDrawMode[] modes) {
        this.modes = modes;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SpectrumRenderer.drawEnabled = this.modes[position] == XyDrawMode.DOTS;
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
