/*
 * Click handler shared by a slider popup's buttons and switched by kind. Kind 0 dismisses the
 * owner's window and clears its popupWindow field, so the next show builds a new window. Any other
 * kind forwards a short click on the owner's value button to onButtonClick with false.
 */
package app.ui.slider;

import android.view.View;
import android.widget.PopupWindow;

import app.util.Check;

public final class PopupButtonListener implements View.OnClickListener {
    public final int kind;
    public final SliderPopup owner;

    public PopupButtonListener(SliderPopup popup, int v) {
        this.kind = v;
        this.owner = popup;
    }

    @Override
    public final void onClick(View view) {

        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(this.owner, "this$0");
                PopupWindow window = this.owner.popupWindow;
                if (window != null) {
                    window.dismiss();
                }
                this.owner.popupWindow = null;
                break;
            // Every kind other than 0 lands here, not only 1.
            default:
                Check.checkNotNullParameter(this.owner, "this$0");
                this.owner.onButtonClick(this.owner.valueButton, false);
                break;
        }
    }
}
