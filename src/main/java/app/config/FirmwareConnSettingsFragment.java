/*
 * Builds the firmware Wi-Fi connection settings dialog, which copies a DeviceProfile into form
 * widgets and, on save, validates the form and writes it back. populateFields fills text fields
 * and selects spinner entries by scanning the WifiFallbackMode, CountryCode, WifiMode and
 * WifiAuthMode enums for the stored value, with a fixed default when nothing matches. saveFields
 * checks each field in a fixed order and returns false at the first failure, so fields checked
 * earlier may already be written to the profile. Only when every check passes is the profile
 * handed to the controller's active mode. The two-letter country code is packed into the profile's
 * timestamp Long and unpacked again on load.
 */
package app.config;

import app.device.DeviceInfo;
import app.device.InputBase;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.channel.InputController;
import app.common.Pair;
import app.collections2.CollectionsKt;
import app.config.protocol.ConfigGroup;
import app.config.protocol.DeviceProfile;
import app.dialog.MessageCode;
import app.dialog.ModeSelectListener;
import app.dialog.SettingsClickListener;
import app.dialog.TextValueDialog;
import app.listeners.ViewClickHandler;
import app.scope.ScopeController;
import app.session.ToastHelper;

import kotlin.text.StringsKt;
import app.util.Check;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.zenlenex.scoppy.R;

public final class FirmwareConnSettingsFragment extends BaseConfigFragment {

