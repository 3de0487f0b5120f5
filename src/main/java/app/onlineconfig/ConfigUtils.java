/*
 * Static helpers shared by the online-parameter classes: logging under two fixed tags, small text
 * files in the app's private files directory, lenient JSON-to-map parsing, and AES encryption and
 * decryption with one fixed key. File names are plain names inside getFilesDir, where both the
 * Context stream calls and fileExists look. Decryption applies only to strings that carry the
 * prefix ActivityTracker supplies, and buildEncryptedPath produces strings in that same prefixed
 * form.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import app.channel.AesUtil;
import app.channel.AppLogger;
import app.crypto.XorCodec;

import lifecycle.ActivityTracker;

public class ConfigUtils {
    private static final String key = XorCodec.xorDecode(new byte[]{}, new byte[]{});

    /**
     * Errors and general tracing go to this tag, while logGameCallback uses a separate tag for
     * messages about game-layer callbacks.
     */
    public static void logError(String message) {
        AppLogger.log("COM-NewOnlineParams", message);
    }

    public static void logGameCallback(String message) {
        AppLogger.log("COM-NewOnlineParams_gameCallback", message);
    }

    /**
     * Returns false when the file did not exist or could not be removed.
     */
    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    public static boolean fileExists(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /**
     * Overwrites the whole file in mode 0, which is Context.MODE_PRIVATE, and encodes content with
     * the platform default charset. If the write throws an Exception, the file is deleted so a
     * partial file does not remain, and the error is only printed, so callers get no signal of
     * failure. The stream is closed on every path.
     */
    public static void writeFile(Context context, String fileName, String content) {
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = context.openFileOutput(fileName, 0);
                fileOutputStream.write(content.getBytes());
            } catch (Exception e) {
                deleteFile(context, fileName);
                e.printStackTrace();
                if (fileOutputStream == null) {
                    return;
                }
                try {
                    fileOutputStream.close();
                    return;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Joins lines with their terminators dropped, so a file holding "a\nb" reads back as "ab". A
     * missing file raises FileNotFoundException, which is an IOException, so the result is an
     * empty string; an error part-way returns the lines read so far.
     */
    public static String readFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        FileInputStream fileInputStream = null;
        try {
            try {
                fileInputStream = context.openFileInput(fileName);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                return sb.toString();
            } catch (IOException e3) {
                e3.printStackTrace();
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                return sb.toString();
            }
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Never returns null: null or empty input, a null result from Gson and any parse error all
     * give an empty map, and the last is also logged. Gson turns JSON numbers in an Object map
     * into Double, so {"n":1} yields 1.0.
     */
    public static Map<String, Object> parseJsonMap(String json) {
        HashMap<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) return map;
        Map<String, Object> result;
        try {
            result = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
            if (result == null) {
                result = new HashMap<>();
            }
        } catch (Exception e) {
            logError("JSON转ObjectMap失败: " + e.getMessage());
            result = new HashMap<>();
        }
        return result;
    }

    /**
     * Decrypts the data as given, with no prefix check, using the shared key and the same fixed IV
     * string as decrypt.
     */
    public static String decryptRaw(String data) {
        return AesUtil.decrypt(data, key, "0000000000000000");
    }

    /**
     * Values without the prefix, including null and empty ones, are returned unchanged, so plain
     * and encrypted strings can go through the same call.
     */
    public static String decrypt(String cipher) {
        String prefix = ActivityTracker.getCipherPrefix();
        return !TextUtils.isEmpty(cipher) && cipher.startsWith(prefix)
                ? AesUtil.decrypt(cipher.substring(prefix.length()), key, "0000000000000000")
                : cipher;
    }

    /**
     * Produces the prefix-plus-ciphertext form that decrypt checks for.
     */
    public static String buildEncryptedPath(String fileName) {
        return ActivityTracker.getCipherPrefix() + AesUtil.encrypt(fileName, key);
    }
}
