package app.crypto;

import java.nio.charset.StandardCharsets;

public final class XorCodec {
    // XORs every byte of data in place with the first key byte and decodes the result as UTF-8.
    // Empty data gives "" without reading the key.
    public static String xorDecode(byte[] data, byte[] key) {
        if (data.length == 0) {
            return "";
        }
        byte keyByte = key[0];
        for (int i = 0; i < data.length; i++) {
            data[i] ^= keyByte;
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
