/*
 * Handles clicks on three controls of a TopUiOverlay, chosen by kind. Kind 0 opens a sample-rate
 * popup menu, kind 1 opens a record-length popup menu or a firmware message, and any other kind
 * opens a timebase slider. Each popup menu gets a SampleMenuItemListener whose kind tells it which
 * menu it is handling, so the kind passed there must match the menu resource inflated.
 */
package app.diagnostics;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.device.DeviceInfo;
import app.eventloop.ContextUtils;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.ui.slider.TimebaseSliderPopup;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

/** Click listener for the sample rate, record length and timebase controls. */
public final class ControlClickListener implements View.OnClickListener {
    public final TopUiOverlay owner;
    /**
     * 0 for sample rate, 1 for record length, and any other value for the timebase slider.
     */
    public final int kind;

    public ControlClickListener(TopUiOverlay owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        switch (this.kind) {
            case 0:
                final TopUiOverlay overlay = this.owner;

                {
                    Check.checkParameter(overlay, "this$0");

                    // A secondary device gets the logic-analyzer rate menu, handled by listener
                    // kind 1; otherwise the scope rate menu is used, handled by kind 2. Both menus
                    // anchor on the sample-rate view.
                    boolean isLogicAnalyzer = overlay.scoppy.device.isSecondary();

                    TextView sampleView = overlay.sampleRateView;
                    FragmentActivity activity = overlay.activity;

                    if (isLogicAnalyzer) {
                        PopupMenu popup = new PopupMenu(activity, sampleView);
                        Menu menu = popup.getMenu();
                        Check.checkValue(menu, "popup.menu");

                        popup.getMenuInflater().inflate(R.menu.sample_rate_la_menu, menu);
                        popup.setOnMenuItemClickListener(new SampleMenuItemListener(overlay, 1));
                        popup.show();
                    } else {
                        PopupMenu popup = new PopupMenu(activity, sampleView);
                        Menu menu = popup.getMenu();
                        Check.checkValue(menu, "popup.menu");

                        popup.getMenuInflater().inflate(R.menu.sample_rate_scope_menu, menu);
                        popup.setOnMenuItemClickListener(new SampleMenuItemListener(overlay, 2));
                        popup.show();
                    }
                }

                return;
            case 1:
                final TopUiOverlay recordOverlay = this.owner;

                {
                    Check.checkParameter(recordOverlay, "this$0");

                    // Reads the device info for the controller's host to get the firmware version
                    // and board name used below.
                    DeviceInfo deviceInfo = DeviceInfo.lock.getFefConfig(recordOverlay.scoppy.host);
                    int firmwareVersion = deviceInfo.getFirmwareVersion();
                    final FragmentActivity activity = recordOverlay.activity;

                    // Firmware below version 15 only gets a message dialog naming the board and
                    // version; no menu opens and no setting changes.
                    if (firmwareVersion < 15) {

                        Check.showMessageDialog(activity, null,
                                "Firmware: " + deviceInfo.getBoardName() + " (v" + deviceInfo.getFirmwareVersion() + ")\n\nThis firmware version does not support record length selection. Firmware update required.",
                                "https://scope-docs.example/wiki/firmware-update");
                    } else {
                        // The record-length menu anchors on the points view and is handled by
                        // listener kind 0.
                        final PopupMenu popup = new PopupMenu(activity, recordOverlay.ptsView);
                        Menu menu = popup.getMenu();
                        Check.checkValue(menu, "popup.menu");

                        popup.getMenuInflater().inflate(R.menu.record_length_menu, menu);
                        popup.setOnMenuItemClickListener(new SampleMenuItemListener(recordOverlay, 0));
                        popup.show();

                    }
                }

                return;
            default:
                final TopUiOverlay timebaseOverlay = this.owner;

                {
                    Check.checkParameter(timebaseOverlay, "this$0");

                    final FragmentActivity activity = timebaseOverlay.activity;
                    Check.checkParameter(activity, "activity");

                    final ScopeController scoppy = timebaseOverlay.scoppy;
                    Check.checkParameter(scoppy, "scoppy");

                    // The slider range runs from the sample window up to maxTimebase, with both
                    // values converted with ContextUtils.toInt.
                    final int min = ContextUtils.toInt(scoppy.getSampleWindow());
                    final int max = ContextUtils.toInt(scoppy.maxTimebase);
                    TimebaseSliderPopup timebaseSliderPopup = new TimebaseSliderPopup(activity, scoppy, min, max);

                    final int curTime = ContextUtils.toInt(scoppy.getTimebase());
                    final String value = TimeUtils.formatTime(scoppy.getTimebase());

                    Check.checkParameter(value, "textValue");
                    // Progress is an offset from the minimum: with min 10 and a current timebase
                    // of 50, progress is 40. The text view and the button both show the formatted
                    // current timebase before the popup is shown.
                    timebaseSliderPopup.seekBar.setProgress(curTime - min);
                    timebaseSliderPopup.valueText.setText(value);
                    timebaseSliderPopup.valueButton.setText(value);
                    timebaseSliderPopup.show(true);
                }

               return;
        }
    }
}
