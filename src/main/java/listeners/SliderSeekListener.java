package listeners;

import android.widget.SeekBar;

import app.ui.slider.SliderPopup;

/**
 * Seek bar listener of a slider popup. Every progress change, also one set by code before the popup
 * is shown, is handed to the popup as a slider value (progress plus the popup's default value) so it
 * shows the value and applies it.
 */
public final class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SliderPopup owner;

    public SliderSeekListener(SliderPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SliderPopup popup = this.owner;
        popup.updateValue(progress + popup.defaultValue, popup.valueText, popup.valueButton);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
