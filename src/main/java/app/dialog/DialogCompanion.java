package app.dialog;

/**
 * The name RestartFragment and GpioSettingsDialog use for the merged dialog companion (see
 * ChannelAction).
 */
public class DialogCompanion extends ChannelAction {
    public DialogCompanion(int kind, int unused) {
        super(kind, unused);
    }
}
