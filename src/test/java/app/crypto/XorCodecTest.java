/*
 * Tests XorCodec.xorDecode: empty input gives an empty string, and each byte is xored with the
 * first key byte only.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XorCodecTest {

    @Test
    public void emptyInputGivesEmptyText() {
        assertEquals("", XorCodec.xorDecode(new byte[]{}, new byte[]{}));
    }

    @Test
    public void xorsEveryByteWithTheFirstKeyByte() {
        byte[] data = "game".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= 0x2A;
        }
        // The second key byte, 0x11, has no effect on the result.
        assertEquals("game", XorCodec.xorDecode(data, new byte[]{0x2A, 0x11}));
    }
}
