package anew.zhongrongsw.com.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Helpers for the face SDK: the model file and a stable device id.
 */
public class ConUtil {

    /**
     * The raw resource's bytes, one char per byte (ISO-8859-1), or null if it cannot be read.
     */
    public static String getFileContent(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while (-1 != (length = in.read(buffer))) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A random UUID made on first use and kept in preferences, so it stays the same per install.
     */
    public static String getUUIDString(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("face_uuid", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
