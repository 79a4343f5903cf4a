/*
 * Authorizes the face SDK once per process. If the bundled model reports auth type 2,
 * authorization succeeds at once. Otherwise a license is fetched over the network using the app
 * key and secret from manifest meta-data. On success a static flag is set and the caller's
 * callback runs; failures only show a toast and log.
 */
package anew.zhongrongsw.com.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import anew.zhongrongsw.com.zhongrongsw.R;

import com.megvii.facepp.sdk.Facepp;
import com.megvii.licensemanager.sdk.LicenseManager;

public class FaceUtil {
    private static final String TAG = FaceUtil.class.getSimpleName();

    /**
     * 大陆地区
     */
    private static final String CN_LICENSE_URL = "https://api-cn.faceplusplus.com/sdk/v3/auth";

    /**
     * Set only after authorization succeeds, and shared by every caller in the process.
     */
    private static boolean mIsAuth = false;

    public static void init(final Context context, @NonNull final OnSuccessCall call) {
        // Returns without invoking the callback, so a repeat call after success gets no
        // notification.
        if (mIsAuth) {
            return;
        }

        // 模型授权类型为 2 时无需联网授权
        String model = ConUtil.getFileContent(context, R.raw.megviifacepp_0_5_2_model);
        if (Facepp.getSDKAuthType(model) == 2) {
            mIsAuth = true;
            call.onSuccessCall();
            return;
        }
        LicenseManager licenseManager = new LicenseManager(context);
        licenseManager.setAuthTimeBufferMillis(0);

        try {
            // GET_META_DATA is required for appInfo.metaData to be filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context
                            .getPackageName(),
                    PackageManager.GET_META_DATA);

            // 联网授权，APP_KEY 与 APP_SECRET 取自清单的 meta-data
            licenseManager.takeLicenseFromNetwork(CN_LICENSE_URL, ConUtil.getUUIDString
                            (context),
                    String.valueOf(appInfo.metaData.get("com.megvii.facepp.APP_KEY")),
                    String.valueOf(appInfo.metaData.get("com.megvii.facepp.APP_SECRET")),
                    Facepp.getApiName
                            (), "1", new LicenseManager.TakeLicenseCallback() {

                        @Override
                        public void onSuccess() {
                            mIsAuth = true;
                            call.onSuccessCall();
                        }

                        @Override
                        public void onFailed(int i, byte[] bytes) {
                            Toast.makeText(context, "认证失败", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, new String(bytes));
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "认证失败", Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Invoked only when authorization succeeds; nothing is reported on failure.
     */
    public interface OnSuccessCall {
        void onSuccessCall();
    }

}