    public static final MessageCode defaultRange = new MessageCode(20, 0);
    // Character substitution table
    public static final Map<Character, Character> countryCodes = CollectionsKt.mapOf(
            new Pair('a', 'e'), new Pair('b', '8'), new Pair('c', 'O'), new Pair('d', 'I'),
            new Pair('e', '9'), new Pair('f', 'f'), new Pair('g', 'g'), new Pair('h', 'h'),
            new Pair('i', 'Y'), new Pair('j', 'U'), new Pair('k', 'i'), new Pair('l', 'j'),
            new Pair('m', 'k'), new Pair('n', 'l'), new Pair('o', '1'), new Pair('p', 'y'),
            new Pair('q', '2'), new Pair('r', 'm'), new Pair('s', 'n'), new Pair('t', 'o'),
            new Pair('u', '3'), new Pair('v', 'p'), new Pair('w', 'q'), new Pair('x', 'E'),
            new Pair('y', 'B'), new Pair('z', 'r'), new Pair('A', 's'), new Pair('B', 'N'),
            new Pair('C', 'M'), new Pair('D', 'L'), new Pair('E', 'K'), new Pair('F', 't'),
            new Pair('G', 'u'), new Pair('H', 'v'), new Pair('I', '6'), new Pair('J', 'w'),
            new Pair('K', 'x'), new Pair('L', 'z'), new Pair('M', 'Z'), new Pair('N', 'T'),
            new Pair('O', 'S'), new Pair('P', 'a'), new Pair('Q', 'b'), new Pair('R', 'G'),
            new Pair('S', 'F'), new Pair('T', 'A'), new Pair('U', '0'), new Pair('V', 'c'),
            new Pair('W', 'X'), new Pair('X', 'W'), new Pair('Y', 'V'), new Pair('Z', 'd'),
            new Pair('0', '4'), new Pair('1', '5'), new Pair('2', 'R'), new Pair('3', 'Q'),
            new Pair('4', 'P'), new Pair('5', 'H'), new Pair('6', 'D'), new Pair('7', 'C'),
            new Pair('8', '7'), new Pair('9', 'J'));
    public final Pattern deviceNamePattern = Pattern.compile("[^A-Za-z-_0-9]");
    public final Pattern accessCodePattern = Pattern.compile("[^A-Za-z0-9]");
    /**
     * Row ids of the access-point fields, kept as Integer[] so they match the rows parameter of
     * setRowsVisibility.
     */
    public final Integer[] apRowIds = {Integer.valueOf(R.id.fw_settings_wifi_ap_ssid_row), Integer.valueOf(R.id.fw_settings_wifi_ap_pw_row), Integer.valueOf(R.id.fw_settings_wifi_ap_auth_row)};
    /**
     * Row ids of the station fields, which also include the access code row and the row for its
     * message.
     */
    public final Integer[] staRowIds = {Integer.valueOf(R.id.fw_settings_wifi_sta_ssid1_row), Integer.valueOf(R.id.fw_settings_wifi_sta_pw1_row), Integer.valueOf(R.id.fw_settings_wifi_sta_auth1_row), Integer.valueOf(R.id.fw_settings_device_passcode_row), Integer.valueOf(R.id.fw_settings_device_passcode_msg_row)};

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Builds the dialog from the connection-settings layout, with a title and a help address
        // passed to the base class.
        return createDialog(R.layout.firmware_conn_settings_dlg_frag, "Firmware Wi-Fi Connection Settings", "https://docs.example/app-help/firmware-connection-settings");
    }

    @Override
    public final ConfigGroup getConfigGroup() {
        // Ties this form to the connection group of the device configuration.
        return ConfigGroup.CONFIG_GROUP_CONNECTION;
    }

    @Override
    public final boolean hasConnectionSettings(View view, InputBase controller) {
        DeviceInfo info = DeviceInfo.lock.getFefConfig(controller.context);
        boolean z = info.deviceType == 3;
        if (z) {
            return true;
        }
        showNotice(view, "Firmware Type: " + info.getBoardName() + "\nThis device firmware does not have any connection settings.");
        return false;
    }

    @Override
    public final void populateFields(View fragView, ScopeController controller, DeviceProfile profile) {
        String label;
        // Reads the label under the profile's lock, matching the synchronized blocks used
        // elsewhere in this class.
        synchronized (profile) {
            label = profile.label;
        }
        TextView deviceName = bindText(fragView, R.id.fw_settings_device_name, label);
        if (deviceName != null) {
            // The watcher is attached only when bindText found the device-name view, so a layout
            // without it does not throw here.
            deviceName.addTextChangedListener(new SsidTextWatcher(this, fragView));
        }
        View accessCodeMsgRow = fragView.findViewById(R.id.fw_settings_device_passcode_msg_row);
        TextView accessCode = (TextView) fragView.findViewById(R.id.fw_settings_device_passcode);
        // The profile summary holds the access code in encoded form. It is decoded for display,
        // and saveFields encodes it again before comparing.
        accessCode.setText(MessageCode.decodeAccessCode(profile.getSummary()));
        ((ImageButton) fragView.findViewById(R.id.fw_settings_passcode_button)).setOnClickListener(new SettingsClickListener(this, fragView, accessCode, accessCodeMsgRow, 5));
        // An access code editor that outlived a rotation reports to this form, as it did to the one
        // that opened it.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("SingleValueTextDialogFragment") != null) {
            TextValueDialog.companion.setCallback(new PasscodeUpdater(accessCode, this, fragView, accessCodeMsgRow));
        }
        ((ImageButton) fragView.findViewById(R.id.fw_settings_scan_ap_button)).setOnClickListener(new ViewClickHandler(12, this));
        // Connection-sequence spinner. The scan below picks the WifiFallbackMode whose value
        // equals the stored priority. If the priority is null or matches no value, the loop runs
        // off the end and USB_WIFI is chosen.
        Spinner connMode = (Spinner) fragView.findViewById(R.id.fw_settings_connect_mode);
        connMode.setAdapter(new ArrayAdapter(fragView.getContext(), android.R.layout.simple_spinner_dropdown_item, WifiFallbackMode.values()));
        Integer connectMode = profile.getPriority();
        WifiFallbackMode[] values = WifiFallbackMode.values();
        int length = values.length;
        int i2 = 0;
        WifiFallbackMode itO;
        while (true) {
            if (i2 >= length) {
                itO = WifiFallbackMode.USB_WIFI;
                break;
            }
            itO = values[i2];
            if (connectMode != null && itO.value == connectMode.intValue()) {
                break;
            }
            i2++;
        }
        // The selection index is the enum ordinal, which holds only because the adapter was built
        // from values() in declaration order.
        connMode.setSelection(itO.ordinal());
        Spinner spinner = (Spinner) fragView.findViewById(R.id.fw_settings_wifi_country);
        spinner.setAdapter(new ArrayAdapter(fragView.getContext(), android.R.layout.simple_spinner_dropdown_item, CountryCode.values()));
        // Packed as first char | second char << 8; the upper bits must be zero
        Long join = profile.getTimestamp();
        CountryCode firstChar = CountryCode.SCOPPY_COUNTRY_WORLDWIDE;
        if (join != null) {
            // Unpacks the low byte as the first letter and the next byte as the second. For
            // example, 16961 gives 16961 & 255 = 65 ('A') and (16961 >> 8) & 255 = 66 ('B').
            char c = (char) ((int) (join.longValue() & ((long) 255)));
            char c2 = (char) ((int) ((join.longValue() >> 8) & ((long) 255)));
            // Bits 16 to 31 must be zero for a match. A stored value of 82497, which is 16961 plus
            // 65536, gives i3 = 1, so no code matches and the default stays selected.
            int i3 = (int) ((join.longValue() >> 16) & ((long) 65535));
            CountryCode[] values2 = CountryCode.values();
            int length2 = values2.length;
            int i4 = 0;
            while (true) {
                if (i4 >= length2) {
                    break;
                }
                CountryCode it2 = values2[i4];
                if (it2.firstChar == c) {
                    if (it2.secondChar == c2 && i3 == 0) {
                        firstChar = it2;
                        break;
                    }
                }
                i4++;
            }
        }
        spinner.setSelection(firstChar.ordinal());
        // Wi-Fi mode spinner, selected from the profile's count with the same value scan. A null
        // or unknown count falls back to AP.
        Spinner spinner2 = (Spinner) fragView.findViewById(R.id.fw_settings_wifi_mode);
        WifiMode[] values3 = WifiMode.values();
        spinner2.setAdapter(new ArrayAdapter(fragView.getContext(), android.R.layout.simple_spinner_dropdown_item, values3));
        Integer priority = profile.getCount();
        WifiMode[] values4 = WifiMode.values();
        int length3 = values4.length;
        int i5 = 0;
        WifiMode itO2;
        while (true) {
            if (i5 >= length3) {
                itO2 = WifiMode.AP;
                break;
            }
            itO2 = values4[i5];
            if (priority != null && itO2.value == priority.intValue()) {
                break;
            }
            i5++;
        }
        spinner2.setSelection(itO2.ordinal());
        // values3 is the same array that backs the adapter, so the listener can map a selected
        // position to its WifiMode.
        spinner2.setOnItemSelectedListener(new ModeSelectListener(values3, fragView, this, accessCodeMsgRow, 1));
        // AP and station fields are filled by the static helpers, which set their own auth spinner
        // adapters.
        bindApSettings(fragView, profile);
        bindStaSettings(fragView, profile);
        // In station mode the access code message row is shown or hidden according to the stored
        // summary. In any other mode its visibility is left to the layout and the mode listener.
        if (itO2 == WifiMode.STA) {
            showMessageRow(fragView, accessCodeMsgRow, profile.getSummary());
        }
    }

    @Override
    public final boolean saveFields(View view, ScopeController deviceController, DeviceProfile deviceProfile) {
        boolean z;
        WifiFallbackMode fallbackMode;
        CountryCode countryMode;
        WifiMode wifiMode;
        boolean z2;
        String str = readText(view, R.id.fw_settings_device_name);
        boolean z3 = false;
        // Limits are counted in UTF-8 bytes, not characters, so "é" counts as 2. A null read gives
        // -1 and falls into the "enter a device name" branch.
        int length = str != null ? str.getBytes(StandardCharsets.UTF_8).length : -1;
        if (length > 29) {
            showError(view, "Device name too long (max. 29 bytes)");
            return false;
        } else if (length < 1) {
            showError(view, "Please enter a device name");
            return false;
        } else {
            Pattern pattern = this.deviceNamePattern;
            Matcher matcher = pattern.matcher(str);
            // find() succeeds if any character falls outside the allowed class, so a match means
            // the name is invalid.
            if (matcher.find()) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                showError(view, "Device name invalid. Only A-Z, a-z, 0-9, - and _ are allowed");
                return false;
            }
            deviceProfile.setLabel(str);
            String str2 = ((TextView) view.findViewById(R.id.fw_settings_device_passcode)).getText().toString();
            int length2 = str2 != null ? str2.getBytes(StandardCharsets.UTF_8).length : -1;
            if (length2 > 10) {
                showError(view, "Access Code too long (max. 10 bytes)");
                return false;
            }
            // An empty access code skips the character check and is still encoded and stored
            // below.
            if (str2.length() > 0) {
                z3 = true;
            }
            if (z3) {
                Pattern pattern2 = this.accessCodePattern;
                Matcher matcher2 = pattern2.matcher(str2);
                if (matcher2.find()) {
                    z2 = true;
                } else {
                    z2 = false;
                }
                if (z2) {
                    showError(view, "Access Code invalid. Only A-Z, a-z, 0-9 are allowed");
                    return false;
                }
            }
            String encodedAccessCode = MessageCode.encodeAccessCode(str2);
            synchronized (deviceProfile) {
                // The encoded code is compared with the stored summary, and item 2 is added to
                // pendingItemIds only when they differ. Saving an unchanged code therefore queues
                // nothing for it.
                if (!Check.areEqual(deviceProfile.summary, encodedAccessCode)) {
                    deviceProfile.summary = encodedAccessCode;
                    deviceProfile.pendingItemIds.add(2);
                }
            }
            Spinner connectMode = (Spinner) view.findViewById(R.id.fw_settings_connect_mode);
            WifiFallbackMode[] values = WifiFallbackMode.values();
            int selectedItemPosition = connectMode.getSelectedItemPosition();
            // AdapterView reports -1 when nothing is selected. The bounds check also rejects
            // positions beyond the enum array, and either case yields null plus a toast.
            if (selectedItemPosition == -1 || !(selectedItemPosition >= 0 && CollectionsKt.lastIndex(values) >= selectedItemPosition)) {
                ToastHelper.show(view.getContext(), "Please select a connection sequence");
                fallbackMode = null;
            } else {
                fallbackMode = values[selectedItemPosition];
            }
            if (fallbackMode != null) {
                deviceProfile.setPriority(fallbackMode.value);
                Spinner wifiCountry = (Spinner) view.findViewById(R.id.fw_settings_wifi_country);
                CountryCode[] values2 = CountryCode.values();
                int selectedItemPosition2 = wifiCountry.getSelectedItemPosition();
                if (selectedItemPosition2 == -1 || !(selectedItemPosition2 >= 0 && CollectionsKt.lastIndex(values2) >= selectedItemPosition2)) {
                    ToastHelper.show(view.getContext(), "Please select a Wi-Fi country");
                    countryMode = null;
                } else {
                    countryMode = values2[selectedItemPosition2];
                }
                if (countryMode != null) {
                    CountryCode it = countryMode;
                    // Packs the country letters as first | second << 8, the inverse of the
                    // unpacking in populateFields. For letters 'A' and 'B' this gives 65 | 16896 =
                    // 16961, with the upper bits left zero.
                    deviceProfile.setTimestamp(((long) it.firstChar) | (((long) it.secondChar) << 8) | (((long) 0) << 16));
                    Spinner wifiModeView = (Spinner) view.findViewById(R.id.fw_settings_wifi_mode);
                    WifiMode[] values3 = WifiMode.values();
                    int selectedItemPosition3 = wifiModeView.getSelectedItemPosition();
                    if (selectedItemPosition3 == -1 || !(selectedItemPosition3 >= 0 && CollectionsKt.lastIndex(values3) >= selectedItemPosition3)) {
                        ToastHelper.show(view.getContext(), "Please select a Wi-Fi mode");
                        wifiMode = null;
                    } else {
                        wifiMode = values3[selectedItemPosition3];
                    }
                    if (wifiMode != null) {
                        deviceProfile.setCount(wifiMode.value);
                        // The AP SSID is stored first and then measured. If it is over 32 bytes it
                        // is reset to null, so an over-long value is not left on the profile.
                        deviceProfile.setHost(readText(view, R.id.fw_settings_wifi_ap_ssid));
                        String host = deviceProfile.getHost();
                        int length3 = host != null ? host.getBytes(StandardCharsets.UTF_8).length : -1;
                        if (length3 > 32) {
                            showError(view, "AP Mode SSID too long (max. 32 bytes)");
                            deviceProfile.setHost(null);
                            // z is reused here as the failure flag for the AP block. It is set to
                            // false only when the AP auth mode is stored.
                            z = true;
                        } else {
                            deviceProfile.setAddress(readText(view, R.id.fw_settings_wifi_ap_pw));
                            String address = deviceProfile.getAddress();
                            int length4 = address != null ? address.getBytes(StandardCharsets.UTF_8).length : -1;
                            if (length4 > 63) {
                                showError(view, "Ap Mode Password too long (max. 63 bytes)");
                                deviceProfile.setAddress(null);
                                z = true;
                            } else {
                                Spinner wifiApAuth = (Spinner) view.findViewById(R.id.fw_settings_wifi_ap_auth);
                                WifiAuthMode[] values4 = WifiAuthMode.values();
                                int selectedItemPosition4 = wifiApAuth.getSelectedItemPosition();
                                int apAuth;
                                if (selectedItemPosition4 != -1 && selectedItemPosition4 >= 0 && CollectionsKt.lastIndex(values4) >= selectedItemPosition4) {
                                    // Stores the WifiAuthMode value, not the spinner position.
                                    // bindApSettings maps it back by value.
                                    apAuth = values4[selectedItemPosition4].value;
                                } else {
                                    ToastHelper.show(view.getContext(), "Please select an Authorization type");
                                    apAuth = -1;
                                }
                                if (apAuth >= 0) {
                                    deviceProfile.setPort(apAuth);
                                    z = false;
                                } else {
                                    z = true;
                                }
                            }
                        }
                        if (z) {
                            return false;
                        }
                        // The station block follows the same pattern as the AP block: the SSID is
                        // capped at 32 bytes and the password at 63. An over-long value is nulled,
                        // and the auth value goes to the profile's level.
                        deviceProfile.setToken(readText(view, R.id.fw_settings_wifi_sta_ssid1));
                        String token = deviceProfile.getToken();
                        int length5 = token != null ? token.getBytes(StandardCharsets.UTF_8).length : -1;
                        if (length5 > 32) {
                            showError(view, "Station Mode SSID too long (max. 32 bytes)");
                            deviceProfile.setToken(null);
                            z = true;
                        } else {
                            deviceProfile.setRegion(readText(view, R.id.fw_settings_wifi_sta_pw1));
                            String region = deviceProfile.getRegion();
                            int length6 = region != null ? region.getBytes(StandardCharsets.UTF_8).length : -1;
                            if (length6 > 63) {
                                showError(view, "Station Mode Password too long (max. 63 bytes)");
                                deviceProfile.setRegion(null);
                                z = true;
                            } else {
                                Spinner wifiStaAuth = (Spinner) view.findViewById(R.id.fw_settings_wifi_sta_auth1);
                                WifiAuthMode[] values5 = WifiAuthMode.values();
                                int selectedItemPosition5 = wifiStaAuth.getSelectedItemPosition();
                                int staAuth;
                                if (selectedItemPosition5 != -1 && selectedItemPosition5 >= 0 && CollectionsKt.lastIndex(values5) >= selectedItemPosition5) {
                                    staAuth = values5[selectedItemPosition5].value;
                                } else {
                                    ToastHelper.show(view.getContext(), "Please select an Authorization type");
                                    // Same sentinel as for the AP auth mode, so WifiAuthMode values
                                    // must also be zero or more.
                                    staAuth = -1;
                                }
                                if (staAuth >= 0) {
                                    deviceProfile.setLevel(staAuth);
                                    z = false;
                                } else {
                                    z = true;
                                }
                            }
                        }
                        if (z) {
                            return false;
                        }
                        // Reached only after all checks pass. The filled profile is passed to the
                        // active mode of the calibration looked up for this controller's host.
                        InputController.uiPoster.getCalibration(deviceController.host).getActiveMode().onSampleGroup(deviceProfile);
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * A null or blank message hides the row. Otherwise the row is shown and the main ScrollView,
     * if present, is scrolled to its bottom so the row is in view.
     */
    public static void showMessageRow(View root, View msgRow, String msg) {
        if (msg == null || StringsKt.isBlank(msg)) {
            msgRow.setVisibility(View.GONE);
            return;
        }
        msgRow.setVisibility(View.VISIBLE);
        ScrollView fs_main_layout = (ScrollView) root.findViewById(R.id.fs_main_layout);
        if (fs_main_layout != null) {
            fs_main_layout.scrollTo(0, fs_main_layout.getBottom());
        }
    }

    /**
     * Fills the AP SSID and password from host and address. The AP auth spinner selects the
     * WifiAuthMode whose value equals the profile's port, and falls back to OPEN when the port is
     * null or unknown.
     */
    public static void bindApSettings(View view, DeviceProfile deviceProfile) {
        bindText(view, R.id.fw_settings_wifi_ap_ssid, deviceProfile.getHost());
        bindText(view, R.id.fw_settings_wifi_ap_pw, deviceProfile.getAddress());
        Integer wifiMode;
        // port is read under the profile lock, the same lock saveFields holds while updating the
        // summary.
        synchronized (deviceProfile) {
            wifiMode = deviceProfile.port;
        }
        Spinner wifiApAuth = (Spinner) view.findViewById(R.id.fw_settings_wifi_ap_auth);
        wifiApAuth.setAdapter(new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, WifiAuthMode.values()));
        WifiAuthMode[] values = WifiAuthMode.values();
        int length = values.length;
        int i2 = 0;
        WifiAuthMode itO;
        while (true) {
            if (i2 >= length) {
                itO = WifiAuthMode.OPEN;
                break;
            }
            itO = values[i2];
            if (wifiMode != null && itO.value == wifiMode.intValue()) {
                break;
            }
            i2++;
        }
        wifiApAuth.setSelection(itO.ordinal());
    }

    /**
     * The station counterpart of bindApSettings reads token, region and level. Its fallback auth
     * mode is WPA2MIXED rather than OPEN.
     */
    public static void bindStaSettings(View view, DeviceProfile deviceProfile) {
        bindText(view, R.id.fw_settings_wifi_sta_ssid1, deviceProfile.getToken());
        bindText(view, R.id.fw_settings_wifi_sta_pw1, deviceProfile.getRegion());
        Integer wifiMode;
        synchronized (deviceProfile) {
            wifiMode = deviceProfile.level;
        }
        Spinner wifiStaAuth = (Spinner) view.findViewById(R.id.fw_settings_wifi_sta_auth1);
        wifiStaAuth.setAdapter(new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, WifiAuthMode.values()));
        WifiAuthMode[] values = WifiAuthMode.values();
        int length = values.length;
        int i2 = 0;
        WifiAuthMode itO;
        while (true) {
            if (i2 >= length) {
                itO = WifiAuthMode.WPA2MIXED;
                break;
            }
            itO = values[i2];
            if (wifiMode != null && itO.value == wifiMode.intValue()) {
                break;
            }
            i2++;
        }
        wifiStaAuth.setSelection(itO.ordinal());
    }

    /**
     * Applies one visibility value, such as View.GONE or View.VISIBLE, to every row id in the
     * array, looking each one up under fragView.
     */
    public static void setRowsVisibility(View fragView, Integer[] rows, int visibility) {
        int length = rows.length;
        for (int i = 0; i < length; i++) {
            fragView.findViewById(rows[i].intValue()).setVisibility(visibility);
        }
    }
}
