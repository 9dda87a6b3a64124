/*
 * Binds the firmware channel settings dialog to one SpanState slot of a DeviceProfile, chosen by
 * the "key-channel-id" argument. populateFields copies each range's min and max voltages and its
 * two Vref values into text boxes, the slot's dirty flag into the inverting check box, and its
 * spanCount into a 0–3 spinner; saveFields checks those boxes and writes them back in the same
 * order. Voltages are stored as integer microvolts and Vrefs as millivolts, with Integer.MAX_VALUE
 * and 32767 meaning "not set" and shown as empty boxes. Boxes exist only for ranges 0 to 7, and
 * hasConnectionSettings requires firmware version 14 or later.
 */
package app.config;

import app.data.ScoppyHelper;
import app.device.DeviceInfo;
import app.device.InputBase;
import app.device.SharedHelper;
import app.scope.ScopeController;
import app.text.SpanState;
import app.config.protocol.ConfigGroup;
import app.config.protocol.DeviceProfile;
import app.collections2.CollectionsKt;
import app.util.Check;
import kotlin.text.StringsKt;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import app.spans.SpanSlot;

import java.util.Arrays;
import java.util.Locale;

public final class FirmwareChannelSettingsFragment extends BaseConfigFragment {

  public static final int INITIAL_VALUE = 0;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    // With no arguments the id falls back to 999, so the title reads "CH1000"; the title always
    // shows the zero-based id plus one.
    int channelNum;
    BaseBundle args = getArguments();
    if (args != null) {
      channelNum = args.getInt("key-channel-id");
    } else {
      channelNum = 999;
    }
    String title = "Firmware Channel Settings - CH" + (channelNum + 1);
    return createDialog(xyz.zenlenex.scoppy.R.layout.firmware_channel_settings_dlg_frag, title, "https://docs.example/app-help/firmware-channel-settings");
  }

  @Override
  public final ConfigGroup getConfigGroup() {
    return ConfigGroup.CONFIG_GROUP_CHANNEL;
  }

  /**
   * Returns true for firmware version 14 or later; for older firmware it shows a notice with the
   * board name and version and returns false.
   */
  @Override
  public final boolean hasConnectionSettings(View parentView, InputBase viewModel) {
    DeviceInfo deviceInfo = DeviceInfo.lock.getFefConfig(viewModel.context);
    int firmwareVersion = deviceInfo.getFirmwareVersion();
    if (firmwareVersion >= 14) {
      return true;
    }
    String fwMsg = "Firmware: " + deviceInfo.getBoardName() + " (v" + deviceInfo.getFirmwareVersion() + ")\n\nThis firmware version does not have any channel settings. Firmware update required.";
    showNotice(parentView, fwMsg);
    return false;
  }

  @Override
  public final void populateFields(View view, ScopeController scopeController, DeviceProfile deviceProfile) {
    // Arguments are required, and without them the else branch throws IllegalStateException.
    BaseBundle args = getArguments();
    if (args != null) {
      int slotId = args.getInt("key-channel-id");
      SpanState[] slots = deviceProfile.slots;
      // Ids above the bound from lastIndex show a message, and nothing is filled in.
      if (slotId > CollectionsKt.lastIndex(slots)) {
        showNotice(view, "Invalid channel id");
        return;
      }
      View headingRow = (TableRow) view.findViewById(xyz.zenlenex.scoppy.R.id.channel_settings_heading_row);
      SharedHelper fef = DeviceInfo.lock;
      Application applicationFromActivityOrThrow = requireActivity().getApplication();
      Check.checkNotNullExpressionValue(applicationFromActivityOrThrow, "requireActivity().application");
      DeviceInfo deviceInfo = fef.getFefConfig(ScoppyHelper.createScopeViewModel(applicationFromActivityOrThrow));
      // The heading row is made visible only when the board type is neither -1 nor 0; for those
      // two values it keeps the visibility set by the layout.
      int statusMessage = deviceInfo.boardType;
      boolean z = true;
      if (statusMessage != -1) {
        if (statusMessage != 0) {
          z = false;
        }
      }
      if (!z) {
        headingRow.setVisibility(View.VISIBLE);
      }
      SpanState channelResolution = slots[slotId];
      int i = 0;
      // Ranges are matched to boxes by position, and a range past index 7 finds no boxes, so its
      // fields are skipped.
      for (SpanSlot range : (SpanSlot[]) channelResolution.spans) {
        EditText minBox = findRangeLimitBox(view, i, true);
        if (minBox != null) {
          // For example, 500000 µV is shown as "0.500".
          minBox.setText(formatVoltageMicro(range.getMinVoltage()));
        }
        EditText maxBox = findRangeLimitBox(view, i, false);
        if (maxBox != null) {
          maxBox.setText(formatVoltageMicro(range.getMaxVoltage()));
        }
        EditText vref1ABox = findVrefBox(view, i, true);
        if (vref1ABox != null) {
          vref1ABox.setText(formatVoltageMilli(range.getVref1x()));
        }
        EditText vref10ABox = findVrefBox(view, i, false);
        if (vref10ABox != null) {
          vref10ABox.setText(formatVoltageMilli(range.getVref10x()));
        }
        i++;
      }
      View invertingCheckBox = view.findViewById(xyz.zenlenex.scoppy.R.id.firmware_channel_settings_inverting_cb);
      boolean bool = false;
      // dirty is read under the slot's own lock, the same lock saveFields takes when it writes the
      // flag.
      synchronized (channelResolution) {
        bool = channelResolution.dirty;
      }
      ((CheckBox) invertingCheckBox).setChecked(bool);
      String[] choices = {"0", "1", "2", "3"};
      View bitsView = view.findViewById(xyz.zenlenex.scoppy.R.id.firmware_channel_settings_autovoltage_bits);
      Spinner autovoltagePrecisionSpinner = (Spinner) bitsView;
      Context context = view.getContext();
      ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, choices);
      autovoltagePrecisionSpinner.setAdapter(adapter);
      int autovoltPrecision = channelResolution.spanCount;
      // Only spanCount values 0 to 3 select an item; any other value leaves the spinner on the
      // adapter's default selection.
      if (autovoltPrecision >= 0) {
        if (autovoltPrecision < choices.length) {
          autovoltagePrecisionSpinner.setSelection(autovoltPrecision);
        }
      }
    } else {
      throw new IllegalStateException();
    }
  }

  /**
   * Each range is checked and written before the next range is read, so an error on a later range
   * returns false after earlier ranges have already been updated. The check box, the spinner and
   * addType are reached only when every range passes.
   */
  @Override
  public final boolean saveFields(View view, ScopeController scopeController, DeviceProfile deviceProfile) {
    BaseBundle args = getArguments();
    if (args != null) {
      int lastIndex = args.getInt("key-channel-id");
      SpanState[] slots = deviceProfile.slots;
      if (lastIndex > CollectionsKt.lastIndex(slots)) {
        showNotice(view, "Invalid channel id");
        return false;
      }
      SpanState channelResolution = slots[lastIndex];
      int i = 0;
      for (SpanSlot range : (SpanSlot[]) channelResolution.spans) {
        EditText minBox = findRangeLimitBox(view, i, true);
        // A missing, empty or non-numeric box gives null.
        Float minV = minBox != null ? StringsKt.toFloatOrNull(minBox.getEditableText().toString()) : null;
        EditText maxBox = findRangeLimitBox(view, i, false);
        Float maxV = maxBox != null ? StringsKt.toFloatOrNull(maxBox.getEditableText().toString()) : null;
        EditText vref1ABox = findVrefBox(view, i, true);
        Float vref1AF = vref1ABox != null ? StringsKt.toFloatOrNull(vref1ABox.getEditableText().toString()) : null;
        EditText vref10ABox = findVrefBox(view, i, false);
        Float vref10AF = vref10ABox != null ? StringsKt.toFloatOrNull(vref10ABox.getEditableText().toString()) : null;
        // These start at the "not set" sentinels, which are stored unchanged when a range has
        // neither limit.
        int minI = Integer.MAX_VALUE;
        int maxI = Integer.MAX_VALUE;
        int vref1AI = 32767;
        int vref10AI = 32767;

        if (minV != null && maxV != null) {
          // Converts volts to microvolts: 0.5 gives 500000 and -2.5 gives -2500000. Beyond about
          // ±2147 V the int cast saturates at Integer.MIN_VALUE or MAX_VALUE, and MAX_VALUE equals
          // the "not set" sentinel.
          minI = (int) (minV * (float) 1000000);
          maxI = (int) (maxV * (float) 1000000);
          // Equal limits pass; only a min greater than the max is rejected.
          if (minI > maxI) {
            showError(view, "Max. voltage must be larger than Min. voltage");
            return false;
          }
          if (vref1AF != null) {
            // The bounds allow 0.0001 of slack at each end, and the value is then converted to
            // millivolts and clamped to 0..3300, so 2.5 gives 2500 and -0.0001 gives 0.
            if (vref1AF.floatValue() < -1.0E-4 || vref1AF.floatValue() > 3.3001) {
              showError(view, "Vref - 1X must be a value between 0 and 3.3");
              return false;
            }
            vref1AI = Math.max(0, Math.min((int)(vref1AF.floatValue() * (float)1000), 3300));
          }
          if (vref10AF != null) {
            if (vref10AF.floatValue() < -1.0E-4 || vref10AF.floatValue() > 3.3001) {
              showError(view, "Vref - 10X must be a value between 0 and 3.3");
              return false;
            }
            vref10AI = Math.max(0, Math.min((int)(vref10AF.floatValue() * (float)1000), 3300));
          }
        } else {
          // A single limit on its own is rejected, and with no limits any Vref entry is rejected
          // too, so a range without limits always stores all four sentinels.
          if (minV != null || maxV != null) {
            showError(view, "Both Min. and Max. voltage are required (or neither)");
            return false;
          }
          if (vref1AF != null || vref10AF != null) {
            showError(view, "Vref values are only used for ranges with Min. and Max. voltages");
            return false;
          }
        }
        // Reached only after this range has passed every check.
        range.setMinVoltage(minI);
        range.setMaxVoltage(maxI);
        range.setVref1x(vref1AI);
        range.setVref10x(vref10AI);
        i++;
      }
      View invertingCheckBox = view.findViewById(xyz.zenlenex.scoppy.R.id.firmware_channel_settings_inverting_cb);
      boolean isChecked = ((CheckBox) invertingCheckBox).isChecked();
      synchronized (channelResolution) {
        channelResolution.dirty = isChecked;
      }
      View bitsView = view.findViewById(xyz.zenlenex.scoppy.R.id.firmware_channel_settings_autovoltage_bits);
      int pos = ((Spinner) bitsView).getSelectedItemPosition();
      // Position -1, meaning nothing is selected, is stored as 0.
      channelResolution.spanCount = pos == -1 ? 0 : pos;
      // Called last, after every field of the slot has been updated.
      deviceProfile.addType(lastIndex);
      return true;
    } else {
      throw new IllegalStateException();
    }
  }

  /**
   * Integer.MAX_VALUE gives an empty string. Otherwise the value is shown as volts with three
   * decimals and a '.' decimal separator; for example, 1500000 gives "1.500".
   */
  public static String formatVoltageMicro(int vMicro) {
    if (vMicro == Integer.MAX_VALUE) {
      return "";
    } else {
      String format = String.format(Locale.ROOT, "%.3f", Arrays.copyOf(new Object[]{(float) vMicro / (float) 1000000}, 1));
      Check.checkNotNullExpressionValue(format, "format(format, *args)");
      return format;
    }
  }

  /**
   * The millivolt counterpart of formatVoltageMicro: 32767 gives an empty string, and any other
   * value is shown as volts with three decimals, so 1650 gives "1.650".
   */
  public static String formatVoltageMilli(int vMilli) {
    if (vMilli == 32767) {
      return "";
    } else {
      String format = String.format(Locale.ROOT, "%.3f", Arrays.copyOf(new Object[]{(float) vMilli / (float) 1000}, 1));
      Check.checkNotNullExpressionValue(format, "format(format, *args)");
      return format;
    }
  }

  /**
   * Maps a range index 0..7 to its limit box, where true selects the rangeN_min field and false
   * the rangeN_max field. Any other index gives null, and so does an id that findViewById cannot
   * find in view.
   */
  public final EditText findRangeLimitBox(View view, int rangeNum, boolean isHigh) {
    Integer id = null;
    switch (rangeNum) {
      case 0:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range0_min : xyz.zenlenex.scoppy.R.id.range0_max;
        break;
      case 1:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range1_min : xyz.zenlenex.scoppy.R.id.range1_max;
        break;
      case 2:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range2_min : xyz.zenlenex.scoppy.R.id.range2_max;
        break;
      case 3:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range3_min : xyz.zenlenex.scoppy.R.id.range3_max;
        break;
      case 4:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range4_min : xyz.zenlenex.scoppy.R.id.range4_max;
        break;
      case 5:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range5_min : xyz.zenlenex.scoppy.R.id.range5_max;
        break;
      case 6:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range6_min : xyz.zenlenex.scoppy.R.id.range6_max;
        break;
      case 7:
        id = isHigh ? xyz.zenlenex.scoppy.R.id.range7_min : xyz.zenlenex.scoppy.R.id.range7_max;
        break;
    }
    return id != null ? (EditText) view.findViewById(id) : null;
  }

  /**
   * Uses the same mapping for the Vref boxes: true selects rangeN_vref_1x and false selects
   * rangeN_vref_10x, while indexes outside 0..7 give null.
   */
  public static EditText findVrefBox(View view, int rangeNum, boolean is1x) {
    Integer id = null;
    switch (rangeNum) {
      case 0:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range0_vref_1x : xyz.zenlenex.scoppy.R.id.range0_vref_10x;
        break;
      case 1:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range1_vref_1x : xyz.zenlenex.scoppy.R.id.range1_vref_10x;
        break;
      case 2:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range2_vref_1x : xyz.zenlenex.scoppy.R.id.range2_vref_10x;
        break;
      case 3:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range3_vref_1x : xyz.zenlenex.scoppy.R.id.range3_vref_10x;
        break;
      case 4:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range4_vref_1x : xyz.zenlenex.scoppy.R.id.range4_vref_10x;
        break;
      case 5:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range5_vref_1x : xyz.zenlenex.scoppy.R.id.range5_vref_10x;
        break;
      case 6:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range6_vref_1x : xyz.zenlenex.scoppy.R.id.range6_vref_10x;
        break;
      case 7:
        id = is1x ? xyz.zenlenex.scoppy.R.id.range7_vref_1x : xyz.zenlenex.scoppy.R.id.range7_vref_10x;
        break;
    }
    return id != null ? (EditText) view.findViewById(id) : null;
  }
}
