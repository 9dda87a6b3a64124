/*
 * Checks that the settings message survives a round trip. One DeviceProfile encodes its fields
 * into a byte buffer and a fresh one decodes them back. decode must return the encoded length on
 * success and 0 when the length is one byte short or the first byte has been overwritten.
 */
package app.config.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The board's settings message (frames 62 in, 91 out): what the app encodes, the board decodes. */
public class DeviceProfileTest {

    @Test
    public void settingsSurviveEncodeAndDecode() {
        DeviceProfile sent = new DeviceProfile();
        sent.setLabel("bench-scope");
        sent.setAddress("home-net");
        sent.setToken("secret12");
        sent.setRegion("DE");
        sent.setPort(2);
        sent.setLevel(1);
        sent.setTimestamp(123456789L);
        // encode writes from offset 0 and returns how many bytes it used. That count is both
        // decode's input length and its expected return value.
        byte[] buffer = new byte[512];
        int length = sent.encode(0, buffer);

        DeviceProfile received = new DeviceProfile();
        assertEquals(length, received.decode(length, 0, buffer));
        assertEquals("bench-scope", received.label);
        assertEquals("home-net", received.getAddress());
        assertEquals("secret12", received.getToken());
        assertEquals("DE", received.getRegion());
        assertEquals(Integer.valueOf(2), received.port);
        assertEquals(Integer.valueOf(1), received.level);
        assertEquals(Long.valueOf(123456789L), received.getTimestamp());
        // Host was never set on the sender, so it must come back null rather than as some default.
        assertNull(received.getHost());
    }

    @Test
    public void badHeaderOrShortMessageIsRejected() {
        DeviceProfile sent = new DeviceProfile();
        sent.setLabel("x");
        byte[] buffer = new byte[64];
        int length = sent.encode(0, buffer);

        // One byte short of the encoded length: decode must refuse the whole message and report 0
        // consumed.
        assertEquals(0, new DeviceProfile().decode(length - 1, 0, buffer));
        // Overwriting the first byte spoils the header while the length stays correct, so only the
        // header check can make decode return 0.
        buffer[0] = 0;
        assertEquals(0, new DeviceProfile().decode(length, 0, buffer));
    }
}
