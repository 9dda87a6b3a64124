/*
 * Copies the SSID input into the view's fw_settings_wifi_ap_ssid field through the static
 * BaseConfigFragment.bindText after every edit; only afterTextChanged acts, and a null Editable is
 * ignored.
 */
package app.config;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import xyz.zenlenex.scoppy.R;

public final class SsidTextWatcher implements TextWatcher {

  public final FirmwareConnSettingsFragment fragment;
  public final View view;

  public SsidTextWatcher(FirmwareConnSettingsFragment fragment, View view) {
    this.fragment = fragment;
    this.view = view;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    if (s != null) {
      // getClass() throws NullPointerException when fragment is null; the bindText call after it
      // is static.
      this.fragment.getClass();
      BaseConfigFragment.bindText(this.view, R.id.fw_settings_wifi_ap_ssid, String.valueOf(s));
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
