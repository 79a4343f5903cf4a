/* Stand-in for the Megvii Face++ SDK's Facepp: reports the model's auth type, which is never the
 * offline one (2) here, so a licence must be taken from the (refusing) licence server. */
package com.megvii.facepp.sdk;

public class Facepp {

    private static final int AUTH_TYPE_ONLINE = 1;

    public static int getSDKAuthType(String model) {
        return AUTH_TYPE_ONLINE;
    }

    public static String getApiName() {
        return Facepp.class.getName();
    }
}
