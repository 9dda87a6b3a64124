/*
 * Edits the firmware's GPIO assignments held in a device profile's item map, where each integer
 * key names a function and its value a pin. populateFields fills one spinner per key from
 * profile.lock.items and converts stored numbers to list positions through bindSpinner. saveFields
 * reads the spinners back through saveSpinnerGpio and then validates the whole map. Stored values
 * are GPIO numbers, 255 for None, and 100 or 101 for the two CYW43 entries. Board type 10 narrows
 * both steps to the status indicator. hasConnectionSettings reports an error for firmware older
 * than version 14.
 */
package app.config;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.InputController;
import app.config.protocol.ConfigGroup;
import app.config.protocol.DeviceProfile;
import app.data.ScoppyHelper;
import app.device.InputBase;
import app.device.DeviceInfo;
import app.dialog.DialogCompanion;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.R;

import java.util.Map;

public final class GpioSettingsDialog extends BaseConfigFragment {
    public static final DialogCompanion Companion = new DialogCompanion(21, 0);

    /**
     * Bound with baseOffset 26, so a stored 27 selects index 1 and saving index 1 stores 27.
     */
    public final String[] adcPinOptions = { "26", "27", "28" };
    /**
     * Index 0 is None, which is stored as 255. From index 1 the labels run 2 to 29, so with
     * baseOffset 1 a stored GPIO n selects index n - 1. GPIO 0 and 1 are not offered.
     */
    public final String[] gpioOptions    = { "None", "2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29" };
    /**
     * Shares its first 29 entries with gpioOptions and adds two CYW43 entries at the end, which
     * saveSpinnerGpio stores as 100 and 101.
     */
    public final String[] gpioOptionsCyw43 = { "None", "2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29", "CYW43 0", "CYW43 1" };
    /**
     * Counts 1 to 8 bound with baseOffset 1, matching the 1..8 range that saveFields accepts for
     * key 11.
     */
    public final String[] logicCountOptions   = { "1","2","3","4","5","6","7","8" };

    @Override
    public final @NonNull Dialog onCreateDialog(@SuppressWarnings("unused") @Nullable Bundle savedInstanceState) {
        return this.createDialog(R.layout.firmware_gpio_settings_dlg_frag, "Firmware GPIO Mappings", "https://help.example/app-help/firmware-gpio-settings");
    }

    @Override
    public final ConfigGroup getConfigGroup() {
        return ConfigGroup.CONFIG_GROUP_GPIO;
    }

    /**
     * Firmware below version 14 gets an error naming the board and version, and a false result.
     * For example, version 13 fails and version 14 passes.
     */
    @Override
    public final boolean hasConnectionSettings(final @NonNull View dialogView, final @NonNull InputBase deviceContext) {
        final DeviceInfo fefConfig = DeviceInfo.lock.getFefConfig(deviceContext.context);
        if (fefConfig.getFirmwareVersion() < 14) {
            this.showError(dialogView,
                    "Firmware: " + fefConfig.getBoardName() + " (v" + fefConfig.getFirmwareVersion() + ")\n\n" +
                            "This firmware version does not support custom GPIO mappings. Firmware update required."
            );
            return false;
        }
        return true;
    }

