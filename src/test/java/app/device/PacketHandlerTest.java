package app.device;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The front-panel routing rule: only between frames does a byte 205-239 start a front-panel code. */
public class PacketHandlerTest {
    @Test
    public void codeValuesInsideAFrameStayFrameDataEvenAcrossReads() {
        PacketHandler handler = new PacketHandler(null);
        // a 9-byte frame whose body holds 230 (the Run / Stop code), read in two parts, then a stray byte
        byte[] first = {-1, 0, 9, 61, 66, 1};
        byte[] second = {(byte) 230, 1, 5, 7};
        assertArrayEquals(first, handler.route(null, first));
        assertArrayEquals(second, handler.route(null, second));
    }
}
