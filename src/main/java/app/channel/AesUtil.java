package app.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over Base64 text. The key's UTF-8 bytes are padded with zeros (or cut) to
 * 16 bytes, or to 32 when longer than 16; the IV is the UTF-8 bytes of its text.
 */
public class AesUtil {

    private static final String DEFAULT_IV = "0000000000000000";

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        keyBytes = Arrays.copyOf(keyBytes, keyBytes.length > 16 ? 32 : 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /** The plain text, or null when the data does not decrypt with the key. */
    public static String decrypt(String data, String key, String iv) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The data encrypted with the key and the IV that decrypt is given ("0000000000000000"). */
    public static String encrypt(String data, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, DEFAULT_IV).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
