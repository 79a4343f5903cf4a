/*
 * Base for screens that need network progress, view binding, a back button and a login gate. It is
 * registered with EventBus from onCreate to onDestroy and reacts to refresh, auto-login and logout
 * events. It implements the network progress callbacks with a single ProgressDialog. isCheckLogin
 * decides between three paths: wait on auto-login, open the login screen, or call onRefreshData. A
 * cancelled login finishes the screen through onActivityResult.
 */
package anew.zhongrongsw.com.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import anew.zhongrongsw.com.dialog.ProgressDialog;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.network.NetInterface;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.LoginActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity基类
 */
public class MyActivity extends AppCompatActivity implements NetCall.OnProgress {
    private static final String TAG = "MyActivity";
    /**
     * Any result for this request code other than RESULT_OK closes the activity.
     */
    private static final int REQUEST_LOGIN = 64000;

    /**
     * At most one dialog is held, and the field is cleared once that dialog is dismissed.
     */
    private ProgressDialog mProgress = null;

    public MyApplication getMyApplication() {
        // The cast requires the manifest's application class to be MyApplication.
        return (MyApplication) super.getApplicationContext();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 拍照BUG处理
        initPhotoError();

        // EventBus requires a registered class to have a @Subscribe method, which
        // onMessageEvent(MessageEvent) provides.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A progress dialog still showing would leak this screen's window.
        OnProgressEnd();
        super.onDestroy();
    }

    // 获取数据接口
    public NetInterface getNetApi() {
        return getMyApplication().getNetApi();
    }

    // 设置ContentView
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs straight after inflation, so bound fields are usable as soon as
        // setContentView returns; only this layout-id overload binds.
        ViewUtil.initBindView(this);

        // 初始化标题栏
        View backView = findViewById(R.id.action_bar_go_back);
        if (backView != null) {
            // Any layout containing this id gets back-button behaviour automatically.
            backView.setOnClickListener(v -> onBackPressed());
        }
    }

    // 启动Activity
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Gives an AppIntent this activity as its context before the launch goes ahead.
        if (intent instanceof AppIntent) {
            ((AppIntent) intent).setContext(this);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    // 开始进度状态
    @Override
    public void OnProgressStrat() {
        // A dialog that is already showing is dropped and replaced, so repeated calls leave
        // exactly one dialog.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }

        // Shows nothing while the activity is finishing; errors from show() are logged and
        // swallowed.
        if (!isFinishing()) {
            try {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(this);
                }
                if (!mProgress.isShowing()) {
                    mProgress.show();
                }
            } catch (Exception e) {
                Log.e(TAG, getString(R.string.showProgressError));
            }
        }
    }

    // 结束进度状态
    @Override
    public void OnProgressEnd() {
        // Does nothing when no dialog is showing.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /*判断是否登陆*/
    public boolean isCheckLogin() {
        // Returns true only when a user is logged in, and in that case onRefreshData has already
        // run.
        boolean ret = false;
        if (getMyApplication().ismIsAutoLogining()) {
            // While auto-login runs, this only shows progress and returns false; the later
            // AutoLogin event ends that progress and repeats this check.
            OnProgressStrat();
        } else {
            if (getMyApplication().getUserInfo() == null) {
                // With no user, the login screen opens; a non-OK result then finishes this
                // activity.
                this.startActivityForResult(LoginActivity.createIntent(), REQUEST_LOGIN);
            } else {
                onRefreshData();
                ret = true;
            }
        }
        return ret;
    }

    // 通知回调函数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Delivered on the main thread, then dispatched by event type to the overridable overload.
        onMessageEvent(event.getMsgType());
    }

    protected void onMessageEvent(EEvent eventMessage) {
        if (EEvent.RefreshData.equals(eventMessage)) {
            onRefreshData();
        } else if (EEvent.AutoLogin.equals(eventMessage)) {
            OnProgressEnd();
            isCheckLogin();
        } else if (EEvent.UserUnLogin.equals(eventMessage)) {
            // Unless a subclass overrides this, a logout event closes every registered screen.
            this.finish();
        }
    }

    // 返回回调数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 友盟分享/授权回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (REQUEST_LOGIN == requestCode && Activity.RESULT_OK != resultCode) {
            this.finish();
        }
    }

    // 刷新界面数据
    protected void onRefreshData() {
    }

    /**
     * setVmPolicy receives a builder with no detections configured, replacing the process's VM
     * policy with one that performs no checks.
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }
}
