/*
 * Settings screen that shows the installed app's version name and offers click handlers to open
 * feedback, open the protocol page and log out. Logging out clears the stored user info, posts a
 * UserUnLogin event on the default EventBus, then opens the main screen.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面
 */
public class MeSettingActivity extends MyActivity {
    private static final String TAG = MeSettingActivity.class.getSimpleName();

    public static AppIntent createIntent() {
        return new AppIntent(MeSettingActivity.class);
    }

    @ViewUtil.Bind(R.id.text_version)
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me_setting);

        showVersion();
    }

    private void showVersion() {
        try {
            // Flag 0 asks for no extra package data; only versionName is used. Any exception, such
            // as the package not being found, is logged and the version text is left as it was.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            mVersion.setText(info.versionName);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    public void onFeedback(View view) {
        startActivity(MeFeedbackActivity.createIntent());
    }

    public void onProtocol(View view) {
        startActivity(LoginPortocolActivity.createIntent());
    }

    public void onUnLogin(View view) {
        // User info is cleared before the event is posted, so any subscriber that reads the
        // application's user info already finds it null.
        getMyApplication().setUserInfo(null);
        EventBus.getDefault().post(new MessageEvent(EEvent.UserUnLogin));
        startActivity(MainActivity.createIntent());
    }
}
