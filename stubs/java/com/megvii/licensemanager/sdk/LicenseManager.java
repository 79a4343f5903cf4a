/* Stand-in for the Megvii licence manager: the licence server can't be had, so every request is
 * refused through onFailed. */
package com.megvii.licensemanager.sdk;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class LicenseManager {

    private static final int CODE_REFUSED = 403;

    public LicenseManager(Context context) {
    }

    /**
     * No licence is ever held, so no expiry buffer applies.
     */
    public void setAuthTimeBufferMillis(long authTimeBufferMillis) {
    }

    public void takeLicenseFromNetwork(String url, String uuid, String apiKey, String apiSecret,
                                       String apiName, String duration, TakeLicenseCallback callback) {
        String message = "licence refused by " + url + " for " + apiName;
        callback.onFailed(CODE_REFUSED, message.getBytes(StandardCharsets.UTF_8));
    }

    public interface TakeLicenseCallback {
        void onSuccess();

        void onFailed(int code, byte[] message);
    }
}
