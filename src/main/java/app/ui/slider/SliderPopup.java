/*
 * Base for slider popups: the constructor inflates slider_popup and wires its seek bar, value
 * button and close button, and subclasses supply onButtonClick and updateValue. createPopupWindow
 * builds the PopupWindow lazily and keeps it in popupWindow. show places it against the activity's
 * linearLayout, and the dismiss paths set the field back to null, so the next show builds a new
 * window.
 */
package app.ui.slider;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.diagnostics.LongClickDispatcher;

import app.util.Check;

import listeners.SliderSeekListener;

import xyz.zenlenex.scoppy.R;

public abstract class SliderPopup {
    public final FragmentActivity activity;
    public final int defaultValue;
    public final View popupView;
    /**
     * Null until createPopupWindow first runs, and null again after any dismiss path clears it;
     * listeners and subclasses dismiss and reset it directly.
     */
    public PopupWindow popupWindow;
    public final SeekBar seekBar;
    public final TextView valueText;
    public final Button valueButton;

    public SliderPopup(FragmentActivity activity, String title, int defaultValue, int maxValue) {
        this.activity = activity;
        this.defaultValue = defaultValue;
        View inflate = activity.getLayoutInflater().inflate(R.layout.slider_popup, null);
        Check.checkNotNullExpressionValue(inflate, "activity.layoutInflater.…ayout.slider_popup, null)");
        this.popupView = inflate;
        View findViewById = inflate.findViewById(R.id.slider_popup_seekbar);
        Check.checkNotNullExpressionValue(findViewById, "popupView.findViewById(R.id.slider_popup_seekbar)");
        this.seekBar = (SeekBar) findViewById;
        View findViewById2 = inflate.findViewById(R.id.slider_popup_textview);
        Check.checkNotNullExpressionValue(findViewById2, "popupView.findViewById(R.id.slider_popup_textview)");
        TextView textView = (TextView) findViewById2;
        View findViewById3 = inflate.findViewById(R.id.slider_popup_value_text);
        Check.checkNotNullExpressionValue(findViewById3, "popupView.findViewById(R….slider_popup_value_text)");
        this.valueText = (TextView) findViewById3;
        View findViewById4 = inflate.findViewById(R.id.slider_popup_value_button);
        Check.checkNotNullExpressionValue(findViewById4, "popupView.findViewById(R…lider_popup_value_button)");
        this.valueButton = (Button) findViewById4;
        View findViewById5 = inflate.findViewById(R.id.slider_popup_close_button);
        Check.checkNotNullExpressionValue(findViewById5, "popupView.findViewById(R…lider_popup_close_button)");
        // Kind 0 makes the close button dismiss the window and clear popupWindow.
        findViewById5.setOnClickListener(new PopupButtonListener(this, 0));
        textView.setText(title);
        // The seek bar spans maxValue minus defaultValue steps from 0; for example, -100 and 100
        // give a max of 200.
        this.seekBar.setMax(maxValue - this.defaultValue);
        this.seekBar.setOnSeekBarChangeListener(new SliderSeekListener(this));
        // Kind 1 forwards a short click to onButtonClick with false, and long clicks go to a
        // separate dispatcher.
        this.valueButton.setOnClickListener(new PopupButtonListener(this, 1));
        this.valueButton.setOnLongClickListener(new LongClickDispatcher(2, this));
        this.valueText.setVisibility(View.GONE);
    }

    /**
     * Reuses the held window, so repeated show calls display the same window; width -1 and height
     * -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    public final PopupWindow createPopupWindow(View view) {
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, -1, -2);
            popupWindow.setAnimationStyle(16973826);
            popupWindow.setElevation(5.0f);
            this.popupWindow = popupWindow;
        }
        return popupWindow;
    }

    /**
     * Subclasses treat z true as a long press and false as a short click.
     */
    public abstract void onButtonClick(Button button, boolean z);

    /**
     * Both branches anchor on the activity's linearLayout at offset 0,0 and differ only in the
     * gravity that z selects for showAtLocation.
     */
    public final void show(boolean z) {
        if (z) {
            FragmentActivity fragmentActivity = this.activity;
            View anchor = fragmentActivity.findViewById(R.id.linearLayout);
            Check.checkNotNullExpressionValue(anchor, "activity.findViewById(R.id.linearLayout)");
            Check.checkNotNullParameter(this.popupView, "popupView");
            createPopupWindow(this.popupView).showAtLocation(anchor, 51, 0, 0);
            return;
        }
        FragmentActivity fragmentActivity2 = this.activity;
        View anchor2 = fragmentActivity2.findViewById(R.id.linearLayout);
        Check.checkNotNullExpressionValue(anchor2, "activity.findViewById(R.id.linearLayout)");
        Check.checkNotNullParameter(this.popupView, "popupView");
        createPopupWindow(this.popupView).showAtLocation(anchor2, 83, 0, 0);
    }

    /**
     * Receives a slider position i together with the value text view and button; each subclass
     * maps i to its own value.
     */
    public abstract void updateValue(int i, TextView textView, Button button);
}