    /**
     * Each spinner row is bound to one item key. A key with no stored value falls back to its
     * default index: 0 ("26") for CH1 ADC, 1 ("27") for CH2 ADC, and index 0 for the rest, which
     * is None on pin lists and "1" on the count list.
     */
    @Override
    public final void populateFields(final @NonNull View dialogView, final @NonNull ScopeController device, final @NonNull DeviceProfile profile) {
        final AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(this.requireActivity().getApplication());
        ScopeController.companion.getScoppy(scoppyCtx);
        InputController.uiPoster.getCalibration(scoppyCtx).getActiveMode();

        final DeviceInfo deviceInfo = DeviceInfo.lock.getFefConfig(scoppyCtx);
        // board type 10: hide every row except the heading and status indicator rows
        if (deviceInfo.getBoardType() == 10) {
            // Only the heading and status indicator rows stay visible because saveFields
            // saves only the status indicator for this board type.
            final TableLayout tableLayout = dialogView.findViewById(R.id.gpio_settings_table_layout);

            // Only TableRow children are checked; any other child view keeps its visibility.
            for (int i = 0; i < tableLayout.getChildCount(); i++) {
                final View view = tableLayout.getChildAt(i);
                if (view instanceof TableRow) {
                    final TableRow row = (TableRow) view;
                    if (row.getId() != R.id.gpio_settings_heading_row
                            && row.getId() != R.id.gpio_settings_status_indicator_row) {
                        row.setVisibility(View.GONE);
                    }
                }
            }
        } else if (deviceInfo.boardType != -1 && deviceInfo.boardType != 0) {
            // show the heading row when a board variant is set
            final TableRow headingRow = dialogView.findViewById(R.id.gpio_settings_heading_row);
            // Reached when the board type is not 10 and the boardType field is neither -1 nor 0.
            headingRow.setVisibility(View.VISIBLE);
        }

        // ADC pins
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch1_adc_spinner,  adcPinOptions, 0, 26, 0);

