/*
 * Runs a diagnostics screen for the USB serial link. onCreate writes the instructions and the
 * configured baud rate, builds a UsbSerialManager at that rate with this activity's data listener
 * and activity listener, and wires the start button to a click handler. The post*Message methods
 * queue text as LogAppendTask jobs on a shared handler, and onDestroy disconnects and releases the
 * serial manager.
 */
package xyz.zenlenex.usb;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.ActivityListener;
import app.data.ScoppyHelper;
import app.listeners.ViewClickHandler;
import app.scope.SettingsStore;
import app.usb.serial.DiagnosticsDataListener;
import app.usb.serial.LogAppendTask;
import app.usb.serial.UsbSerialManager;
import util.BackgroundExecutor;

import xyz.zenlenex.scoppy.R;

public final class UsbDiagnosticsActivity extends AppCompatActivity {
  /**
   * volatile makes writes to these fields visible to other threads without locking. state starts
   * at 1 and selectedBaud at -1.
   */
  public volatile int state = 1;
  public volatile int lastStatus;
  public volatile int lastError;
  public volatile long lastUpdateTime;
  public TextView mDebugTextView;
  public UsbSerialManager mEasyUsbSerial;
  public int selectedBaud = -1;
  public TextView mConfigTextView;
  public TextView logTextView;
  public volatile boolean running;
  public final DiagnosticsDataListener serialListener;
  public final ActivityListener activityListener;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_usb_diagnostics);
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle("USB Connection Tests");
    }

    View configView = this.findViewById(R.id.conn_diag_config_textview);
    this.mConfigTextView = (TextView) configView;
    View logView = this.findViewById(R.id.conn_diag_log_textview);
    this.logTextView = (TextView) logView;
    View debugView = this.findViewById(R.id.conn_diag_debug_textview);
    this.mDebugTextView = (TextView) debugView;
    View startView = this.findViewById(R.id.conn_diag_start_button);
    Button startButton = (Button) startView;
    startButton.setOnClickListener(new ViewClickHandler(14, this));
    Application application = this.getApplication();
    // The baud is read as a long and cast to int for UsbSerialManager, while the untruncated value
    // is the one shown in the config text.
    long baudRate = ((SettingsStore) ScoppyHelper.createScopeViewModel(application).settings).getBaud();
    UsbSerialManager usbSerial = new UsbSerialManager(this.getApplication(), (int) baudRate, this.serialListener);
    this.mEasyUsbSerial = usbSerial;
    usbSerial.listener = this.activityListener;
    this.mConfigTextView.setText("Test the speed and reliability of your USB connection.\n");
    this.mConfigTextView.append("\nInstructions:\n");
    this.mConfigTextView.append("1. Upload the scoppy-usb-connection-test sketch to your board (available at the Scoppy github page)\n");
    this.mConfigTextView.append("2. Ensure the baud rate selected in the Scoppy app is the same as that in the sketch\n");
    this.mConfigTextView.append("3. Plug the board into this Android device using an on-the-go (OTG) cable\n");
    this.mConfigTextView.append("4. Tap the START TESTS button\n");
    this.mConfigTextView.append("5. Two different tests will be performed. Ideally, both will report zero errors\n");
    this.mConfigTextView.append("\nUSB Settings\n");
    this.mConfigTextView.append("Baud Rate: " + baudRate + "\n");
    this.postDebugMessage("Debug");
  }

  /**
   * Each post wraps the message with a kind number (1 here, 0 for log, 2 for config) in a
   * LogAppendTask and queues it with zero delay, so callers of these methods never touch the text
   * views themselves.
   */
  public final void postDebugMessage(String message) {
    BackgroundExecutor.handler.postDelayed(new LogAppendTask(this, message, 1), 0L);
  }

  public final void postLogMessage(String message) {
    BackgroundExecutor.handler.postDelayed(new LogAppendTask(this, message, 0), 0L);
  }

  public final void postConfigMessage(String message) {
    BackgroundExecutor.handler.postDelayed(new LogAppendTask(this, message, 2), 0L);
  }

  @Override
  public final void onDestroy() {
    // The connection is disconnected before the manager is released, and both happen before
    // super.onDestroy.
    this.mEasyUsbSerial.disconnect();
    this.mEasyUsbSerial.release();
    super.onDestroy();
  }

  public UsbDiagnosticsActivity() {
    // Both listeners are built in the constructor because they are final and hold this activity.
    // serialListener must exist before onCreate hands it to UsbSerialManager.
    this.serialListener = new DiagnosticsDataListener(this);
    this.activityListener = new ActivityListener(this, 1);
  }
}
