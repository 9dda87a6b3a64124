package app.dialog;

/**
 * The name FirmwareConnSettingsFragment uses for the merged dialog companion (see ChannelAction);
 * it carries decodeAccessCode / encodeAccessCode from there.
 */
public class MessageCode extends ChannelAction {
    public MessageCode(int kind, int unused) {
        super(kind, unused);
    }
}
