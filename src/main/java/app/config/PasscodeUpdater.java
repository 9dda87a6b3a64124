/*
 * A one-argument callback that shows a new passcode: it puts the string into the passcode text
 * view, then has FirmwareConnSettingsFragment.showMessageRow update the passcode row and its
 * message row for that value.
 */
package app.config;

import android.view.View;
import android.widget.TextView;

import app.task.LambdaBase;
import app.util.Check;
import kotlin.jvm.functions.Function1;

public final class PasscodeUpdater extends LambdaBase implements Function1 {

  public final View passcodeMsgRow;
  public final TextView passcodeText;
  public final FirmwareConnSettingsFragment fragment;
  public final View passcodeRow;

  public PasscodeUpdater(TextView passcodeText, FirmwareConnSettingsFragment fragment, View passcodeRow, View passcodeMsgRow) {
    super(1);
    this.passcodeText = passcodeText;
    this.fragment = fragment;
    this.passcodeRow = passcodeRow;
    this.passcodeMsgRow = passcodeMsgRow;
  }

  @Override
  public final Object invoke(Object newPasscode) {
    Check.checkNotNullParameter((String) newPasscode, "newPasscode");
    this.passcodeText.setText((String) newPasscode);
    Check.checkNotNullExpressionValue(this.passcodeMsgRow, "passcodeMsgRow");
    // getClass() throws NullPointerException when fragment is null, before the static call, which
    // does not use it.
    this.fragment.getClass();
    FirmwareConnSettingsFragment.showMessageRow(this.passcodeRow, this.passcodeMsgRow, (String) newPasscode);
    // Unit.INSTANCE is the Kotlin "no value" result that a Function1 returns.
    return kotlin.Unit.INSTANCE;
  }
}