        // CH1 VR
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch1_vr_bit0,  gpioOptions,    1, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch1_vr_bit1,  gpioOptions,    2, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch1_vr_bit2,  gpioOptions,    3, 1, -1);

        // CH2 ADC
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch2_adc_spinner, adcPinOptions,5,26, 1);

        // CH2 VR
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch2_vr_bit0,  gpioOptions,    6, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch2_vr_bit1,  gpioOptions,    7, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch2_vr_bit2,  gpioOptions,    8, 1, -1);

        // Logic analyzer
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_logic_base,   this.gpioOptions,   10, 1, -1);
        // A stored count of 4 gives index 4 - 1 = 3, the label "4".
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_logic_count,  logicCountOptions,  11, 1, -1);

        // Indicators and others
        final String[] statusIndicatorOptions = DeviceInfo.lock.getFefConfig(scoppyCtx).getDeviceType() == 3 ? gpioOptionsCyw43 : gpioOptions;
        // On device type 3, both the status indicator and SMPS control rows offer the CYW43
        // entries; the other pin rows use gpioOptions.
        final String[] smpsOptions = statusIndicatorOptions;
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_status_indicator, statusIndicatorOptions, 12, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_wifi_indicator,  this.gpioOptions, 14, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_trigger_indicator,  this.gpioOptions, 15, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_pwm_signal_generator,  this.gpioOptions, 16, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_smps_control, smpsOptions, 17, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch1_vref,  this.gpioOptions, 18, 1, -1);
        this.bindSpinner(dialogView, profile, R.id.gpio_settings_ch2_vref,  this.gpioOptions, 19, 1, -1);
    }

    /**
     * Writes the spinners into profile.lock.items, then checks the whole map, showing an error and
     * returning false at the first conflict. Values are put before the checks, so a false result
     * still leaves them in the map.
     */
    @Override
    public final boolean saveFields(
            final @NonNull View dialogView,
            final @NonNull ScopeController scoppy,
            final @NonNull DeviceProfile profile
    ) {
        // For board type 10 only the status indicator is saved, matching the rows left visible in
        // populateFields. All other keys keep whatever the profile already held.
        if (DeviceInfo.lock.getFefConfig(scoppy.host).getBoardType() != 10) {
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch1_adc_spinner, adcPinOptions, 0);
            // CH1 VR
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch1_vr_bit0, gpioOptions, 1);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch1_vr_bit1, gpioOptions, 2);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch1_vr_bit2, gpioOptions, 3);

            // CH2 ADC
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch2_adc_spinner, adcPinOptions, 5);

            // CH2 VR
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch2_vr_bit0, gpioOptions, 6);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch2_vr_bit1, gpioOptions, 7);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch2_vr_bit2, gpioOptions, 8);

            // Logic analyzer
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_logic_base,   this.gpioOptions,   10);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_logic_count,  logicCountOptions,  11);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_wifi_indicator,  this.gpioOptions, 14);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_trigger_indicator,  this.gpioOptions, 15);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_pwm_signal_generator,  this.gpioOptions, 16);
            // Read with gpioOptionsCyw43 even when the row was bound to gpioOptions. The two lists
            // share their first 29 entries, so any position taken from gpioOptions maps to the
            // same label.
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_smps_control,  this.gpioOptionsCyw43, 17);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch1_vref,  this.gpioOptions, 18);
            this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_ch2_vref,  this.gpioOptions, 19);
        }

        // The same shared prefix lets one list serve whichever list populateFields bound for this
        // device type.
        this.saveSpinnerGpio(dialogView, profile, R.id.gpio_settings_status_indicator, this.gpioOptionsCyw43, 12);
        // Id 16 is added before the checks below, so it is recorded even when validation fails.
        profile.pendingItemIds.add(16);

        // Validation
        final Map<Integer,Integer> config = profile.lock.items;


        final Integer base = config.get(10);              // logic pin base
        final Integer cnt  = config.get(11);// logic count
        // A None base (0xFF), or a count that is missing or outside 1..8, turns off the
        // logic-range test.
        final boolean hasLogicRange = base != null && base != 0xFF && cnt != null && cnt >= 1 && cnt <= 8;
        final int start = hasLogicRange ? base : -1;
        // Example: base 10 and count 4 give 10..13. Without a range both bounds are -1, and no
        // stored value of zero or more falls inside that.
        final int end   = hasLogicRange ? (start + cnt - 1) : -1;
        //user error checking
        for (Map.Entry<Integer, Integer> firstSelectedIterator : config.entrySet()) {
            // Each ordered pair of different keys is compared. Keys 10 and 11 hold the logic base
            // and count rather than a single assigned pin. Entries of 255 are skipped so that
            // several None rows do not clash.
            for (Map.Entry<Integer, Integer> secondSelectedIterator : config.entrySet()) {
                if (firstSelectedIterator.getKey().intValue() != secondSelectedIterator.getKey().intValue()
                        && (firstSelectedIterator.getKey() != 10)
                        && (firstSelectedIterator.getKey() != 11)
                        && (secondSelectedIterator.getKey() != 10)
                        && (secondSelectedIterator.getKey() != 11)
                        && (firstSelectedIterator.getValue() != 255) && (secondSelectedIterator.getValue() != 255)
                ) {
                    // Example: the trigger indicator and PWM signal generator both on 15 give
                    // "More than one function using GPIO 15". CYW43 values 100 and 101 are
                    // compared the same way.
                    if (firstSelectedIterator.getValue().equals(secondSelectedIterator.getValue())) {
                        this.showError(dialogView, "Error. More than one function using GPIO " + firstSelectedIterator.getValue());
                        return false;
                    }
                    // Prevent using a GPIO that is part of the logic analyzer contiguous range
                    else if (start <= firstSelectedIterator.getValue()
                            && firstSelectedIterator.getValue() <= end) {
                        // Example: with range 10..13, a Wi-Fi indicator on 12 is rejected. This
                        // test runs only inside the pair loop, so it is reached only when some
                        // other key besides 10 and 11 holds a non-None value.
                        this.showError(dialogView,
                                "Error. GPIO " + firstSelectedIterator.getValue() + " also allocated to logic analyzer");
                        return false;
                    }
                }
            }
        }
        // Key 16 is the PWM signal generator. GPIO n lies on PWM slice (n / 2) % 8, so GPIO 4 and 5
        // share slice 2 and cannot be split between the generator and a Vref pin.
        final Integer smpsGpio = config.get(16);
        if (smpsGpio != null && smpsGpio != 0xFF) {
            // GPIO 20 gives (20 / 2) % 8 = 2, the same slice as GPIO 4 and 5; the modulo makes
            // pins 16 apart share a slice.
            int smpsSlice = (smpsGpio / 2) % 8;
            Integer ch1VrefGpio = config.get(18);
            if (ch1VrefGpio != null && ch1VrefGpio != 0xFF) {
                int ch1VrefSlice = (ch1VrefGpio / 2) % 8;
                if (ch1VrefSlice == smpsSlice) {
                    showError(dialogView, "Error. Signal Generator and CH1 Vref cannot be on the same PWM slice");
                    return false;
                }
            }
            // CH2 is checked only after CH1 passes, so when both clash the CH1 message is the one
            // shown.
            Integer ch2VrefGpio = config.get(19);
            if (ch2VrefGpio != null && ch2VrefGpio != 0xff) {
                int ch2VrefSlice = (ch2VrefGpio / 2) % 8;
                if (ch2VrefSlice == smpsSlice) {
                    showError(dialogView, "Error. Signal Generator and CH2 Vref cannot be on the same PWM slice");
                    return false;
                }
            }
        }
        // Reached only when no duplicate, logic-range or PWM-slice conflict was found.
        return true;
    }

    /**
     * Fills the spinner with options and selects the position for the value stored under gpioKey.
     * 255 chooses None, 100 and 101 choose the CYW43 entries, and any other value chooses index
     * value - baseOffset. A value it cannot place gets no setSelection call.
     */
    public final void bindSpinner(
            final @NonNull View dialogView,
            final @NonNull DeviceProfile profile,
            @IdRes final int spinnerId,
            final @NonNull String[] options,
            final int gpioKey,
            final int baseOffset,
            final int defaultIndex //if <0, no default
    ) {
        final Spinner spinner = dialogView.findViewById(spinnerId);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this.requireActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                options
        );
        spinner.setAdapter(adapter);

        final Integer value = profile.lock.items.get(gpioKey);

        if (value == null) {
            // A missing key uses defaultIndex when it lies inside the list, and index 0 otherwise.
            if (defaultIndex >= 0 && defaultIndex < options.length) {
                spinner.setSelection(defaultIndex);
            } else {
                // Fallback to selection 0 if no default provided or invalid
                spinner.setSelection(0);
            }
            return;
        } else if (value == 0xFF) {
            // "None" mapping
            // Select the "None" entry only if the first option is "None"
            if ("None".equals(options[0])) {
                // adcPinOptions and logicCountOptions do not start with None, so a stored 255
                // selects nothing on them.
                spinner.setSelection(0);
            }
            return;
        } else if (value == 100 || value == 101) {
            // CYW43 entries are positioned at the end: CYW43 0, CYW43 1
            final int offsetFromEnd = (101 - value); // 0 for CYW43 1, 1 for CYW43 0
            // Example: value 100 on the 31-entry CYW43 list gives 31 - 1 - 1 = 29, "CYW43 0". On
            // the 29-entry gpioOptions it gives 27, label "28", which fails the prefix test and
            // selects nothing.
            final int index = options.length - 1 - offsetFromEnd;
            if (options[index].startsWith("CYW43")) {
                spinner.setSelection(index);
            }
            return;
        }

        // Regular GPIO number mapping
        final int index = value - baseOffset;
        // Example: GPIO 15 with offset 1 gives index 14, "15". ADC value 29 with offset 26 gives
        // 3, past the end, so nothing is selected.
        if (index >= 0 && index < options.length) {
            spinner.setSelection(index);
        }
    }

    /**
     * Inverse of bindSpinner: turns the selected label back into the stored value and puts it
     * under gpioKey. It needs no offset, because the numeric labels are themselves the GPIO
     * numbers or counts.
     */
    public static void saveSpinnerGpio(
            final @NonNull View view,
            final @NonNull DeviceProfile profile,
            final int spinnerId,
            final @NonNull String[] options,
            final int gpioKey
    ) {
        final Spinner spinner = view.findViewById(spinnerId);

        final int index = spinner.getSelectedItemPosition();
        // With no valid selection the method returns without writing, so the key keeps its
        // previous value.
        if (index == AdapterView.INVALID_POSITION || index < 0 || index >= options.length) {
            return;
        }

        final String v = options[index];
        switch (v) {
            case "None":
                profile.lock.items.put(gpioKey, 255); // sentinel for None
                break;
            case "CYW43 0":
                profile.lock.items.put(gpioKey, 100);
                break;
            case "CYW43 1":
                profile.lock.items.put(gpioKey, 101);
                break;
            default:
                Integer value;
                try {
                    // The other labels in these lists are numbers; a label that fails to parse
                    // writes nothing.
                    value = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    value = null;
                }
                if (value != null) {
                    profile.lock.items.put(gpioKey, value);
                }
                break;
        }
    }
}
